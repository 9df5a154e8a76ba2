/*
 * Draws the mode chooser and turns each mode button into a score-sharing request. Both
 * constructors call setup, which loads the title bitmap and fits the vertical spacing to the
 * screen; the second also takes a preselected mode and starts a timed CHECK YOUR SCORE banner.
 * draw lays the six mode buttons out in two rows of three, render centres them under an optional
 * four-column upper row, and both keep the mode buttons on touch ids 9 to 14. flushPending
 * advances the background and drops the banner once it reports finished, after which the hint
 * marker can appear over the preselected mode.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import android.graphics.Paint;
import app.game.ScoreSubmitter;
import app.game.ScreenLayout;
import app.game.TimedBanner;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapSprite;

/**
 * The game-mode selection screen: one button per mode, optionally preceded by an upper row that
 * repeats the modes and adds an icon button and a sign-out button.
 */
public class ModeSelectScreen extends BoardWidget {

	private boolean pendingExit;
	private BitmapSprite titleLabel;
	private Paint dimPaint;
	private int startY;
	private int gap;
	private TimedBanner scoreOverlay;
	/**
	 * selection is a mode number, or -1 for none, and the marker draws only when it is 0 or more.
	 * Mode numbers do not follow screen order: the buttons from first to last show modes 3, 0, 1,
	 * 2, 4 and 5.
	 */
	int selection;
	/**
	 * In render this chooses between reserving the upper-row ids and actually drawing that row.
	 */
	private boolean markerVisible;

	public ModeSelectScreen(GameContext ctx) {
		super(ctx);
		// With no preselection there is no hint marker and no banner.
		this.selection = -1;
		this.pendingExit = false;
		setup();
	}

	/**
	 * Used by both constructors. It loads the title and fits the title plus five margin-and-gap
	 * steps into the height above bannerHeight.
	 */
	private void setup() {
		computeLayout();
		titleLabel = ScreenLayout.loadScaledBitmap(21, game.activity);
		// The submitter's in-progress flag is cleared each time this screen is set up.
		ScoreSubmitter.submitting = false;
		markerVisible = false;

		gap = this.margin / 5;
		// For example, margin 100, rawHeight 800, bannerHeight 50 and a title 100 high give gap 20
		// and startY = 750 - 500 - 100 - 100 = 50.
		startY = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - this.margin * 5 - gap * 5 - titleLabel.getHeight();
		// If five margins, five gaps and the title do not fit, the gap shrinks from margin / 5 to
		// margin / 16. With margin 100, rawHeight 700, bannerHeight 50 and a title 100 high, 650 -
		// 500 - 100 - 100 = -50, and with gap 6, 650 - 500 - 30 - 100 = 20.
		if (startY < 0) {
			startY = 0;
			gap = this.margin / 16;
			startY = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - this.margin * 5 - gap * 5 - titleLabel.getHeight();
			// If even the smaller gap does not fit, startY is pinned to 0 and the navigator is
			// told of the layout problem.
			if (startY < 0) {
				startY = 0;
				game.activity.navigator.reportLayoutError();
			}
		}
		dimPaint = new Paint();
		// 0x99FFFFFF is white with alpha 0x99, about 60 percent opaque.
		dimPaint.setColor(0x99FFFFFF);
	}

	public ModeSelectScreen(GameContext ctx, int preselected) {
		super(ctx);
		this.pendingExit = false;
		this.selection = preselected;
		setup();
		// The banner is drawn every frame until flushPending sees it finish; meanwhile the hint
		// marker is held back.
		scoreOverlay = new TimedBanner(new String[] { "CHECK", "YOUR", "SCORE" }, new int[] { 0, 1, 2 });
	}

	@Override
	public void draw(Canvas canvas) {
		game.renderer.background.drawTiles(canvas, game);
		boolean enabled = !game.state.hasTouchAreas();

		int curY = startY;
		// The title drops three quarters of a margin-plus-gap below startY: margin 100 and gap 20
		// give 60 + 30 = 90.
		curY += (this.margin + gap) / 2;
		curY += (this.margin + gap) / 4;

		// Reserve the ids of the upper row so the mode buttons keep ids 9 to 14.
		for (int k = 0; k < 9; k++) {
			addBlockingArea(enabled);
		}

		titleLabel.drawCentered(canvas, ScreenLayout.rawWidth / 2, curY);
		curY += titleLabel.getHeight();

		int spanX = 0;
		int spanY = 0;
		// spanX and spanY record the top-left of the button that shows the selected mode, for the
		// hint marker drawn at the end.
		if (selection == 3) {
			spanX = this.slotWidth;
			spanY = curY;
		}
		// Each drawing call takes the next id, so swapping these calls would change which mode
		// onTouch shares.
		game.renderer.drawLabelledButton(canvas, this.slotWidth, curY, 8, 9, enabled, this.getText(R.string.txt_puzzle), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 9);

		if (selection == 0) {
			spanX = this.slot2Position;
			spanY = curY;
		}
		game.renderer.drawLabelledButton(canvas, this.slot2Position, curY, 8, 9, enabled, this.getText(R.string.txt_mark), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 10);

		if (selection == 1) {
			spanX = this.slot3Position;
			spanY = curY;
		}
		game.renderer.drawLabelledButton(canvas, this.slot3Position, curY, 8, 9, enabled, this.getText(R.string.txt_slide), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 11);

		// The second row starts one margin plus gap lower.
		curY += this.margin + gap;
		if (selection == 2) {
			spanX = this.slotWidth;
			spanY = curY;
		}
		game.renderer.drawLabelledButton(canvas, this.slotWidth, curY, 8, 9, enabled, this.getText(R.string.txt_pop), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 12);

		if (selection == 4) {
			spanX = this.slot2Position;
			spanY = curY;
		}
		game.renderer.drawLabelledButton(canvas, this.slot2Position, curY, 8, 9, enabled, this.getText(R.string.txt_cut_off), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 13);

		if (selection == 5) {
			spanX = this.slot3Position;
			spanY = curY;
		}
		game.renderer.drawLabelledButton(canvas, this.slot3Position, curY, 8, 9, enabled, this.getText(R.string.txt_cut_off2), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 14);

		// onTouch treats id 15 as the sound toggle, and this call comes right after the six mode
		// buttons.
		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);

		if (scoreOverlay != null) {
			scoreOverlay.draw(canvas, game, ScreenLayout.rawWidth / 2, ScreenLayout.rawHeight / 4);
		}

		// The marker appears only after the banner is gone, when a mode was preselected, and while
		// elapsedTime() is below 6000.
		if (scoreOverlay == null && game.hudRenderer != null && selection >= 0 && elapsedTime() < 6000) {
			if (markerVisible) {
				game.hudRenderer.draw(canvas, 0 + this.spacing / 3, 0 + this.margin / 2, null, 0, false, null);
			}
			game.hudRenderer.draw(canvas, spanX + this.spacing / 3, spanY + this.margin / 2, null, 0, false, null);
		}
	}

	@Override
	public void render(Canvas canvas) {
		// Four columns, each spacing wide with insetSize between them, are centred: rawWidth 1000,
		// spacing 150 and insetSize 20 give offset 660 and spreadStartX 170, so the columns start
		// at 170, 340, 510 and 680.
		int spread = this.spacing * 4;
		int offset = spread + this.insetSize * 3;
		int spreadStartX = (ScreenLayout.rawWidth - offset) / 2;
		game.renderer.background.drawTiles(canvas, game);
		boolean enabled = !game.state.hasTouchAreas();
		// top centres the title, four margins and two gaps in the full height; unlike draw,
		// bannerHeight is not subtracted.
		int top = (ScreenLayout.rawHeight - titleLabel.getHeight() - this.margin * 4 - gap * 2) / 2;

		int curY;
		int spanX = 0;
		int spanY = 0;

		// Without the upper row, the title is placed relative to top by the same three-quarter
		// step that draw uses.
		if (!markerVisible) {
			curY = top;
			curY += (this.margin + gap) / 2;
			curY += (this.margin + gap) / 4;

			// Reserve the ids of the upper row so the mode buttons keep ids 9 to 14.
			for (int k = 0; k < 9; k++) {
				addBlockingArea(enabled);
			}
		} else {
			// With the upper row, id 0 is the only blocking area and ids 1 to 8 are the upper
			// buttons.
			addBlockingArea(enabled);

			int yPos = top;
			if (selection == 3) {
				spanX = 0 * this.spacing + spreadStartX + 0 * this.insetSize;
				spanY = yPos;
			}
			int xPos = 0 * this.spacing + spreadStartX;
			xPos += 0 * this.insetSize;
			game.renderer.drawLabelledButton(canvas, xPos, yPos, 8, 9, enabled, this.getText(R.string.txt_puzzle), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1);

			if (selection == 0) {
				spanX = spreadStartX + 1 * (this.spacing + this.insetSize);
				spanY = yPos;
			}
			xPos = spreadStartX + 1 * (this.spacing + this.insetSize);
			game.renderer.drawLabelledButton(canvas, xPos, yPos, 8, 9, enabled, this.getText(R.string.txt_mark), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2);

			if (selection == 1) {
				spanX = spreadStartX + 2 * (this.spacing + this.insetSize);
				spanY = yPos;
			}
			xPos = spreadStartX + 2 * (this.spacing + this.insetSize);
			game.renderer.drawLabelledButton(canvas, xPos, yPos, 8, 9, enabled, this.getText(R.string.txt_slide), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3);

			if (selection == 2) {
				spanX = (this.spacing + this.insetSize) * 3 + spreadStartX;
				spanY = yPos;
			}
			xPos = (this.spacing + this.insetSize) * 3 + spreadStartX;
			game.renderer.drawLabelledButton(canvas, xPos, yPos, 8, 9, enabled, this.getText(R.string.txt_pop), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 4);

			yPos += this.margin + gap;
			if (selection == 4) {
				spanX = spreadStartX + 0 * (this.spacing + this.insetSize);
				spanY = yPos;
			}
			xPos = spreadStartX + 0 * (this.spacing + this.insetSize);
			game.renderer.drawLabelledButton(canvas, xPos, yPos, 8, 9, enabled, this.getText(R.string.txt_cut_off), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 5);

			if (selection == 5) {
				spanX = spreadStartX + 1 * (this.spacing + this.insetSize);
				spanY = yPos;
			}
			xPos = spreadStartX + 1 * (this.spacing + this.insetSize);
			game.renderer.drawLabelledButton(canvas, xPos, yPos, 8, 9, enabled, this.getText(R.string.txt_cut_off2), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 6);

			// Id 7 draws frame index 11 instead of a text label; id 8 is sign out, which onTouch
			// sends through onBack.
			game.renderer.drawFrameByIndex(canvas, spreadStartX + 2 * (this.spacing + this.insetSize), yPos, 8, 9, enabled, 11,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 7);
			game.renderer.drawLabelledButton(canvas, spreadStartX + 3 * (this.spacing + this.insetSize), yPos, 8, 9, enabled,
					this.getText(R.string.txt_sign_out), 0,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 8);

			// The title then starts one margin below the upper row's second line.
			yPos += this.margin;
			curY = yPos;
		}

		// The lower grid recentres three columns: with the same numbers, offset 490 and
		// spreadStartX 255 give columns at 255, 425 and 595.
		int innerSpread = this.spacing * 3;
		offset = innerSpread + this.insetSize * 2;
		spreadStartX = (ScreenLayout.rawWidth - offset) / 2;
		titleLabel.drawCentered(canvas, ScreenLayout.rawWidth / 2, curY);
		curY += titleLabel.getHeight();

		int hintX = 0;
		int hintY = 0;
		if (selection == 3) {
			hintX = spreadStartX + 0 * (this.spacing + this.insetSize);
			hintY = curY;
		}
		int itemX = spreadStartX + 0 * (this.spacing + this.insetSize);
		game.renderer.drawLabelledButton(canvas, itemX, curY, 8, 9, enabled, this.getText(R.string.txt_puzzle), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 9);

		if (selection == 0) {
			hintX = spreadStartX + 1 * (this.spacing + this.insetSize);
			hintY = curY;
		}
		itemX = spreadStartX + 1 * (this.spacing + this.insetSize);
		game.renderer.drawLabelledButton(canvas, itemX, curY, 8, 9, enabled, this.getText(R.string.txt_mark), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 10);

		if (selection == 1) {
			hintX = spreadStartX + 2 * (this.spacing + this.insetSize);
			hintY = curY;
		}
		itemX = spreadStartX + 2 * (this.spacing + this.insetSize);
		game.renderer.drawLabelledButton(canvas, itemX, curY, 8, 9, enabled, this.getText(R.string.txt_slide), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 11);

		curY += this.margin + gap;
		if (selection == 2) {
			hintX = spreadStartX + 0 * (this.spacing + this.insetSize);
			hintY = curY;
		}
		itemX = spreadStartX + 0 * (this.spacing + this.insetSize);
		game.renderer.drawLabelledButton(canvas, itemX, curY, 8, 9, enabled, this.getText(R.string.txt_pop), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 12);

		if (selection == 4) {
			hintX = spreadStartX + 1 * (this.spacing + this.insetSize);
			hintY = curY;
		}
		itemX = spreadStartX + 1 * (this.spacing + this.insetSize);
		game.renderer.drawLabelledButton(canvas, itemX, curY, 8, 9, enabled, this.getText(R.string.txt_cut_off), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 13);

		if (selection == 5) {
			hintX = spreadStartX + 2 * (this.spacing + this.insetSize);
			hintY = curY;
		}
		itemX = spreadStartX + 2 * (this.spacing + this.insetSize);
		game.renderer.drawLabelledButton(canvas, itemX, curY, 8, 9, enabled, this.getText(R.string.txt_cut_off2), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 14);

		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);

		if (scoreOverlay != null) {
			scoreOverlay.draw(canvas, game, ScreenLayout.rawWidth / 2, ScreenLayout.rawHeight / 4);
		}

		if (scoreOverlay == null && game.hudRenderer != null && selection >= 0 && elapsedTime() < 6000) {
			if (markerVisible) {
				// With the upper row showing, the marker is drawn on both copies of the selected
				// mode.
				game.hudRenderer.draw(canvas, spanX + this.spacing / 3, spanY + this.margin / 2, null, 0, false, null);
			}
			game.hudRenderer.draw(canvas, hintX + this.spacing / 3, hintY + this.margin / 2, null, 0, false, null);
		}
	}

	/**
	 * Ids 0-7 do nothing here. Id 8 and any id not listed leave to the menu through onBack. Ids
	 * 9-14 share the score of the same mode numbers used for selection. Once input is enabled,
	 * every touch counts as handled.
	 */
	@Override
	public boolean onTouch(int x, int y) {
		if (!touched) {
			return false;
		}
		int hit = super.findTouchArea(x, y);
		switch (hit) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			break;
		case 8:
			onBack();
			break;
		case 9:
			shareScore(3, game);
			break;
		case 10:
			shareScore(0, game);
			break;
		case 11:
			shareScore(1, game);
			break;
		case 12:
			shareScore(2, game);
			break;
		case 13:
			shareScore(4, game);
			break;
		case 14:
			shareScore(5, game);
			break;
		case 15:
			toggleSound(false);
			break;
		default:
			onBack();
			break;
		}
		return true;
	}

	@Override
	public void flushPending() {
		// Clearing the touch areas makes the next frame draw with enabled true, since enabled is
		// !hasTouchAreas().
		if (pendingExit) {
			pendingExit = false;
			clearTouchAreas();
		}
		// The tiled background moves one step per flush.
		game.renderer.background.advance();
		// When advance() returns true the banner is dropped, which lets the hint marker draw.
		if (scoreOverlay != null && scoreOverlay.advance()) {
			scoreOverlay = null;
		}
		resolvePending();
	}

	/**
	 * This is static so the result screen can share a score too. The name dialog is posted to the
	 * UI handler because Android shows dialogs only from the thread that owns the UI.
	 */
	static void shareScore(final int mode, final GameContext ctx) {
		ctx.activity.handler.post(new Runnable() {
			@Override
			public void run() {
				ScoreSubmitter.showNameDialog(mode, ctx);
			}
		});
	}

	@Override
	public boolean onBack() {
		// Leaving asks the navigator for the menu and sets exitRequested, and requests the splash
		// only when sound is on.
		game.activity.navigator.exitToMenu();
		game.exitRequested = true;
		if (game.soundEnabled) {
			game.renderer.splashRequested = true;
		}
		return true;
	}

	@Override
	public boolean onTap(int x, int y, TouchEvent gameEvent) {
		// The tap is forwarded to super, and false is returned whatever super reports.
		super.onTap(x, y, gameEvent);
		return false;
	}
}
