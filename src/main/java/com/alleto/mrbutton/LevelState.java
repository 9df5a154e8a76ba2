// The in-game screen: drives game.level each frame, draws it with the sound and pause buttons, and picks the end screen.
package com.alleto.mrbutton;

import android.graphics.Canvas;

import app.game.LevelLoader;
import app.game.TouchEvent;

public class LevelState extends BoardWidget {
    /**
     * volatile because onBack and onTouch set it, while flushPending reads and clears it and may
     * run on another thread.
     */
    private volatile boolean pauseRequested = false;
    /**
     * The HUD area pressed at the start of the gesture, or -1 when the press landed on the board.
     * Area 0 is sound; any other area pauses.
     */
    private int hudPress = -1;
    /**
     * Wall time at which updateFrame first reported the end; 0 while the level is still running.
     */
    private long endTime = 0;
    /**
     * Set when a release comes more than 1000 ms after the end, which lets flushPending finish at
     * once instead of after 2500 ms.
     */
    private boolean skipHold = false;

    public LevelState(GameContext game) {
        super(game);
    }

    @Override
    public void draw(Canvas canvas) {
        boolean hit = !hasTouchAreas();
        GameBoard level = game.level;
        level.draw(canvas, game, false, false);
        game.renderer.drawSoundButtonTop(canvas, hit, level.bannerRightX, level.topRowY);
        game.renderer.drawSpriteWithHitBox(canvas, hit, level.bannerMidX, level.middleRowY, game.renderer.buttons[16]);
    }

    @Override
    public boolean onTap(int x, int y, TouchEvent e) {
        super.onTap(x, y, e);
        hudPress = findTouchArea(x, y);
        // A press on the HUD is kept from the board, and so is any press once the game is over.
        if (hudPress < 0 && !game.level.isGameOver())
            game.level.onTouch(x, y, e);
        return true;
    }

    @Override
    public void onDrag(TouchEvent from, TouchEvent to, int w, int h) {
        // Drags reach the board only when the gesture began off the HUD and the game is still
        // running.
        if (from != null && hudPress < 0 && !game.level.isGameOver())
            game.level.onSwipe(from, to, w, h, game);
    }

    @Override
    public boolean onTouch(int x, int y) {
        // touched comes from BoardWidget; until it is set, releases are not handled and false is
        // returned.
        if (!touched)
            return false;
        if (hudPress >= 0) {
            // A HUD button acts only when the release lands on the same area as the press, so
            // sliding off cancels it. The press is cleared either way.
            if (findTouchArea(x, y) == hudPress) {
                if (hudPress == 0)
                    toggleSound(false);
                else
                    pauseRequested = true;
            }
            hudPress = -1;
        } else if (endTime != 0) {
            // After the end, a release later than 1000 ms requests the skip, and an earlier one
            // clears it.
            skipHold = System.currentTimeMillis() - endTime > 1000;
        } else {
            // During play, a board release advances the level by one tick.
            game.level.tick();
        }
        return true;
    }

    @Override
    public boolean onBack() {
        // Back only raises the flag; the pause itself happens in flushPending.
        pauseRequested = true;
        return true;
    }

    @Override
    public void flushPending() {
        GameBoard level = game.level;
        // endTime is stamped once, on the first frame for which updateFrame returns true.
        if (level.updateFrame() && endTime == 0)
            endTime = System.currentTimeMillis();
        // A pause during play saves the board and opens PauseMenu. A pause after the end finishes
        // the game as a back press instead.
        if (pauseRequested) {
            pauseRequested = false;
            if (endTime == 0) {
                GameBoard.save(game.activity, level);
                game.state = new PauseMenu(game);
            } else {
                finishGame(true);
            }
        } else if (endTime != 0 && (skipHold || System.currentTimeMillis() - endTime > 2500)) {
            finishGame(false);
        }
        resolvePending();
    }

    /**
     * Records the score under the player's name, saves the level scores and deletes the saved
     * board, then picks the next screen. The screen switch happens even if the save throws.
     */
    private void finishGame(boolean back) {
        GameBoard level = game.level;
        int t = level.gameType;
        game.currentLevel.addScore(level.score, game.database.getName());
        try {
            game.currentLevel.save(game.activity);
        } catch (Exception e) {
        }
        GameBoard.deleteSave(game.activity);
        // Types below 3 go to GameOverMenu; for the other types, counter decides what comes next.
        if (t < 3) {
            game.state = new GameOverMenu(game);
        } else if (level.counter == 1) {
            game.getLevelScores(t).addScore(level.difficulty, level.score);
            game.state = new LevelResultScreen(game, t);
        } else {
            RatingPrompt.setLastWon(game, false);
            // Otherwise the run counts as not won. A back leads to the score list, and anything
            // else reloads the same difficulty and type as a fresh level.
            if (back) {
                game.state = new ScoreListScreen(game, t);
            } else {
                int d = level.difficulty;
                game.level = new PuzzleLevel(game, LevelLoader.loadLevel(game, d, t), d, t);
                game.state = new LevelState(game);
            }
        }
    }
}
