/*
 * Runs the game on its own thread. It first fills the shared game context with palette paints,
 * three bitmap fonts, the icon sprites and the HUD renderer, redrawing the scene after each step
 * so the loading bar moves. It then loops, handling touches and drawing a frame about every 33 ms
 * until running is cleared, and finally saves the level. setRunning(true) must come before
 * start(): otherwise loading stops at the first running check, assetsLoaded stays false and run
 * returns without looping or saving.
 */
package com.alleto.mrbutton;

import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import app.game.HudRenderer;
import app.game.OrientationScreen;
import app.game.ScreenLayout;
import app.graphics.bitmap.BitmapFont;
import app.graphics.bitmap.BitmapSprite;
import app.view.CanvasHelper;

/**
 * A subclass of Thread class. Loads the artwork and then runs the main
 * game loop for the app, drawing a frame about every 33 milliseconds.
 */
public class GameThread extends Thread {
	/** The surface view for the display area. */
	private GameView view;
	/**
	 * volatile, so a value written by another thread is seen by the loop condition and by the
	 * checks inside loadAssets.
	 */
	private volatile boolean running = false;
	private GameContext gameContext; // game context to be saved and restored
	CanvasHelper canvasHelper = null;

	public GameThread(GameView surfaceView, GameContext context)
	{
		view = surfaceView;
		gameContext = context;
		canvasHelper = new CanvasHelper(view);
	}

	/**
	 * Updated only on frames drawn while the activity has focus, so lastFrameDuration keeps
	 * growing while focus is lost.
	 */
	private long lastFrameStart;

	private void loadAssets() {
		gameContext.state = new OrientationScreen(gameContext);
		
		// Stays false on every early return below, which makes run exit instead of entering the
		// frame loop.
		gameContext.assetsLoaded = false;
		view.buttons = null;
		view.buttons = new BitmapSprite[ScreenLayout.uiIcons.length];
		if (gameContext.loadingBar != null)
			gameContext.loadingBar
					.setMaxProgress(ScreenLayout.uiIcons.length - 1 + 1 + 1 - 1
							+ 1 + 1 + 1);
		// A LightingColorFilter with multiply 0 and add set to the palette colour replaces each
		// pixel's RGB with that colour and leaves alpha unchanged, so every icon drawn with this
		// paint becomes a flat silhouette in that colour.
		gameContext.renderer.paints = new Paint[ScreenLayout.palette.length];
		for (int k = 0; k < gameContext.renderer.paints.length; k++) {
			Paint pnt = new Paint();
			pnt.setColorFilter(new LightingColorFilter(0x000000,
					ScreenLayout.palette[k]));
			pnt.setAntiAlias(true);
			gameContext.renderer.paints[k] = pnt;
		}

		gameContext.renderer.fontSet = new BitmapFont(gameContext.context, ScreenLayout.screenDp,
				ScreenLayout.longSide, R.drawable.font,
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ!.,;0123456789:",
				ScreenLayout.fontGlyphRanges,
				(int) (1020 * gameContext.getScale()),
				0.10f,
				0.45f
				);
		
		gameContext.renderer.smallFontSet = new BitmapFont(gameContext.context, ScreenLayout.screenDp,
				ScreenLayout.longSide, R.drawable.font_scores,
				"0123456789:",
				ScreenLayout.scoreFontGlyphRanges,
				(int) (1020 * gameContext.getScale()),
				0.0f,
				0.45f
				);
		
		gameContext.renderer.largeFontSet = new BitmapFont(gameContext.context, ScreenLayout.screenDp,
				ScreenLayout.longSide, R.drawable.font_very_big,
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ!:123",
				ScreenLayout.largeFontGlyphRanges,
				(int) (1080 * gameContext.getScale()),
				0.10f,
				0.45f
				);
		
		
		for (int k = 0; k < ScreenLayout.uiIcons.length; k++) {
			// For example, screenDp 1080 and an icon size of 540 give 2.0, and icon 13 in a wide
			// layout drops to 1.5. In fixed layout, a non-scalable icon ignores all of this and
			// uses screenDp/1620.
			float scale = ScreenLayout.screenDp / ScreenLayout.uiIconSizes[k];

			if (ScreenLayout.wide == true && k == 13)
				scale = scale * 3.0f / 4.0f;

			// include downres if needed
			if (ScreenLayout.iconScalableFlags[k] != 0)
				scale *= gameContext.getInverseScale();

			if (gameContext.loadingBar != null)
				gameContext.loadingBar.advanceProgress();

			if(GameContext.fixedLayout && ScreenLayout.iconScalableFlags[k]==0)
			{
				 scale = ScreenLayout.screenDp/1620.0f;// artwork size
			}
			// The last argument is true only when the scale differs from 1 by more than 0.001.
			view.buttons[k] = new BitmapSprite(gameContext.context,
					ScreenLayout.uiIcons[k],
					scale,
					Math.abs(1.0f - scale) > 0.001);
			// Redrawing after each icon shows the progress just advanced. Checking running right
			// after means a stop during loading discards the partly filled button array.
			drawScene();
			if (isRunning() == false) {
				view.buttons = null;
				return;
			}
		}

		gameContext.hudRenderer = new HudRenderer(gameContext.context,
				Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / gameContext.getScale());

		if (gameContext.loadingBar != null)
			gameContext.loadingBar.advanceProgress();
		drawScene();
		if (gameContext.loadingBar != null)
			gameContext.loadingBar.advanceProgress();
		drawScene();
		view.frameGrid = null;
		gameContext.resetSprites();
		if (gameContext.loadingBar != null)
			gameContext.loadingBar.advanceProgress();
		drawScene();
		if (isRunning() == false) {
			view.frameGrid = null;
			return;
		}

		gameContext.loadingBar.advanceProgress();

		gameContext.renderer.buttonHeight = gameContext.renderer.buttons[6].getHeight();
		gameContext.renderer.logoHeight = gameContext.renderer.buttons[13].getHeight();

		// For example, rawHeight 1920, bannerHeight 120, logoHeight 200 and buttonHeight 100 give
		// (1920-120-200-400)/9 = 133.
		gameContext.renderer.menuGap = (ScreenLayout.rawHeight - ScreenLayout.bannerHeight
				- gameContext.renderer.logoHeight - gameContext.renderer.buttonHeight * 4)
				/ 9;

		gameContext.assetsLoaded = true;
	}

	/**
	 * Posts the canvas in finally even when onDraw throws, so the surface is not left locked.
	 * Errors from posting are swallowed, but errors from locking or drawing reach the caller.
	 */
	public void drawScene() {
		try {
			canvasHelper.lockCanvas();

			synchronized (view.getHolder()) {
				if (canvasHelper.canvas != null)
					view.onDraw(canvasHelper.canvas);
			}
		} finally {
			if (canvasHelper.canvas != null) {
				try {
					view.getHolder().unlockCanvasAndPost(canvasHelper.canvas);
				} catch (Exception e) {
				}
			}
		}
	}

	public void drawOverlay() {
		try {
			canvasHelper.lockCanvas();

			synchronized (view.getHolder()) {
				if (canvasHelper.canvas != null)
					view.drawLoadingScreen(canvasHelper.canvas);
			}
		} finally {
			if (canvasHelper.canvas != null) {
				try {
					view.getHolder().unlockCanvasAndPost(canvasHelper.canvas);
				} catch (Exception e) {
				}
			}
		}
	}

	public void loadModeBackground(int gameType) {
		// The loading screen is drawn before the menu background is released and the mode's tiles load.
		drawOverlay();
		gameContext.renderer.background.release();
		gameContext.renderer.bottomBar.load(gameType, gameContext);
	}

	@Override
	public void run() {
		try {
			// A refused priority change is ignored and the loop runs at the default priority.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		} catch (Exception e) {}

		// Assets are loaded only once; a later run with assetsLoaded already set goes straight to
		// the loop.
		if (gameContext.assetsLoaded == false)
			loadAssets();

		if (gameContext.assetsLoaded == false)
			return;
		while (running)
		{
			// For example, a frame taking 20 ms leaves a delay of 13 ms. Any frame of 32 ms or
			// more gives a delay of 1 or less, so there is no sleep.
			long frameStart = System.currentTimeMillis();
			// Without focus, no input is processed and nothing is drawn, but the loop still sleeps
			// about 33 ms per pass.
			if (!gameContext.activity.lostFocus) {
				lastFrameStart = System.currentTimeMillis();
				gameContext.renderer.processTouchEvents();
				gameContext.state.flushPending();

				try {
					// get the canvas for this frame draw
					canvasHelper.lockCanvas();

					synchronized (view.getHolder()) {
						if (canvasHelper.canvas != null) {
							view.onDraw(canvasHelper.canvas);
						}
					}
				} catch (Exception e) {

				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvasHelper.canvas != null) {
						try {
							view.getHolder().unlockCanvasAndPost(
									canvasHelper.canvas);
						} catch (Exception e) {
						}
					}
				}

				// check whether a state-change was requested
				if (gameContext.exitRequested) {
												
							// The flag is cleared before the state is replaced, so one request
							// switches to the main menu only once, after the current frame has
							// been drawn.
							gameContext.exitRequested = false;
							gameContext.state = new MainMenu2(gameContext);
				}
			}

			long frameEnd = System.currentTimeMillis();
			long delay = 33 - (frameEnd - frameStart);
			
			view.lastFrameSlack = delay;
			view.lastFrameDuration = System.currentTimeMillis()-lastFrameStart;
			
			if (delay > 1) {
				try {
					Thread.sleep(delay); // ...to pause between frames
					// The debug flag adds a single 4-second pause after one frame's sleep and is
					// then cleared.
					if (MainActivity.debugFlag) {
						Thread.sleep(4000);
						MainActivity.debugFlag = false;
					}
				} catch (Exception e) {
				}
			}
		}
		if (gameContext != null) {
			// Reached only after the loop ends, so a run whose loading was stopped returns before
			// this save.
			GameBoard.save(gameContext.activity, gameContext.level);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
