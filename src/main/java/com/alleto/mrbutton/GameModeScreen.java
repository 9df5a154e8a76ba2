/*
 * Shows a game-mode picker: one mode sprite at a time between two animated arrows, a row of
 * squares marking which of the six modes is selected, the mode title, and play and rules buttons.
 * The constructor loads the sprites and fixes every vertical position once. draw and render use
 * that layout for two arrangements: a centred one across rawWidth, and one that puts the picker in
 * the width given by background.computeLeft and the buttons at computeRight. onTouch changes
 * selectedMode or calls startMode, which sets game.level and game.state. flushPending advances the
 * arrow animation and drops the banner and hint once they have finished.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import android.graphics.Paint;
import app.game.ScreenLayout;
import app.game.TimedBanner;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapSprite;
import ui.MessageBox;

public class GameModeScreen extends BoardWidget {
	/**
	 * The two arrays are parallel: index n pairs a sprite id with a title string, and selectedMode
	 * is an index into both.
	 */
	private static final int[] MODE_IDS = new int[] {22, 23, 24, 25, 26, 30};
	private static final int[] MODE_LABELS = new int[] {R.string.txt_puzzle, R.string.txt_mark, R.string.txt_slide, R.string.txt_pop, R.string.txt_cut_off, R.string.txt_cut_off_2};
	private int selectedMode;
	private BitmapSprite[] modeSprites;
	private int titleY;
	private int buttonsTop;
	private int rowTop;
	private int maxSpriteWidth;
	private int maxSpriteHeight;
	private BitmapSprite arrowSprite;
	private TimedBanner hintBox;
	private MessageBox banner;
	private int hintY;
	private int buttonY;
	/**
	 * Set on every touch, including misses, and cleared on the next flushPending, so it is true
	 * for at most one tick.
	 */
	boolean modeChanged = false;
	int lastResult = -1;
	private Paint paint;
	private int frameCounter;
	public GameModeScreen(GameContext game) {
		super(game, !ScreenLayout.tall);
		banner = new MessageBox(super.margin/3, ScreenLayout.rawWidth - ScreenLayout.rawWidth/20, ScreenLayout.rawWidth, ScreenLayout.rawHeight, game.activity.getString(R.string.game_mode));
		modeSprites = new BitmapSprite[MODE_IDS.length];
		// Loads every sprite and keeps the largest width and height, so the row below is sized to
		// the tallest sprite whatever mode is shown.
		for(int n = modeSprites.length; --n >= 0;) {
			modeSprites[n] = ScreenLayout.loadScaledBitmap(MODE_IDS[n], game.activity);
			maxSpriteWidth = Math.max(maxSpriteWidth, modeSprites[n].getWidth());
			maxSpriteHeight = Math.max(maxSpriteHeight, modeSprites[n].getHeight());
		}
		arrowSprite = ScreenLayout.loadScaledBitmap(17, game.activity);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ScreenLayout.screenDp/160f);
		if(GameContext.fixedLayout) {
			rowTop = (ScreenLayout.rawHeight-ScreenLayout.bannerHeight-maxSpriteHeight-(banner.lineHeight*3/2)-margin/2-margin+margin/4)/2;
		} else {
			rowTop = ((ScreenLayout.rawHeight-ScreenLayout.bannerHeight-margin*3-maxSpriteHeight-margin/2+margin/4+margin/4)/2)+(margin/3);
		}
		// The rows stack downward from rowTop; for example, margin 60 gives titleY = rowTop+30,
		// buttonsTop = titleY+45 and buttonY = buttonsTop+maxSpriteHeight+15.
		titleY = rowTop + margin/2;
		buttonsTop = titleY+margin-margin/4;
		buttonY = buttonsTop+maxSpriteHeight+margin/4;
		// Clamped so the banner, 1.5 lines tall, stays above the bannerHeight strip.
		hintY = Math.min(buttonY+margin+margin/4, ScreenLayout.rawHeight-ScreenLayout.bannerHeight-banner.lineHeight*3/2);
		selectedMode = game.database.getInt("last_game_type", game.prefs.getInt("defaultGame2", 5));
		// A stored index above the last mode is clamped to 5, so a saved value cannot index past
		// MODE_IDS or MODE_LABELS.
		selectedMode = Math.min(selectedMode, MODE_IDS.length - 1);
		hintBox = new TimedBanner(new String[] {"SELECT", "GAME"}, new int[] {0, 3});
		// Runs after hintY is computed, so in a fixed layout the hint still follows the unadjusted
		// buttonY while only the buttons move.
		if(GameContext.fixedLayout)
			buttonY = (ScreenLayout.rawHeight-ScreenLayout.bannerHeight-margin*2-innerOffset)/2;
	}
	// result is mode*2 to play the mode, plus one to show its tutorial instead
	public static boolean startMode(int result, GameContext game, boolean touched, boolean enableTutorial) {
		// Modes map to levels as 0 to 3, 1 to 0, 2 to 1, 3 to 2, 4 to 4 and 5 to 5. In each case
		// the test reads as (progress && result is even) || !enableTutorial, so with tutorials
		// disabled even an odd result plays. For example, selectedMode 2 with play gives result 4,
		// which sets level 1 and starts LevelState once that level has scores.
		switch(result) {
		case 0:
		case 1:
			game.setLevel(3);
			// Levels 3, 4 and 5 open a ScoreListScreen rather than a board, and they check
			// getLevelScores(...).isCleared() instead of currentLevel.hasScores().
			if(game.getLevelScores(3).isCleared() && result != 1 || !enableTutorial) {
				game.renderer.renderThread.loadModeBackground(3);
				game.state = new ScoreListScreen(game, 3);
			} else {
				game.renderer.renderThread.loadModeBackground(3);
				game.level = new GameBoard2(game);
				game.state = new TutorialScreen(game);
			}
			return true;
		case 2:
		case 3:
			game.setLevel(0);
			if(game.currentLevel.hasScores() && result != 3 || !enableTutorial) {
				game.renderer.renderThread.loadModeBackground(0);
				game.level = new ClusterBoard(game);
				game.state = new LevelState(game);
			} else {
				game.renderer.renderThread.loadModeBackground(0);
				game.level = new GameBoard2(game);
				game.state = new TutorialScreen(game);
			}
			return true;
		case 4:
		case 5:
			game.setLevel(1);
			if(game.currentLevel.hasScores() && result != 5 || !enableTutorial) {
				game.renderer.renderThread.loadModeBackground(1);
				game.level = new GameBoard2(game);
				game.state = new LevelState(game);
			} else {
				game.renderer.renderThread.loadModeBackground(1);
				game.level = new GameBoard2(game);
				game.state = new TutorialScreen(game);
			}
			return true;
		case 6:
		case 7:
			game.setLevel(2);
			if(game.currentLevel.hasScores() && result != 7 || !enableTutorial) {
				game.renderer.renderThread.loadModeBackground(2);
				game.level = new TapBoard(game);
				game.state = new LevelState(game);
			} else {
				game.renderer.renderThread.loadModeBackground(2);
				game.level = new GameBoard2(game);
				game.state = new TutorialScreen(game);
			}
			return true;
		case 8:
		case 9:
			game.setLevel(4);
			if(game.getLevelScores(4).isCleared() && result != 9 || !enableTutorial) {
				game.renderer.renderThread.loadModeBackground(4);
				game.state = new ScoreListScreen(game, 4);
			} else {
				game.renderer.renderThread.loadModeBackground(4);
				game.level = new GameBoard2(game);
				game.state = new TutorialScreen(game);
			}
			return true;
		case 10:
		case 11:
			game.setLevel(5);
			if(game.getLevelScores(5).isCleared() && result != 11 || !enableTutorial) {
				game.renderer.renderThread.loadModeBackground(5);
				game.state = new ScoreListScreen(game, 5);
			} else {
				game.renderer.renderThread.loadModeBackground(5);
				game.level = new GameBoard2(game);
				game.state = new TutorialScreen(game);
			}
			return true;
		}
		// Any result outside 0 to 11 sends back to the current state.
		game.state.onBack();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		game.renderer.background.drawTiles(canvas, game);
		// Touch areas are added only while game.state reports none, and the same flag draws the
		// buttons as enabled.
		boolean enabled = !game.state.hasTouchAreas();
		modeSprites[selectedMode].drawHCenteredFromBottom(canvas, ScreenLayout.rawWidth/2, buttonsTop+maxSpriteHeight);
		// With rawWidth 960 the offset climbs from 0 to 39 pixels over 40 frames and then jumps
		// back, moving both arrows outward.
		float off = (frameCounter%40)*ScreenLayout.rawWidth/960f;
		arrowSprite.drawMirroredX(canvas, (ScreenLayout.rawWidth/16)-off, buttonsTop+maxSpriteHeight/2);
		arrowSprite.drawRightAligned(canvas, (ScreenLayout.rawWidth-(ScreenLayout.rawWidth/16))+off, buttonsTop+maxSpriteHeight/2);
		// Added in this order, the left and right arrow areas take indices 0 and 1, which onTouch
		// reads as previous and next.
		if(enabled)
			super.addTouchArea(0, buttonsTop+maxSpriteHeight/2-arrowSprite.getHeight()/2, (ScreenLayout.rawWidth/16)+arrowSprite.getWidth()*2, buttonsTop+maxSpriteHeight/2+arrowSprite.getHeight()+arrowSprite.getHeight()/2);
		if(enabled)
			super.addTouchArea(ScreenLayout.rawWidth-(ScreenLayout.rawWidth/16)-arrowSprite.getWidth()*2, buttonsTop+maxSpriteHeight/2-arrowSprite.getHeight()/2, ScreenLayout.rawWidth, buttonsTop+maxSpriteHeight/2+arrowSprite.getHeight()+arrowSprite.getHeight()/2);
		int renderWidth = ScreenLayout.rawWidth;
		int partWidth = (renderWidth-super.padding - super.spacing)/3;
		int cellWidth = renderWidth/40;
		// Centres six squares and five gaps, each cellWidth wide; for example, rawWidth 1080 gives
		// cellWidth 27, left 391, and square n at 391+54n.
		int left = (renderWidth-(MODE_IDS.length*2-1)*cellWidth)/2;
		for(int n = 0; n < MODE_IDS.length; n++) {
			if(n == selectedMode)
				paint.setColor(0xffffffff);
			else
				paint.setColor(0xff666666);
			int pos = left + n*cellWidth + n*cellWidth;
			canvas.drawRect(pos, rowTop, pos+cellWidth, rowTop+cellWidth, paint);
		}
		game.renderer.largeFontSet.drawText(canvas, ScreenLayout.rawWidth/2, titleY, getText(MODE_LABELS[selectedMode]));
		// Highlighted while the current touch point lies in area 2; the rules button uses area 3,
		// matching the onTouch cases.
		game.renderer.drawIconWithTwoLabels(canvas, partWidth, buttonY, 6, 7, enabled, getText(R.string.txt_play), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2));
		game.renderer.drawIconWithTwoLabels(canvas, partWidth*2+super.padding, buttonY, 8, 9, enabled, getText(R.string.txt_rules), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3));
		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);
		if(banner != null)
			banner.draw(canvas, renderWidth/40, hintY);
		if(hintBox != null)
			hintBox.draw(canvas, game, ScreenLayout.rawWidth/2, ScreenLayout.rawHeight/4);
	}

	@Override
	public void render(Canvas canvas) {
		game.renderer.background.drawTiles(canvas, game);
		boolean enabled = !game.state.hasTouchAreas();
		// The picker uses only the width returned by computeLeft, so the arrows, squares and title
		// centre in that region while the buttons move to computeRight.
		int width = game.renderer.background.computeLeft(super.padding);
		modeSprites[selectedMode].drawHCenteredFromBottom(canvas, width/2, (buttonsTop+maxSpriteHeight));
		float off = (frameCounter%40)*width/960f;
		int cellWidth = width/16;
		arrowSprite.drawMirroredX(canvas, cellWidth-off, buttonsTop+maxSpriteHeight/2);
		arrowSprite.drawRightAligned(canvas, (width-cellWidth)+off, buttonsTop+maxSpriteHeight/2);
		if(enabled)
			super.addTouchArea(0, buttonsTop+maxSpriteHeight/2-arrowSprite.getHeight()/2, cellWidth+arrowSprite.getWidth()*2, buttonsTop+maxSpriteHeight/2+arrowSprite.getHeight()+arrowSprite.getHeight()/2);
		if(enabled)
			super.addTouchArea((width-cellWidth)-arrowSprite.getWidth()*2, buttonsTop+maxSpriteHeight/2-arrowSprite.getHeight()/2, width, buttonsTop+maxSpriteHeight/2+arrowSprite.getHeight()+arrowSprite.getHeight()/2);
		// cellWidth is reused here: width/16 placed the arrows, and width/40 now sizes the squares
		// and the banner's x.
		cellWidth = width/40;
		int left = (width-(MODE_IDS.length*2-1)*cellWidth)/2;
		for(int n = 0; n < MODE_IDS.length; n++) {
			if(n == selectedMode)
				paint.setColor(0xffffffff);
			else
				paint.setColor(0xff666666);
			int pos = left + n*cellWidth + n*cellWidth;
			canvas.drawRect(pos, rowTop, pos+cellWidth, rowTop+cellWidth, paint);
		}
		game.renderer.largeFontSet.drawText(canvas, width/2, titleY, getText(MODE_LABELS[selectedMode]));
		int baseButtonX = game.renderer.background.computeRight(super.padding);
		game.renderer.drawIconWithTwoLabels(canvas, baseButtonX-super.padding/2, buttonY+super.margin+innerOffset, 6, 7, enabled, getText(R.string.txt_play), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2));
		game.renderer.drawIconWithTwoLabels(canvas, baseButtonX-super.spacing/2, buttonY, 8, 9, enabled, getText(R.string.txt_rules), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3));
		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);
		if(banner != null)
			banner.draw(canvas, cellWidth, hintY);
		if(hintBox != null)
			hintBox.draw(canvas, game, width/2, ScreenLayout.rawHeight/4);
	}

	@Override
	public boolean onTouch(int x, int y) {
		// A touch is handled only when the inherited touched flag is set.
		if(!touched) return false;
		int result = super.findTouchArea(x, y);
		lastResult = result;
		switch(result) {
		case 0:
			// Both arrows wrap around, so previous from mode 0 goes to 5 and next from 5 goes to
			// 0.
			selectedMode--;
			if(selectedMode < 0)
				selectedMode = MODE_IDS.length-1;
			break;
		case 1:
			selectedMode++;
			if(selectedMode > MODE_IDS.length - 1)
				selectedMode = 0;
			break;
		case 2:
			// The choice is saved before startMode, so the constructor selects this mode on the
			// next visit.
			game.database.putInt("last_game_type", selectedMode);
			startMode(selectedMode*2, game, touched, true);
			break;
		case 3:
			game.database.putInt("last_game_type", selectedMode);
			startMode(selectedMode*2+1, game, touched, true);
			break;
		case 4:
			super.toggleSound(false);
			break;
		}
		modeChanged = true;
		return true;
	}

	@Override
	public boolean onBack() {
		// Leaving this screen asks the game to exit, and the splash is requested only when sound
		// is on.
		game.exitRequested = true;
		if(game.soundEnabled)
			game.renderer.splashRequested = true;
		return true;
	}

	@Override
	public void flushPending() {
		// frameCounter feeds the arrow animation offset in draw and render.
		frameCounter++;
		// The banner is removed only after it has been shown for over five seconds and reports it
		// is finished; the null checks in draw and render then skip it.
		if(banner != null && super.elapsedTime() > 5000 && banner.isFinished())
			banner = null;
		game.renderer.background.advance();
		super.resolvePending();
		if(modeChanged)
			modeChanged = false;
		if(hintBox != null) {
			// The hint goes away once advance returns true.
			if(hintBox.advance())
				hintBox = null;
		}
		
	}

	@Override
	public boolean onTap(int x, int y, TouchEvent e) {
		// The tap is forwarded but false is always returned.
		super.onTap(x, y, e);
		return false;
	}

}
