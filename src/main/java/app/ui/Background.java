// The splash backdrop: a band along the top that fades in; a tap on it restarts the splash.
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Background {
    private final int width;
    private final int bandHeight;
    private final Paint paint = new Paint();
    private int frames = 0;

    public Background(int width, int height) {
        this.width = width;
        // The band is a twelfth of the height: 1920 px gives 160 px, which isTapped also uses as
        // its bottom edge.
        this.bandHeight = height / 12;
        paint.setColor(0xFF78C1E6);
    }

    public void draw(Canvas canvas) {
        // Alpha climbs by 16 per draw, counted in draws rather than time: 0 on the first draw, 240
        // on the sixteenth, then clamped at 255.
        paint.setAlpha(Math.min(255, frames * 16));
        canvas.drawRect(0, 0, width, bandHeight, paint);
        frames++;
    }

    /**
     * The next draw starts the fade again from fully transparent.
     */
    public void reset() {
        frames = 0;
    }

    public boolean isTapped(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < bandHeight;
    }
}
