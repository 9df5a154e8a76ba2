package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.ScreenLayout;
import common.TouchEvent;
import navigation.Navigator;

/**
 * Game-over screen showing the score, high score and play time, with a row or column of buttons.
 */
public class GameOverMenu extends BaseMenu {
    /**
     * Reports the first score entry's high score together with the game type. A missing sensor
     * helper skips the report, and any exception, such as an empty score array, is ignored.
     */
    public GameOverMenu(GameContext context) {
        super(context);
        try {
            if (gameSession.activity.sensorHelper != null)
                gameSession.activity.sensorHelper.reportPosition(gameSession.currentLevel.getScores()[0].highScore, gameSession.level.gameType);
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws three lines and returns the y below the last one. For example, topY 200 with
     * lineHeight 60 returns 380.
     */
    private int drawScoreBlock(Canvas canvas, int topY, int leftX) {
        drawNumberedText(canvas, leftX, topY, gameSession.level.score, getText(R.string.txt_score) + " ");
        int nextY = topY + lineHeight;

        drawNumberedText(canvas, leftX, nextY, gameSession.currentLevel.getScores()[0].highScore, getText(R.string.txt_your_highscore) + " ");
        nextY += lineHeight;
        String timeValue = gameSession.level.formatTime(gameSession.level.playTimeMs);
        drawLabel(canvas, leftX, nextY, -1, getText(R.string.txt_time) + " " + timeValue);
        nextY += lineHeight;
        return nextY;
    }

    @Override
    public void draw(Canvas canvas) {
        drawOverlay(canvas);
        boolean isIdle = !gameSession.state.hasTouchAreas();
        int offsetTop = Math.max(0, ScreenLayout.rawHeight - ScreenLayout.loadProgress - buttonHeight * 2 * 14 / 10 - lineHeight * 4) / 2;
        drawScoreBlock(canvas, offsetTop, ScreenLayout.rawWidth / 2);

        gameSession.renderer.drawSoundIcon(canvas, isIdle, gameSession.renderer.soundOn);

        // The button row sits 1.4 button heights above the banner. For example, 1920 - 100 - 210 =
        // 1610.
        int row2Y = ScreenLayout.rawHeight - ScreenLayout.loadProgress - 14 * buttonHeight / 10;
        if (showTitleButton) {
            // Touch area ids 1 to 4 highlight the pressed frame, but only while drawSoundButton is
            // set.
            gameSession.renderer.drawFrame(canvas, leftX, row2Y, 8, 9, isIdle, titleImage,
                    gameSession.renderer.drawSoundButton &&
                            gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 1);
            drawButtons(isIdle);
        } else {
            super.drawButtons(isIdle);
            gameSession.renderer.drawFrame(canvas, leftX, row2Y, 8, 9, isIdle, subtitleImage,
                    gameSession.renderer.drawSoundButton &&
                            gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 2);
        }
        gameSession.renderer.drawFrame(canvas, rightX, row2Y, 8, 9, isIdle, logo,
                gameSession.renderer.drawSoundButton &&
                        gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 3);
        gameSession.renderer.drawFrameWithText(canvas, nextX, row2Y, 8, 9, isIdle,
                getText(R.string.txt_next),
                gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 4
                        && gameSession.renderer.drawSoundButton);
    }

    @Override
    public void render(Canvas canvas) {
        drawOverlay(canvas);
        boolean isIdle = !gameSession.state.hasTouchAreas();
        // Centres one button height plus three lines. The y returned by drawScoreBlock places the
        // Next button directly below the score block.
        int offsetTop = Math.max(0, ScreenLayout.rawHeight - ScreenLayout.loadProgress - buttonHeight - lineHeight * 3) / 2;
        offsetTop = drawScoreBlock(canvas, offsetTop, ScreenLayout.rawWidth / 2);

        gameSession.renderer.drawSoundIcon(canvas, isIdle, gameSession.renderer.soundOn);
        if (showTitleButton) {
            gameSession.renderer.drawFrame(canvas, columnX, columnTopY, 8, 9, isIdle, titleImage,
                    gameSession.renderer.drawSoundButton &&
                            gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 1);
            drawButtons(isIdle);
        } else {
            super.drawButtons(isIdle);
            gameSession.renderer.drawFrame(canvas, columnX, columnTopY, 8, 9, isIdle, subtitleImage,
                    gameSession.renderer.drawSoundButton &&
                            gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 2);
        }
        gameSession.renderer.drawFrame(canvas, columnX, columnTopY + rowSpacing, 8, 9, isIdle, logo,
                gameSession.renderer.drawSoundButton &&
                        gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 3);
        gameSession.renderer.drawFrameWithText(canvas, ScreenLayout.rawWidth / 2 - buttonWidth / 2, offsetTop, 6, 7, isIdle,
                getText(R.string.txt_next),
                gameSession.state.findTouchArea(gameSession.renderer.drawSoundButtonTop, gameSession.renderer.drawCenteredText) == 4
                        && gameSession.renderer.drawSoundButton);
    }

    /**
     * Lets the base class handle the tap but never reports it as consumed.
     */
    @Override
    public boolean onTap(int eventX, int eventY, TouchEvent event) {
        super.onTap(eventX, eventY, event);
        return false;
    }

    /**
     * Ignored while disabled. Once enabled, every touch is consumed. Id 0 clears busy, 1 shows
     * exit, 2 shares, 3 opens the navigator target, and any other id starts a game.
     */
    @Override
    public boolean onTouch(int touchX, int touchY) {
        if (!enabled) {
            return false;
        }
        int buttonId = super.findButton(touchX, touchY);
        switch (buttonId) {
            case 0:
                setBusy(false);
                break;
            case 1:
                super.showExit();
                break;
            case 2:
                gameSession.activity.openShareDialog();
                break;
            case 3:
                Navigator.openTarget(gameSession.activity, gameSession.activity.handler);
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
        super.refresh();
    }

    @Override
    protected int getButtonCount() {
        return 2;
    }
}
