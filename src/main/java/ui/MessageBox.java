// A block of wrapped text in a plain box, shown for a while and then faded out.
package ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class MessageBox {

    /**
     * Two separate clocks. advance counts frames for the fade (240 fully shown, then 30 fading),
     * while isFinished measures 8 seconds of wall time from construction.
     */
    private static final int SHOW_FRAMES = 240;
    private static final int FADE_FRAMES = 30;
    private static final long SHOW_MS = 8000;

    public int lineHeight;
    public int height;

    private int width;
    private int padding;
    private String[] lines;
    private Paint textPaint;
    private Paint boxPaint;
    private Paint borderPaint;
    private int frame = 0;
    private long startTime;

    public MessageBox(int textSize, int width, int screenW, int screenH, String text) {
        this(textSize, width, screenW, screenH, null, text);
    }

    public MessageBox(int textSize, int width, int screenW, int screenH, String title, String text) {
        // Never wider than the screen; both the wrap width and the drawn box use this clamped
        // value.
        this.width = Math.min(width, screenW);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xffffffff);
        boxPaint = new Paint();
        boxPaint.setColor(0xc0000000);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1, textSize / 10));
        borderPaint.setColor(0xffffffff);
        padding = textSize / 2;
        // Rounded up, so the step between lines is never smaller than the font's own spacing.
        lineHeight = (int) Math.ceil(textPaint.getFontSpacing());

        ArrayList<String> all = new ArrayList<String>();
        if (text != null)
            wrap(text, textPaint, all);
        lines = all.toArray(new String[all.size()]);
        // Lines times line height, plus padding above and below: 3 lines at 40 px with padding 20
        // gives 160.
        height = lines.length * lineHeight + padding * 2;
        startTime = System.currentTimeMillis();
    }

    /**
     * Greedy wrap, one paragraph at a time: words join a line while its measured width fits inside
     * the width minus both paddings. A blank paragraph still adds an empty line.
     */
    private void wrap(String text, Paint paint, ArrayList<String> out) {
        float maxWidth = width - padding * 2;
        for (String paragraph : text.split("\n")) {
            String line = "";
            for (String word : paragraph.trim().split("\\s+")) {
                String next = line.length() == 0 ? word : line + " " + word;
                // The first word of a line is always placed, so a word wider than the box stays
                // whole and overflows instead of being split.
                if (line.length() > 0 && paint.measureText(next) > maxWidth) {
                    out.add(line);
                    line = word;
                } else {
                    line = next;
                }
            }
            out.add(line);
        }
    }

    public boolean advance() {
        frame++;
        // True from the 270th call on; draw shows nothing once that count is reached.
        return frame >= SHOW_FRAMES + FADE_FRAMES;
    }

    public boolean isFinished() {
        return System.currentTimeMillis() - startTime >= SHOW_MS;
    }

    public void draw(Canvas c, int x, int y) {
        int alpha = 255;
        if (frame > SHOW_FRAMES)
            alpha = 255 * (SHOW_FRAMES + FADE_FRAMES - frame) / FADE_FRAMES;
        if (alpha <= 0)
            return;
        // The box keeps its own translucency, scaled by the fade: 0xc0 at full alpha, and 127 *
        // 192 / 255 = 95 at half.
        boxPaint.setAlpha(alpha * 0xc0 / 255);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        c.drawRect(x, y, x + width, y + height, boxPaint);
        c.drawRect(x, y, x + width, y + height, borderPaint);
        // ascent is negative, so subtracting it moves the first baseline down until the tops of
        // the letters sit at the inner padding.
        int baseline = y + padding - (int) textPaint.ascent();
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], x + padding, baseline + i * lineHeight, textPaint);
        }
    }
}
