/*
 * Title screen with a logo, a title plus version string, a games button, the sound button and an
 * apps label. The constructor splits the leftover height into 50 gap units, which draw uses for a
 * single centred column; render instead puts the logo and title on the left and the games button
 * and apps label on the right. Both add touch areas only while none exist, in a fixed order, and
 * onTouch dispatches on the index of the area hit.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;

import app.game.ScreenLayout;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapFont;
import app.graphics.bitmap.BitmapSprite;

import java.util.Locale;

public class MainMenu extends BoardWidget {

    private BitmapSprite logo;
    private BitmapSprite gamesButton;
    private int        lineHeight;
    private int        gap;
    private int       titleY;
    private int        buttonY;
    private int textY;

    private BitmapFont.TextRun         titleText;

    public MainMenu(GameContext ctx) {
        super(ctx, true);
        logo = game.renderer.buttons[13];
        gamesButton = ScreenLayout.loadScaledBitmap(6, game.activity);

        // Height of renderer button 6, used as the height of the icon-with-label row.
        lineHeight = game.renderer.buttons[6].getHeight();

        int iconH = gamesButton.getHeight();
        // Height left after the logo, the games icon, 1.2 font lines and one label row is cut into
        // 50 units. The logo is drawn at 10 units and the title at logo height plus 20 units; 10
        // more separate the title's two lines from the icon and the icon from the label. A
        // remainder of 1000 px gives gap 20.
        gap = (ScreenLayout.rawHeight - ScreenLayout.bannerHeight - logo.getHeight() - iconH
                - game.renderer.fontSet.lineHeight*12/10 - 1*lineHeight) / 50;

        int y = logo.getHeight() + gap*20;
        titleY = y;
        y += game.renderer.fontSet.lineHeight*2 + gap*10;
        buttonY = y;
        y += iconH + gap*10;
        textY = y;

        // animationsOff selects the pro name.
        String name = ScreenLayout.animationsOff
                ? getText(R.string.app_name_pro)
                : getText(R.string.app_name);
        String ver = "";

        // If the lookup throws, ver stays empty and the label is just the upper-cased name.
        try {
            ver = game.activity.getPackageManager()
                    .getPackageInfo(game.activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // ignored
        }
        name = name.toUpperCase(Locale.US);
        String label = ver.length() > 0 ? name + " " + ver : name;
        titleText = game.renderer.fontSet.prepareRun(label);
    }

    private void showOurGames() {
        ImageDialog confirm = new ImageDialog();
        confirm.setTitle(game.activity.getString(R.string.our_games));
        confirm.setBody(game.activity.getString(R.string.our_games_body));
        confirm.setListener(new ImageDialog.DialogListener() {
            @Override
            public void onOk() {
                game.activity.openMoreAppsPage();
            }
            @Override
            public void onNever() {
            }
            @Override
            public void onLater() {
            }
        });
        confirm.show(game.activity, game.activity.handler);
    }

    @Override
    public void draw(Canvas canvas) {
        // Areas are added only while none exist, so each layout registers them once and later
        // frames draw without adding duplicates.
        boolean track = !game.state.hasTouchAreas();
        game.renderer.background.drawTiles(canvas, game);

        logo.drawHCentered(canvas, ScreenLayout.rawWidth / 2, gap * 10);
        game.renderer.drawProLabel(canvas,
                ScreenLayout.rawWidth / 2 + logo.getWidth()*85/200,
                gap*10 + logo.getHeight()*9/10);

        titleText.drawHCenteredRun(canvas, ScreenLayout.rawWidth / 2, titleY);

        gamesButton.drawHCentered(canvas, ScreenLayout.rawWidth / 2, buttonY);
        if (track) {
            game.state.addTouchArea(ScreenLayout.rawWidth / 2 - gamesButton.getWidth() / 2, buttonY,
                    ScreenLayout.rawWidth / 2 + gamesButton.getWidth() / 2,
                    buttonY + gamesButton.getHeight());
        }

        game.renderer.drawSoundButton(canvas, track, game.renderer.showSoundHint);

        GameView h = game.renderer;
        int ay = textY + lineHeight/2;
        String withLabel = getText(R.string.txt_apps);
        GameView h2 = game.renderer;
        // The apps label is highlighted while the tracked touch position is inside area 2.
        boolean withActive = h2.hasPosition && game.state
                .findTouchArea(h2.touchX, h2.touchY) == 2;
        h.drawIconWithLabel(canvas, ScreenLayout.rawWidth / 2, ay, track, withLabel, withActive);

    }

    @Override
    public void render(Canvas canvas) {
        // A third of the width left after the title and padding is used as the inset on both
        // sides. With rawWidth 1280, a title of 400 and padding 80, the space is 800, so x0 is
        // 266, logoX is 466 and appsX is 1280-266-40 = 974.
        int menuWidth = ScreenLayout.rawWidth - titleText.getWidth() - padding;
        int x0 = menuWidth / 3;

        int logoX = x0 + titleText.width / 2;
        int appsX = ScreenLayout.rawWidth - x0 - padding/2;

        boolean track = !game.state.hasTouchAreas();

        game.renderer.background.drawTiles(canvas, game);

        // The logo's y is half the height left after banner, logo and two title heights; the title
        // goes one font line below the logo.
        int contentH = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - logo.getHeight()
                - titleText.getHeight()*2;
        int y0 = contentH / 2;
        logo.drawHCentered(canvas, logoX, y0);
        game.renderer.drawProLabel(canvas,
                logoX + logo.getWidth()*85/200,
                y0 + logo.getHeight()*9/10);
        y0 += logo.getHeight() + game.renderer.fontSet.lineHeight;
        titleText.drawHCenteredRun(canvas, logoX, y0);

        // The right column is centred on the games icon plus a margin and one title height.
        int appsY = (ScreenLayout.rawHeight - ScreenLayout.bannerHeight - gamesButton.getHeight()
                - margin - titleText.getHeight()) / 2;
        gamesButton.drawHCentered(canvas, appsX, appsY);
        if (track) {
            game.state.addTouchArea(appsX - gamesButton.getWidth()/2,
                    appsY,
                    appsX + gamesButton.getWidth()/2,
                    appsY + gamesButton.getHeight());
        }
        appsY += gamesButton.getHeight() + game.renderer.fontSet.lineHeight;

        game.renderer.drawSoundButton(canvas, track, game.renderer.showSoundHint);

        GameView h = game.renderer;
        int ay = appsY + lineHeight/2;
        String withLabel = getText(R.string.txt_apps);
        GameView h2 = game.renderer;
        boolean withActive = h2.hasPosition && game.state.findTouchArea(h2.touchX, h2.touchY) == 2;
        h.drawIconWithLabel(canvas, appsX, ay, track, withLabel, withActive);
    }

    @Override
    public boolean onTouch(int x, int y) {
        // Returns false without acting while touched is false.
        if (!touched) return false;

        int hit = findTouchArea(x, y);
        if (hit == 0) {
            game.activity.openShareDialog();
        } else if (hit == 2) {
            showOurGames();
        } else if (hit == 1) {
            toggleSound(false);
        } else if (hit == 3) {
            game.activity.openPrivacyPolicy();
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
        // Steps the background animation on every flush, before the base processing.
        game.renderer.background.advance();
        super.flushPending();
    }

    @Override
    public boolean onTap(int x, int y, TouchEvent e) {
        // Runs the base tap handling but reports the tap as not handled.
        super.onTap(x, y, e);
        return false;
    }
}
