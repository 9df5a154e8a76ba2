/*
 * Abstract base for menu screens: the constructor loads the shared images, runs computeLayout and
 * centres a column of getButtonCount() buttons vertically, and in fixed layout also creates an
 * animator that drawOverlay draws above the bottom bar. The active flag pairs refresh with
 * flushPending: refresh sets it, and the next flushPending clears it and drops the touch areas
 * before the superclass runs.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;

import app.game.ScreenLayout;
import app.game.SpriteAnimator;
import app.graphics.bitmap.BitmapSprite;

public abstract class BaseMenu extends BoardWidget {
    public boolean active = false;
    protected int        buttonSpacing;
    protected boolean showRateButton;
    protected BitmapSprite  findUsImage;
    protected BitmapSprite  rateImage;
    protected BitmapSprite shareImage;
    protected     int startY;
    protected     int columnX;

    /** Only created when the fixed layout is on. */
    private SpriteAnimator effects;

    public BaseMenu(GameContext ctx) {
        // The second argument is true only when the screen is not tall and the fixed layout is
        // off.
        super(ctx, !ScreenLayout.tall && !GameContext.fixedLayout);

        // Spacing is 1.4 font lines in integer math; a 30 px line gives 42.
        buttonSpacing = game.renderer.fontSet.lineHeight * 14 / 10;
        showRateButton = RatingPrompt.shouldShowRating(game);

        findUsImage = ScreenLayout.loadScaledBitmap(15, game.activity);
        rateImage = game.renderer.buttons[31];
        shareImage = ScreenLayout.loadScaledBitmap(21, game.activity);

        computeLayout();
        // Free height minus the buttons' total (count times margin plus innerOffset for each gap
        // between them) is clamped at zero, then halved; with 500 free, 3 buttons, margin 100 and
        // innerOffset 10 that is (500-300-20)/2 = 90.
        startY = Math.max(0,
                ScreenLayout.rawHeight - ScreenLayout.bannerHeight - getButtonCount() * margin
                        - (getButtonCount() - 1) * innerOffset) / 2;
        columnX = spacing * 2 / 10;

        if (GameContext.fixedLayout) {
            effects = new SpriteAnimator();
        }
    }

    public void drawOverlay(Canvas canvas) {
        game.renderer.bottomBar.draw(canvas);
        if (effects != null) {
            effects.draw(canvas, game.renderer.buttons, ScreenLayout.rawHeight - GameBoard.hudSpacing);
        }
    }

    @Override
    public boolean onBack() {
        game.exitRequested = true;
        if (game.soundEnabled) {
            game.renderer.splashRequested = true;
        }
        return true;
    }

    public void refresh() {
        active = true;
    }

    @Override
    public void flushPending() {
        if (active) {
            active = false;
            clearTouchAreas();
        }
        super.flushPending();
    }

    protected void startGame() {
        game.state = new ModeSelectScreen(game, game.level.gameType);
    }

    /** How many action buttons this menu contains. */
    protected abstract int getButtonCount();

    public void rateApp() {
        game.activity.rateApp();
    }
}
