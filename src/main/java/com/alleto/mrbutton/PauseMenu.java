/*
 * Pause overlay with resume and new-game rows plus the sound button: draw stacks the rows near the
 * bottom, while render centres them vertically at the x from the background's computeCenter.
 * onTouch only records the index of the area hit. The action runs later in flushPending, after
 * resolvePending, through the static handleMenuSelection, which needs only an item index and a
 * GameContext.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;

import app.game.ScreenLayout;
import app.game.TouchEvent;

public class PauseMenu extends BoardWidget {
    /**
     * Set by onTouch when an area is hit and consumed by flushPending.
     */
    boolean touched2 = false;
    /**
     * Area index from the last touch; -1 until one is recorded.
     */
    int selectedIndex = -1;

    public PauseMenu(GameContext ctx) {
        super(ctx, true);
        computeLayout();
    }

    /**
     * For items 0 and 1 the touch is always reset, but the action runs only if elapsedTime is over
     * 1000 or confirmed is true; either way the method returns true. Item 0 loads a board, selects
     * its level and mode background and enters LevelState, and item 1 opens GameModeScreen. Item 2
     * toggles sound, and any other item returns false.
     */
    public static boolean handleMenuSelection(
            int item, GameContext game, boolean confirmed, boolean resume) {
        switch (item) {
            case 0:
                game.renderer.resetTouch();
                if (game.state.elapsedTime() > 1000 || confirmed) {
                    game.level = GameBoard.load(game.activity, game,
                            true);
                    int type = game.level.gameType;
                    game.setLevel(type);
                    game.renderer.renderThread.loadModeBackground(type);
                    game.state = new LevelState(game);
                }
                return true;
            case 1:
                game.renderer.resetTouch();
                if (game.state.elapsedTime() > 1000 || confirmed) {
                    game.state = new GameModeScreen(game);
                }
                return true;
            case 2:
                game.state.toggleSound(false);
                return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        this.game.renderer.drawMenu(canvas, true, true);
        boolean tracking = !game.state.hasTouchAreas();
        // The first row sits 2.5 margins above the banner and the second 1.5 margins lower: height
        // 1000, banner 100 and margin 80 give 700 and 820.
        int y = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - margin * 3
                + margin / 2;
        game.renderer.drawIconWithLabel(canvas,
                ScreenLayout.rawWidth / 2, y, tracking,
                getText(R.string.txt_resume),
                game.renderer.hasPosition
                        && game.state.findTouchArea(
                        game.renderer.touchX,
                        game.renderer.touchY) == 0);
        y += margin + margin / 2;
        game.renderer.drawIconWithLabel(canvas,
                ScreenLayout.rawWidth / 2, y, tracking,
                getText(R.string.txt_new_game),
                game.renderer.hasPosition
                        && game.state.findTouchArea(
                        game.renderer.touchX,
                        game.renderer.touchY) == 1);
        game.renderer.drawSoundButton(canvas, tracking, game.renderer.showSoundHint);
    }

    @Override
    public void render(Canvas canvas) {
        this.game.renderer.drawMenu(canvas, true, false);
        boolean tracking = !game.state.hasTouchAreas();
        int spacing = this.game.renderer.background.computeCenter();
        // Half of the height left after two rows and the gap between them, plus half a margin for
        // the row's own middle, centres the pair.
        int baseY = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - margin * 2 - this.innerOffset;
        int y = baseY / 2 + margin / 2;
        game.renderer.drawIconWithLabel(canvas,
                spacing, y, tracking,
                getText(R.string.txt_resume),
                game.renderer.hasPosition
                        && game.state.findTouchArea(
                        game.renderer.touchX,
                        game.renderer.touchY) == 0);
        y += margin + this.innerOffset;
        game.renderer.drawIconWithLabel(canvas,
                spacing, y, tracking,
                getText(R.string.txt_new_game),
                game.renderer.hasPosition
                        && game.state.findTouchArea(
                        game.renderer.touchX,
                        game.renderer.touchY) == 1);
        game.renderer.drawSoundButton(canvas, tracking, game.renderer.showSoundHint);
    }

    @Override
    public boolean onTouch(int x, int y) {
        if (!touched) return false;
        // A hit only sets touched2, and the action waits for flushPending; a miss closes the menu
        // through onBack.
        selectedIndex = super.findTouchArea(x, y);
        if (selectedIndex >= 0) {
            this.touched2 = true;
        } else {
            onBack();
        }
        return true;
    }

    @Override
    public boolean onBack() {
        game.exitRequested = true;
        if (game.soundEnabled) {
            game.renderer.splashRequested = true;
        }
        return true;
    }

    @Override
    public void flushPending() {
        if (game.renderer.background != null) {
            game.renderer.background.advance();
        }
        // Calls resolvePending rather than the base flushPending, then runs any recorded
        // selection, passing touched as confirmed.
        super.resolvePending();
        if (touched2) {
            // Cleared before the call, so one tap runs at most one action even if the handler
            // replaces game.state.
            touched2 = false;
            handleMenuSelection(selectedIndex, this.game,
                    this.touched, true);
        }
    }

    @Override
    public boolean onTap(int x, int y, TouchEvent e) {
        super.onTap(x, y, e);
        return false;
    }
}
