/*
 * Draws a number that wobbles sideways along a 25-step offset table while rising 4 units per
 * frame; nextFrame reports when the table is used up.
 */
package app.game;

import android.graphics.Canvas;

import app.graphics.bitmap.BitmapFont;
import com.alleto.mrbutton.GameContext;

import java.io.Serializable;

public class ShakeEffect implements Serializable {

    public static final int[] shakeOffsets = new int[]{0, -5, -10, -5, 0, 5, 10, 5, 0, -5,
            -10, -5, 0, -5, -10, -5, 0, 5, 10, 5, 0, -5, -10, -5, 0};

    int x;
    int y;

    public ShakeEffect(int x, int y, int strength) {
        this.strength = strength;
        this.x = x;
        this.y = y;
        frame = 0;
    }

    private int frame;

    public boolean nextFrame() {
        frame++;
        return (frame >= shakeOffsets.length);
    }

    private int strength;

    public void draw(Canvas canvas, GameContext game, BitmapFont font) {
        // A strength of zero or less draws nothing. Offsets and rise are unscaled units converted
        // by scaleXPixels and scaleYPixels: at frame 2, x shifts by -10 and y by -8.
        if (strength > 0) {
            font.drawNumber(canvas, ScreenLayout.scaleXPixels(x + shakeOffsets[frame]), ScreenLayout.scaleYPixels(y - frame * 4), strength);
        }
    }


}
