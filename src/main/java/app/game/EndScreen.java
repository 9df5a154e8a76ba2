/*
 * Shows the farewell screen. Creating it resets the play timer and dismisses any toast. Each frame
 * draws the menu with two highlighted lines of text, and the activity finishes once 900 ms have
 * passed or the touched flag is set.
 */
package app.game;

import android.graphics.Canvas;

import com.alleto.mrbutton.BoardWidget;
import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.R;

public class EndScreen extends BoardWidget {
    public EndScreen(GameContext game) {
        super(game);
        // Any exception from the timer reset is swallowed so the screen still opens.
        try {
            if (game.activity.playTimer != null) {
                game.activity.playTimer.reset();
            }
        } catch (Exception e) {
        }

        game.activity.cancelToast();
    }

    private int ticks;

    @Override
    public void draw(Canvas canvas) {
        int bx = ScreenLayout.rawWidth / 2;
        int by = ScreenLayout.rawHeight - game.renderer.fontSet.lineHeight * 3;


        game.renderer.drawMenu(canvas, true, true);
        if (game.renderer.fontSet != null) {
            game.renderer.fontSet.drawTextHighlight(canvas, bx, by, game.activity.getString(R.string.have_a_nice_day), ticks);
            game.renderer.fontSet.drawTextHighlight(canvas, bx, by + game.renderer.fontSet.lineHeight * 14 / 10, game.activity.getString(R.string.and_see_you_soon), ticks);
            // ticks rises by 2 per drawn frame and drives the highlight animation; it only
            // advances while a font set exists.
            ticks += 2;
        }

    }

    @Override
    public void flushPending() {
        game.renderer.background.advance();

        // finishPosted lets the finish request be posted to the handler just once, since
        // flushPending keeps being called each update until the activity goes.
        if (elapsedTime() > 900 || touched) {
            if (!finishPosted) {
                finishPosted = true;
                game.activity.handler.post(new Runnable() {
                      @Override
                      public void run() {
                          finishGame();
                      }
                  }
                );
            }
        }
        super.flushPending();
    }

    boolean finishPosted = false;

    private void finishGame() {
        game.activity.finish();
    }

    @Override
    public boolean onTouch(int x, int y) {

        return false;
    }

    boolean tapped = false;


}
