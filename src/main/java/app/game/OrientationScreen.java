/*
 * Runs a start-up screen that shows the logo and site text. After 1.2 s on large screens it
 * instead shows two tappable rounded boxes for choosing the tablet setting. The constructor sets
 * fixedLayout from the raw screen shape and derives all geometry from the shorter side. The first
 * draw recreates the activity if the canvas shape disagrees with fixedLayout, as does a tap that
 * changes the tablet setting. After more than 4 s the state moves to the intro screen.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ads.AdManager;
import app.graphics.bitmap.BitmapSprite;
import app.ui.Background;
import com.alleto.mrbutton.BoardWidget;
import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.PrivacyDialog;
import com.alleto.mrbutton.R;

public class OrientationScreen extends BoardWidget {
    public OrientationScreen(GameContext game) {
        super(game);
        // A landscape raw size selects fixedLayout, but a screen that is not large gets no buttons
        // and fixedLayout false.
        GameContext.fixedLayout = ScreenLayout.rawWidth > ScreenLayout.rawHeight;
        if (!GameContext.hasLargeScreen(game.activity)) {
            noButtons = true;
            GameContext.fixedLayout = false;
        }

        logo = BitmapSprite.fromBestMatch(game.context, ScreenLayout.rawWidth, new int[]{240, 320, 540}, new int[]{R.drawable.logo_m, R.drawable.logo_h, R.drawable.logo_xh});
        // loadingBar lives on the game object and is created here only when absent; the paints it
        // returns then get centre alignment and a size.
        if (game.loadingBar == null)
            game.loadingBar = new AdManager(ScreenLayout.rawWidth, ScreenLayout.rawHeight);

        fillPaint = game.loadingBar.getFillPaint();
        strokePaint = game.loadingBar.getStrokePaint();
        textPaint = game.loadingBar.getTextPaint();

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is the shorter side over 15 times the scale: 720 at scale 1 gives 48.
        textPaint.setTextSize(Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / (15f * game.getScale()));
        half = Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / 2;
        // unit is 1/60 of the shorter side: 720 gives half 360 and unit 12 px.
        unit = half / 30.0f;

        final float yCenter = ScreenLayout.rawHeight / 2;
        final float xCenter = ScreenLayout.rawWidth / 2;

        // centres of the left and right orientation buttons
        final float leftX = xCenter - 11 * unit;
        final float rightX = xCenter + 11 * unit;

        // leftBox is wide (16 by 10 units) and rightBox tall (10 by 16), each inside a 20-unit
        // square centred 11 units either side of the middle. With unit 12 the centres sit 132 px
        // from the middle.
        leftBox = new RectF(leftX - 8 * unit, yCenter - 5 * unit, leftX + 8 * unit, yCenter + 5 * unit);
        rightBox = new RectF(rightX - 5 * unit, yCenter - 8 * unit, rightX + 5 * unit, yCenter + 8 * unit);
        leftCircle = new RectF(leftX - 10 * unit, yCenter - 10 * unit, leftX + 10 * unit, yCenter + 10 * unit);
        rightCircle = new RectF(rightX - 10 * unit, yCenter - 10 * unit, rightX + 10 * unit, yCenter + 10 * unit);
        // 11 units above centre, just past the squares' top edge at 10 units; draw lifts the text
        // a further line height.
        textY = yCenter - 11 * unit;
        background = new Background(ScreenLayout.rawWidth, ScreenLayout.rawHeight);


    }


    private RectF leftCircle, rightCircle;
    private RectF leftBox, rightBox;
    private float unit;
    private int half;

    private Paint fillPaint, strokePaint, textPaint;

    private BitmapSprite logo;
    private boolean drawnOnce = false;
    private boolean leaving = false;

    private void restart() {
        game.activity.setSplashVisible(true);
        background.reset();
        PrivacyDialog.resetPrivacy(game);
    }

    /**
     * The visibility change is posted so it runs on the activity handler's thread.
     */
    private void startGame() {
        game.state = new IntroScreen(game);
        game.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                game.activity.setGameVisible(true);
            }
        });

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        background.draw(canvas);

        // Runs on the first draw only: rzeczywisciePoziomo is the canvas shape. A mismatch sets
        // leaving, so this and every later draw stops after the background.
        if (!drawnOnce) {
            drawnOnce = true;
            boolean rzeczywisciePoziomo = canvas.getWidth() > canvas.getHeight();
            if (rzeczywisciePoziomo != GameContext.fixedLayout) {
                leaving = true;
                game.activity.recreateActivity();
            }
        }
        if (leaving) return;
        // The bar sits at nine tenths of the canvas height: 1920 gives y 1728.
        int barY = canvas.getHeight() * 9 / 10;
        if (game.loadingBar != null) game.loadingBar.drawBar(canvas, barY);

        if (elapsedTime() >= 1200 && !noButtons) {
            // Fill marks the current choice: with the tablet setting on, the right square is
            // filled, otherwise the left.
            if (game.activity.orientationHelper.isTablet()) {
                canvas.drawRoundRect(leftCircle, unit, unit, strokePaint);
                canvas.drawRoundRect(rightCircle, unit, unit, fillPaint);
            } else {
                canvas.drawRoundRect(leftCircle, unit, unit, fillPaint);
                canvas.drawRoundRect(rightCircle, unit, unit, strokePaint);
            }
            // Registered once, left then right; onTap reads area 0 as the left square and 1 as the
            // right.
            if (!super.hasTouchAreas()) {
                super.addTouchArea(leftCircle);
                super.addTouchArea(rightCircle);
            }
            canvas.drawRoundRect(leftBox, unit, unit, textPaint);
            canvas.drawRoundRect(rightBox, unit, unit, textPaint);
            if (game.renderer.fontSet != null) {
                game.renderer.fontSet.drawTextHighlight(canvas, ScreenLayout.rawWidth / 2, textY - game.renderer.fontSet.lineHeight, game.activity.getString(R.string.napis_orientation), blinkCount);
                blinkCount++;
            }
        } else {
            if (logo != null) {
                logo.drawCenteredOffset(canvas, ScreenLayout.rawWidth / 2, ScreenLayout.rawHeight / 2 - logo.getHeight() / 10);
                canvas.drawText("www.samplestudio.example", ScreenLayout.rawWidth / 2, ScreenLayout.rawHeight / 2 + logo.getHeight() * 12 / 20, textPaint);

            }
        }

    }

    private final Background background;

    int blinkCount = 0;
    /**
     * Set on the first flushPending; startGame needs both more than 4 s from elapsedTime and more
     * than 1 s since that first call.
     */
    private long startTime2 = 0;

    @Override
    public void flushPending() {
        if (startTime2 == 0) startTime2 = System.currentTimeMillis();

        if ((elapsedTime() > 4000 && System.currentTimeMillis() - startTime2 > 1000)) {
            startGame();
        }
    }

    private float textY;

    private boolean noButtons = false;

    @Override
    public boolean onTap(int x, int y, TouchEvent touch) {
        // A tap the background claims restarts the splash and is consumed before the buttons are
        // checked.
        if (background.isTapped(x, y)) {
            restart();
            return true;
        }

        if (!noButtons) {
            final int areaFound = this.findTouchArea(x, y);
            // The left square turns the tablet setting on and the right turns it off; the activity
            // is recreated only when the setting actually changes.
            if (areaFound == 0 && !game.activity.orientationHelper.isTablet()) {
                game.activity.orientationHelper.setTablet(true);
                game.activity.recreateActivity();
            }

            if (areaFound == 1 && game.activity.orientationHelper.isTablet()) {
                game.activity.orientationHelper.setTablet(false);
                game.activity.recreateActivity();
            }
        }

        return true;

    }

    @Override
    public boolean onTouch(int x, int y) {

        return true;
    }


}
