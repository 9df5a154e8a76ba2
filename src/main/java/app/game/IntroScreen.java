/*
 * Shows the menu backdrop for up to three seconds, advancing the background each update, then
 * replaces game.state with the main menu; a touch skips straight there.
 */
package app.game;

import android.graphics.Canvas;

import com.alleto.mrbutton.BoardWidget;
import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.MainMenu2;

public class IntroScreen extends BoardWidget {

    public IntroScreen(GameContext game)
    {
        super(game);
        frame = 0;
        // fadeSteps falls linearly towards 0: step 0 is 0.2 - 0.2*1/30 ≈ 0.193 and step 29 is
        // exactly 0. frame stops at index 29.
        fadeSteps = new double[30] ;
        for (int i=0;i<30;i++) {
            fadeSteps[i] = 0.2 - 0.2*(i+1)/30;
        }


    }
    int frame;
    double []fadeSteps;


    @Override
    public void flushPending()
    {  game.renderer.background.advance();

        if (frame < fadeSteps.length-1) frame++;
        if (elapsedTime() > 3000) {

            goToNext();


        }
    }

    private void goToNext() {

        game.state = new MainMenu2(game);


    }

    @Override
    public void draw(Canvas canvas) {
        game.renderer.drawMenu(canvas, false, true);

    }

    @Override
    public boolean onTap(int x, int y,TouchEvent touch)
    {
        return false;
    }
    @Override
    public boolean onTouch(int x,int y)
    {
        goToNext();
        return true;
    }

}
