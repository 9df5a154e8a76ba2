/*
 * Animates a score sprite that drifts down from its start point over twelve frames, each of four
 * sprite images held for three.
 */
package app.game;

import android.graphics.Canvas;

import com.alleto.mrbutton.GameContext;

import java.io.Serializable;

public class ScorePopup implements Serializable {

    public static final int[] spriteFrames = new int[]{0,0,0,1,1,1,2,2,2,3,3,3} ;

    public ScorePopup(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private float y;
    private float x;
    private int frame = 0;

    /**
     * Returns true when frame reaches 12; draw must not be called after that, since it would index
     * past the table.
     */
    public boolean nextFrame() {
        frame++;
        return(frame>=spriteFrames.length) ;
    }

    public void draw(Canvas canvas, GameContext game) {
        // Each frame moves the sprite down rawWidth/50 px in integer maths: on a 1080-wide screen,
        // frame 11 is 237 px lower.
        game.renderer.frameGrid[14][spriteFrames[frame]].drawHCentered(canvas, x, y + frame * ScreenLayout.rawWidth / 50);

    }
}
