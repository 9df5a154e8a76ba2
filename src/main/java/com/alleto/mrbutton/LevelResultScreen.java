/*
 * Builds and runs the screen shown after a level is cleared. The constructor does the one-time
 * work: it picks the title from the category, reads the category's ScoreTable, records the win
 * with RatingPrompt, may announce unlocked levels or report the total score, and rolls whether to
 * show the hint marker. draw and render lay out the same touch ids in two arrangements, a bottom
 * grid and a side column, and onTouch maps those ids to rating, sharing, the publisher page,
 * advancing or replaying. onBack only sets exitPending; the switch to ScoreListScreen happens in
 * the next flushPending call.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.LevelLoader;
import app.game.ScreenLayout;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapSprite;
import app.scores.ScoreTable;
import navigation.Navigator;
import util.RandomUtil;

/**
 * Shown after a level ends: the score card plus mode, share, score list and next-level actions.
 */
public class LevelResultScreen extends BaseMenu {

	public LevelResultScreen(GameContext context, int category) {
		super(context);
		this.category = category;
		this.title = R.string.txt_puzzle;
		// Categories 4 and 5 get their own titles; every other category keeps txt_puzzle.
		if (category == 4) {
			this.title = R.string.txt_cut_off;
		}
		if (category == 5) {
			this.title = R.string.txt_cut_off2;
		}
		this.retryButton = ScreenLayout.loadScaledBitmap(16, context.activity);
		ScoreTable standing = context.getLevelScores(category);
		progress = standing;
		// lastLevel is true when the category has a level after this one: difficulty 9 with a
		// limit of 20 gives 10 < 20, so true. advance and the next/play label both branch on it.
		this.lastLevel = context.level.difficulty + 1 < LevelLoader.getLimit(category);
		RatingPrompt.setLastWon(context, true);
		// This picks which middle button is live: rateImage at id 3 (rating) or
		// shareImage at id 4 (share).
		this.showRateButton = RatingPrompt.shouldShowRating(context);
		boolean reportScore = false;
		// A score report is considered only when onGamePlayed returns false, and then only when
		// tryShowInterstitial returns false. Music stops in that case.
		if (!RatingPrompt.onGamePlayed(context, 1, 200)) {
			reportScore = !context.activity.tryShowInterstitial();
			context.renderer.playSound(null);
		}
		this.showTitleButton = false;

		// Clearing one of these levels may unlock further levels; tell the player and skip the score report.
		for (int i = 0; i < unlockTable.length; i++) {
			// Only the first row that matches both category and level index is checked, and the
			// loop breaks whether or not anything unlocks. Every row names category 4, so no other
			// category matches.
			if (category == unlockTable[i][0] && context.level.difficulty == unlockTable[i][1]) {
				if (standing.unlocksNext(unlockTable[i][1], unlockTable[i][2])) {
					try {
						// For the row {4, 7, 23}, clearing level index 7 formats unlock_info with
						// 24 and 25. A failure to show the toast is swallowed so the rest of the
						// constructor still runs.
						context.activity.showToast(
								String.format(this.getText(R.string.unlock_info), unlockTable[i][2] + 1, unlockTable[i][2] + 2), 1);
					} catch (Exception e) {
					}
					reportScore = false;
				}
				break;
			}
		}

		try {
			// The report sends the category total from standing and the level's gameType; any
			// exception it throws is dropped so the screen still opens.
			if (context.activity.positionReporter != null && reportScore) {
				context.activity.positionReporter.reportPosition(standing.getTotal(), context.level.gameType);
			}
		} catch (Exception ignored) {
		}

		// Occasionally show the hint marker, but not in the first levels and not within five results of the last one.
		this.showHintMarker = (RandomUtil.nextInt(6) == 0);
		// resultsSinceHint rises on every result and resets only when the marker is picked. Level
		// indices below 5 are the first five levels as shown.
		context.resultsSinceHint++;
		if (context.level.difficulty < 5 || context.resultsSinceHint < 5) {
			this.showHintMarker = false;
		}
		if (this.showHintMarker) {
			context.resultsSinceHint = 0;
		}

	}

	private ScoreTable progress;
	private BitmapSprite retryButton;
	private boolean lastLevel;
	private boolean showHintMarker;
	private boolean exitPending = false;
	private int title;
	private boolean showTitleButton;
	private int category;
	/**
	 * Each row is {category, level index, value passed to unlocksNext}; that third value plus one
	 * and plus two fill the unlock message.
	 */
	private static final int[][] unlockTable = { { 4, 7, 23 }, { 4, 31, 98 }, { 4, 109, 178 }, { 4, 199, 228 }, { 4, 239, 298 } };

	/**
	 * Draws one stat per line, each buttonSpacing below the last, and returns the y after the
	 * final line. The world high score line appears only when the best is above zero, so with top
	 * 100 and spacing 50 the result is 350 with it and 300 without. The player's own high score is
	 * clamped at zero before drawing.
	 */
	private int drawStats(Canvas canvas, int top, int centerX) {
		drawNumberedText(canvas, centerX, top, game.level.difficulty + 1, this.getText(R.string.txt_level) + " ");
		top += this.buttonSpacing;
		drawNumberedText(canvas, centerX, top, game.level.score, this.getText(R.string.txt_score) + " ");
		top += this.buttonSpacing;
		drawNumberedText(canvas, centerX, top, Math.max(progress.getScore(game.level.difficulty), 0),
				this.getText(R.string.txt_your_highscore) + " ");
		top += this.buttonSpacing;
		if (progress.getBest(game.level.difficulty) > 0) {
			drawNumberedText(canvas, centerX, top, Math.max(progress.getBest(game.level.difficulty), 0),
					this.getText(R.string.txt_world_high_score) + " ");
			top += this.buttonSpacing;
		}
		drawNumberedText(canvas, centerX, top, progress.getTotal(), this.getText(R.string.txt_total_score) + " ");
		top += this.buttonSpacing;
		return top;
	}

	private void advance() {
		// With a next level, the level and its LevelState are rebuilt in place for difficulty + 1
		// in the same category; otherwise startGame() decides what follows.
		if (lastLevel) {
			int next = game.level.difficulty + 1;
			game.level = new PuzzleLevel(game, LevelLoader.loadLevel(game, next, category), next, category);
			game.state = new LevelState(game);
		} else {
			startGame();
		}
	}

	/**
	 * Ids must match onTouch: 0 blocking, 1 sound, 2 title button or its placeholder, 3 and 4 the
	 * middle pair, 5 score sharing, 6 publisher page, 7 next/play. Of the middle pair, one is drawn and the other is
	 * blocked, so later ids stay fixed whichever branch runs.
	 */
	@Override
	public void draw(Canvas canvas) {
		drawOverlay(canvas);
		boolean enabled = !game.state.hasTouchAreas();
		// The stats block is centred in the space left after the banner, two button rows and five
		// stat lines: rawHeight 800, bannerHeight 50, margin 100 and buttonSpacing 50 give (750 -
		// 280 - 250) / 2 = 110. Math.max keeps top at zero or more on short screens.
		int top = Math.max(0, ScreenLayout.rawHeight - ScreenLayout.bannerHeight - this.margin * 2 * 14 / 10
				- this.buttonSpacing * 5) / 2;
		// This blocking area is registered first, so it takes id 0.
		addBlockingArea(enabled);
		drawStats(canvas, top, ScreenLayout.rawWidth / 2);

		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);
		// For example, rawHeight 800, bannerHeight 50 and margin 100 give 750 - 140 - 80 - 50 =
		// 480. The second row then sits at 480 + 80 + 50 = 610.
		int baseY = ScreenLayout.rawHeight - ScreenLayout.bannerHeight;
		baseY -= this.margin * 14 / 10;
		baseY -= this.margin * 8 / 10;
		baseY -= this.margin / 2;

		int buttonCount = !showTitleButton ? 2 : 3;
		// With two buttons in the row the first starts at leftEdge, with three it starts at
		// slotWidth, and each later button moves right by bottomEdge.
		int slotX = buttonCount == 2 ? this.leftEdge : this.slotWidth;
		if (!showTitleButton) {
			// Without the title button, a blocking area still takes id 2, so ids 3 to 7 stay where
			// onTouch expects them.
			addBlockingArea(enabled);
		} else {
			int primX = slotX;
			game.renderer.drawLabelledButton(canvas, primX, baseY, 8, 9, enabled, this.getText(this.title), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2);
			slotX += this.bottomEdge;
		}
		if (showRateButton) {
			game.renderer.drawFrameWithLabel(canvas, slotX, baseY, 8, 9, enabled, this.rateImage,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3);
			addBlockingArea(enabled);
		} else {
			addBlockingArea(enabled);
			game.renderer.drawFrameWithLabel(canvas, slotX, baseY, 8, 9, enabled, this.shareImage,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 4);
		}
		// Both branches leave slotX on the middle slot, so the score-sharing button (id 5) goes
		// one bottomEdge further right.
		slotX += this.bottomEdge;
		game.renderer.drawLabelledButton(canvas, slotX, baseY, 8, 9, enabled, this.getText(this.title), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 5);

		// The hint marker is anchored to the score-sharing button, half a spacing in from its left
		// edge and half a margin down.
		int glyphX = slotX + this.spacing / 2;
		int glyphY = baseY + this.margin / 2;
		baseY += this.margin * 8 / 10 + this.margin / 2;

		// The second row restarts at leftEdge whatever the first row held.
		slotX = this.leftEdge;
		game.renderer.drawFrameWithLabel(canvas, slotX, baseY, 8, 9, enabled, this.findUsImage,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 6);
		slotX += this.bottomEdge;
		// The label is txt_play when lastLevel is true and txt_next otherwise.
		int labelId = !lastLevel ? R.string.txt_next : R.string.txt_play;
		game.renderer.drawIconWithTwoLabels(canvas, slotX, baseY, 8, 9, enabled, this.getText(labelId),
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 7);

		game.renderer.drawLeftButton(canvas, retryButton, enabled);
		// The marker rolled in the constructor shows only while elapsedTime() is below 5000.
		if (showHintMarker && elapsedTime() < 5000) {
			game.hudRenderer.draw(canvas, glyphX, glyphY, null, 0, false, null);
		}
	}

	/**
	 * The ids and registration order match draw. Buttons stack at columnX, extent apart, and
	 * next/play sits at the y returned below the stats.
	 */
	@Override
	public void render(Canvas canvas) {
		drawOverlay(canvas);
		boolean enabled = !game.state.hasTouchAreas();
		// This column layout reserves one margin below the stats instead of the grid's 2.8: with
		// the same 800, 50, 100 and 50, top is (750 - 100 - 250) / 2 = 200.
		int top = Math.max(0, ScreenLayout.rawHeight - ScreenLayout.bannerHeight - this.margin - this.buttonSpacing * 5) / 2;
		addBlockingArea(enabled);
		int y = drawStats(canvas, top, ScreenLayout.rawWidth / 2);

		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);
		// The side buttons start at startY and step down by extent; the stats keep their own top.
		int slotY = this.startY;
		if (!showTitleButton) {
			addBlockingArea(enabled);
		} else {
			int primY = slotY;
			game.renderer.drawLabelledButton(canvas, this.columnX, primY, 8, 9, enabled, this.getText(this.title), 12,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2);
			slotY += this.extent;
		}

		if (showRateButton) {
			game.renderer.drawFrameWithLabel(canvas, this.columnX, slotY, 8, 9, enabled, this.rateImage,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3);
			addBlockingArea(enabled);
		} else {
			addBlockingArea(enabled);
			game.renderer.drawFrameWithLabel(canvas, this.columnX, slotY, 8, 9, enabled, this.shareImage,
					game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 4);
		}
		slotY += this.extent;
		game.renderer.drawLabelledButton(canvas, this.columnX, slotY, 8, 9, enabled, this.getText(this.title), 30,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 5);

		int bx = this.columnX + this.spacing / 2;
		// Here the marker sits just under the stats, at y + margin / 2, not beside a button.
		int by = y + this.margin / 2;
		slotY += this.extent;
		game.renderer.drawFrameWithLabel(canvas, this.columnX, slotY, 8, 9, enabled, this.findUsImage,
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 6);
		int labelId = !lastLevel ? R.string.txt_next : R.string.txt_play;
		// Next/play goes at the y where the stats ended, starting half of padding left of the
		// screen centre.
		int spreadStartX = ScreenLayout.rawWidth / 2 - this.padding / 2;
		int slotX = spreadStartX;
		game.renderer.drawIconWithTwoLabels(canvas, slotX, y, 6, 7, enabled, this.getText(labelId),
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 7);

		// The retry button sits on the right in this layout and on the left in draw.
		game.renderer.drawRightButton(canvas, retryButton, enabled);
		if (showHintMarker && elapsedTime() < 5000) {
			game.hudRenderer.draw(canvas, bx, by, null, 0, false, null);
		}
	}

	@Override
	protected int getButtonCount() {
		return 3;
	}

	@Override
	public boolean onBack() {
		// Back does not leave at once: flushPending sees exitPending and replaces the state with a
		// ScoreListScreen for this category.
		exitPending = true;
		return true;
	}

	@Override
	public boolean onTouch(int x, int y) {
		// Until touched is set, touches are reported as unhandled.
		if (!touched) {
			return false;
		}
		int hit = super.findTouchArea(x, y);
		switch (hit) {
		// Ids 0 and 2 are consumed without any action.
		case 0:
		case 2:
			break;
		case 1:
			toggleSound(false);
			break;
		case 3:
			rateApp();
			break;
		case 4:
			game.activity.openShareDialog();
			break;
		case 5:
			ModeSelectScreen.shareScore(category, game);
			break;
		case 6:
			Navigator.openTarget(game.activity, game.activity.handler);
			break;
		case 7:
			advance();
			break;
		// Id 8 rebuilds the level at the current difficulty and category, so the same level is
		// replayed.
		case 8: {
			int levelNum = game.level.difficulty;
			game.level = new PuzzleLevel(game, LevelLoader.loadLevel(game, levelNum, category), levelNum, category);
			game.state = new LevelState(game);
			break;
		}
		// Any other id advances the same way as next/play.
		default:
			advance();
			break;
		}
		return true;
	}

	@Override
	public void flushPending() {
		// draw and render pass enabled = !hasTouchAreas(), so after this clear the next frame
		// draws with enabled true.
		if (active) {
			active = false;
			clearTouchAreas();
		}
		if (exitPending) {
			// The state swap happens here, not in onBack.
			game.state = new ScoreListScreen(game, category);
		}
		resolvePending();
	}

	@Override
	public boolean onTap(int x, int y, TouchEvent gameEvent) {
		// The tap is forwarded to super, and false is returned whatever super reports.
		super.onTap(x, y, gameEvent);
		return false;
	}
}
