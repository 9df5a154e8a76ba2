/*
 * Shows the game-over screen on top of BaseMenu. The constructor reports the high score; draw and
 * render each paint an overlay, three score lines, the sound button, a rate or share frame, a
 * findUsImage frame and a next button. draw puts the buttons in one row above the banner, while
 * render stacks the frames in a column at columnX and places the next button under the score
 * lines. A button is highlighted when hasPosition is set and the touch point lies in the touch
 * area with its id, and onTouch acts on ids 1 to 4 in the same order.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.ScreenLayout;
import app.game.TouchEvent;
import navigation.Navigator;

public class GameOverMenu extends BaseMenu {
    /**
     * Reports the first score entry's high score together with the game type. A missing position
     * reporter skips the report, and any exception, such as an empty score array, is ignored.
     */
    public GameOverMenu(GameContext context) {
        super(context);
        try {
            if (game.activity.positionReporter != null)
                game.activity.positionReporter.reportPosition(game.currentLevel.getEntries()[0].score, game.level.gameType);
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws three lines and returns the y below the last one. For example, topY 200 with
     * buttonSpacing 60 returns 380.
     */
    private int drawScoreBlock(Canvas canvas, int topY, int leftX) {
        drawNumberedText(canvas, leftX, topY, game.level.score, getText(R.string.txt_score) + " ");
        int nextY = topY + buttonSpacing;

        drawNumberedText(canvas, leftX, nextY, game.currentLevel.getEntries()[0].score, getText(R.string.txt_your_highscore) + " ");
        nextY += buttonSpacing;
        String timeValue = game.level.formatTime(game.level.playTimeMs);
        drawLabel(canvas, leftX, nextY, -1, getText(R.string.txt_time) + " " + timeValue);
        nextY += buttonSpacing;
        return nextY;
    }

    @Override
    public void draw(Canvas canvas) {
        drawOverlay(canvas);
        // Computed once per frame and passed to every draw call and to addBlockingArea, so all
        // buttons share one idle state.
        boolean isIdle = !game.state.hasTouchAreas();
        // Centres the score block in the height left after the banner, 1.4 margins on each of two
        // sides and four button spacings; Math.max keeps it at the top instead of going negative
        // on a short screen. For example, height 1920, banner 100, margin 50 and spacing 60 give
        // (1920 - 100 - 140 - 240) / 2 = 720.
        int offsetTop = Math.max(0, ScreenLayout.rawHeight - ScreenLayout.bannerHeight - margin * 2 * 14 / 10 - buttonSpacing * 4) / 2;
        drawScoreBlock(canvas, offsetTop, ScreenLayout.rawWidth / 2);

        game.renderer.drawSoundButton(canvas, isIdle, game.renderer.showSoundHint);

        // The button row sits 1.4 margins above the banner; with the numbers above, 1920 - 100 -
        // 70 = 1750.
        int row2Y = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - 14 * margin / 10;
        // The first slot shows either the rate frame, tested against id 1, or the share frame,
        // tested against id 2, so only the shown button's id can highlight it.
        if (showRateButton) {
            // Touch area ids 1 to 4 highlight the pressed frame, but only while hasPosition is
            // set.
            game.renderer.drawFrameWithLabel(canvas, slotWidth, row2Y, 8, 9, isIdle, rateImage,
                    game.renderer.hasPosition &&
                            game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1);
            addBlockingArea(isIdle);
        } else {
            super.addBlockingArea(isIdle);
            game.renderer.drawFrameWithLabel(canvas, slotWidth, row2Y, 8, 9, isIdle, shareImage,
                    game.renderer.hasPosition &&
                            game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2);
        }
        game.renderer.drawFrameWithLabel(canvas, slot2Position, row2Y, 8, 9, isIdle, findUsImage,
                game.renderer.hasPosition &&
                        game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3);
        game.renderer.drawIconWithTwoLabels(canvas, slot3Position, row2Y, 8, 9, isIdle,
                getText(R.string.txt_next),
                game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 4
                        && game.renderer.hasPosition);
    }

    @Override
    public void render(Canvas canvas) {
        drawOverlay(canvas);
        boolean isIdle = !game.state.hasTouchAreas();
        // Only one margin and three spacings are reserved here, because the next button follows
        // the score lines; with height 1920, banner 100, margin 50 and spacing 60 the top is (1920
        // - 100 - 50 - 180) / 2 = 795.
        int offsetTop = Math.max(0, ScreenLayout.rawHeight - ScreenLayout.bannerHeight - margin - buttonSpacing * 3) / 2;
        // offsetTop now holds the y under the three score lines, 795 + 3 * 60 = 975 in that
        // example, and the next button is drawn there.
        offsetTop = drawScoreBlock(canvas, offsetTop, ScreenLayout.rawWidth / 2);

        game.renderer.drawSoundButton(canvas, isIdle, game.renderer.showSoundHint);
        if (showRateButton) {
            game.renderer.drawFrameWithLabel(canvas, columnX, startY, 8, 9, isIdle, rateImage,
                    game.renderer.hasPosition &&
                            game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1);
            addBlockingArea(isIdle);
        } else {
            super.addBlockingArea(isIdle);
            game.renderer.drawFrameWithLabel(canvas, columnX, startY, 8, 9, isIdle, shareImage,
                    game.renderer.hasPosition &&
                            game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 2);
        }
        game.renderer.drawFrameWithLabel(canvas, columnX, startY + extent, 8, 9, isIdle, findUsImage,
                game.renderer.hasPosition &&
                        game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 3);
        game.renderer.drawIconWithTwoLabels(canvas, ScreenLayout.rawWidth / 2 - padding / 2, offsetTop, 6, 7, isIdle,
                getText(R.string.txt_next),
                game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 4
                        && game.renderer.hasPosition);
    }

    @Override
    public boolean onTap(int eventX, int eventY, TouchEvent event) {
        // The base handling still runs, but this always returns false whatever it did.
        super.onTap(eventX, eventY, event);
        return false;
    }

    /**
     * Ignored while disabled. Once enabled, every touch is consumed. Id 0 toggles sound, 1 opens
     * the rating page, 2 shares, 3 opens the navigator target, and any other id starts a game.
     */
    @Override
    public boolean onTouch(int touchX, int touchY) {
        if (!touched) {
            return false;
        }
        int buttonId = super.findTouchArea(touchX, touchY);
        switch (buttonId) {
            case 0:
                toggleSound(false);
                break;
            case 1:
                super.rateApp();
                break;
            case 2:
                game.activity.openShareDialog();
                break;
            case 3:
                Navigator.openTarget(game.activity, game.activity.handler);
                break;
            case 4:
                startGame();
                break;
            default:
                startGame();
                break;
        }
        return true;
    }

    @Override
    public void onShow() {
        // Also runs when MainActivity forwards onAdShown to the current state.
        super.refresh();
    }

    @Override
    protected int getButtonCount() {
        return 2;
    }
}
