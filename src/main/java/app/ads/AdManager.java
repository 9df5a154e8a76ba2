// The splash loading bar and its paints (no ads here, despite the name).
package app.ads;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Holds three anti-aliased paints and a progress counter, and draws the bar from them at a size
 * taken from the surface width and height.
 */
public class AdManager {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private int progress = 0;
    /**
     * Starts at 1, not 0, so the division by maxProgress in drawBar is safe even before
     * setMaxProgress runs.
     */
    private int maxProgress = 1;

    public AdManager(int width, int height) {
        this.width = width;
        this.height = height;
        fillPaint.setColor(0xFF78C1E6);
        strokePaint.setColor(0xFF78C1E6);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with the shorter side: a 1080x1920 surface gives 1080 / 200 = 5 px,
        // and anything under 200 px clamps to 1.
        strokePaint.setStrokeWidth(Math.max(1, Math.min(width, height) / 200));
        textPaint.setColor(0xFF4C79A6);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * Values below 1 become 1 to keep the divisor in drawBar non-zero, and the counter restarts at
     * 0, so call this before counting steps.
     */
    public void setMaxProgress(int max) {
        maxProgress = Math.max(1, max);
        progress = 0;
    }

    public void advanceProgress() {
        // Capped at maxProgress, so extra calls leave the fill at full width instead of drawing
        // past the outline.
        progress = Math.min(progress + 1, maxProgress);
    }

    public void drawBar(Canvas canvas, int y) {
        // The bar is 60% of the width and centred: at width 1000 it is 600 px wide from x 200. Its
        // height is 1/40 of the shorter side, at least 2 px.
        int barWidth = width * 6 / 10;
        int barHeight = Math.max(2, Math.min(width, height) / 40);
        int left = (width - barWidth) / 2;
        // The fill is drawn first and the outline over it, so the edge stays visible. The fill
        // width multiplies before dividing, so 3 of 10 steps on 600 px gives 180 px rather than 0.
        canvas.drawRect(left, y, left + barWidth * progress / maxProgress, y + barHeight, fillPaint);
        canvas.drawRect(left, y, left + barWidth, y + barHeight, strokePaint);
    }
}
