/*
 * Runs the start menu, which stays blank apart from the background until the privacy dialog is
 * accepted. onAccepted sets started, which turns on the buttons, the timer and the sound hint's
 * timeout. Touch areas 0 to 3 are play, about, mode select and sound. Play resumes a saved board,
 * or opens GameModeScreen when there is none or it is over. Back marks a pending update that later
 * switches to EndScreen, and declining the dialog finishes the activity.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.EndScreen;
import app.game.ScreenLayout;
import app.game.TouchEvent;
import session.Callback;
import session.Session;

public class MainMenu2 extends BoardWidget implements PrivacyDialog.PrivacyCallback {
	private boolean started = false;

	public MainMenu2(GameContext game) {
		super(game, true);
		this.game.resetSprites();
		// This screen is passed as the dialog's callback, so onAccepted or onDismissed decides
		// whether the menu starts or the activity closes.
		PrivacyDialog.showPrivacyPolicy(this.game, this.game.activity, this.game.activity.handler, true, true, this);
		this.game.renderer.resetTouch();
		this.game.activity.startRendering();
	}

	@Override
	public void draw(Canvas canvas) {

		this.game.renderer.drawMenu(canvas, true, true);
		if(!started) return;
		boolean enabled = !this.game.state.hasTouchAreas();
		int h = game.renderer.buttons[7].getHeight();
		int w = game.renderer.buttons[7].getWidth();
		int w2 = game.renderer.buttons[9].getWidth();
		// The play button sits three button heights above the bottom edge less bannerHeight. For
		// example, rawHeight 1920, bannerHeight 120 and h 200 give top 1200, and a wide layout
		// moves it down by 133.
		int top = ScreenLayout.rawHeight-ScreenLayout.bannerHeight-(h*3);
		if(ScreenLayout.wide)
			top = top + (h*2)/3;
		game.renderer.drawIconWithTwoLabels(canvas, ScreenLayout.rawWidth/2-w/2, top, 6, 7, enabled, getText(R.string.txt_play), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 0));
		top +=h+h/2;
		if(ScreenLayout.wide)
			top = top - h/3;
		// Two buttons w2 wide are spaced with three equal gaps; for example, rawWidth 1080 and w2
		// 300 give gap 160, about at x 160 and the third button at 620.
		int gap = (ScreenLayout.rawWidth - 2*w2)/3;
		game.renderer.drawIconWithTwoLabels(canvas, gap+w2*0+gap*0, top, 8, 9, enabled, getText(R.string.txt_about), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1));
		game.renderer.drawFrameByIndex(canvas, gap+w2+gap, top, 8, 9, enabled, 30, (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2));
		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);
	}

	@Override
	public void render(Canvas canvas) {


		this.game.renderer.drawMenu(canvas, true, false);
		if(!started) return;
		boolean enabled = !this.game.state.hasTouchAreas();
		int h3 = game.renderer.buttons[7].getHeight();
		int w3 = game.renderer.buttons[7].getWidth();
		int w3b = game.renderer.buttons[9].getWidth();
		// Centres three rows of button height and two innerOffset gaps above bannerHeight; play
		// takes the bottom row, about the middle and the mode button the top.
		int top = (ScreenLayout.rawHeight-ScreenLayout.bannerHeight-(h3*3)-(innerOffset*2))/2;
		game.renderer.drawIconWithTwoLabels(canvas, game.renderer.background.computeCenter()-w3/2, top+((innerOffset+h3)*2), 6, 7, enabled, getText(R.string.txt_play), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 0));
		game.renderer.drawIconWithTwoLabels(canvas, game.renderer.background.computeCenter()-w3b/2, top+((h3+innerOffset)*1), 8, 9, enabled, getText(R.string.txt_about), (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1));
		game.renderer.drawFrameByIndex(canvas, game.renderer.background.computeCenter()-w3b/2, top, 8, 9, enabled, 30, (game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2));
		game.renderer.drawSoundButton(canvas, enabled, game.renderer.showSoundHint);
	}

	@Override
	public boolean onTouch(int x, int y) {
		if(!touched) return false;
		int result = super.findTouchArea(x, y);
		// Any hit on a touch area clears showSoundHint before the action runs.
		if(result >= 0)
			game.renderer.showSoundHint = false;
		switch(result) {
		case 0:
			// A null board or one that is over goes to mode selection, where adInGame is also
			// recorded when the pref allows it; otherwise the saved game resumes through
			// PauseMenu.
			game.level = GameBoard.load(game.activity, game, false);
			if(game.level == null || game.level.isGameOver()) {
				if(!ScreenLayout.animationsOff && ScreenLayout.enabled && game.prefs.getBoolean("adInGame", true))
					game.database.putInt("adInGame", 1);
				game.state = new GameModeScreen(game);
			} else {
				game.state = new PauseMenu(game);
			}
			return true;
		case 1:
			game.state = new MainMenu(game);
			return true;
		case 2:
			game.state = new ModeSelectScreen(game);
			return true;
		case 3:
			super.toggleSound(true);
			return true;
		}
		return false;
	}

	@Override
	public void onAccepted() {
		Session.active = true;
		game.renderer.playSound(null);
		Callback c = game.activity.pendingCallback;
		if(c != null)
			c.onComplete();
		// Restarting the timer makes the six-second sound-hint timeout count from acceptance
		// rather than from construction.
		super.resetTimer();
		started = true;
		if(game.soundEnabled)
			game.renderer.splashRequested = true;
	}

	@Override
	public void flushPending() {
		if(!started) {
			try {
				// Until acceptance each tick sleeps 40 ms, which slows the loop while only the
				// background is drawn; an interrupt is ignored.
				Thread.sleep(40);
			} catch(Exception e) {}
		}
		game.renderer.background.advance();
		// showSoundHint is cleared 6 seconds after acceptance, or at once when soundEnabled is set.
		if((super.elapsedTime() > 6000 && started)||game.soundEnabled)
			game.renderer.showSoundHint = false;
		super.resolvePending();
		super.flushPending();
	}

	@Override
	public void onDismissed() {
		game.activity.finish();
	}

	@Override
	public boolean onBack() {
		// The EndScreen switch is deferred: onPendingUpdate makes it when the pending mark is
		// resolved.
		super.markPending();
		return true;
	}

	@Override
	protected void onPendingUpdate() {
		game.state = new EndScreen(game);
	}

	@Override
	public boolean onTap(int x, int y, TouchEvent e) {
		super.onTap(x, y, e);
		return false;
	}

}
