/*
 * Draws an animated marker from seven scaled drawables: an element sprite at index 0, three dot
 * frames at 1 to 3 and three line frames at 4 to 6. The constructor scales each sprite by screen
 * width over a 960-pixel reference and sizes the text paints from the element height. drawAnimated
 * steps through four frames on the system clock and can pulse a red ring behind the marker; draw
 * is the same call without the ring. drawOriented cycles a line sprite beside the element for
 * rotations 0, 90, 180 and 270.
 */
package app.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.graphics.bitmap.BitmapFont;
import app.graphics.bitmap.BitmapSprite;

import com.alleto.mrbutton.R;

public class HudRenderer {

	private BitmapSprite[] sprites;
	int[] drawableIds = new int[] { R.drawable.zz_dlon, R.drawable.zz_kropka1, R.drawable.zz_kropka2,
			R.drawable.zz_kropka3, R.drawable.zz_linia1, R.drawable.zz_linia2, R.drawable.zz_linia3 };
	float referenceWidth = 960f;
	Paint textPaint;
	private Paint fillPaint;
	private Paint ringPaint;
	
	public HudRenderer(Context context, float screenWidth) {
		sprites = new BitmapSprite[drawableIds.length];
		for (int i = 0; i < drawableIds.length; i++)
		{
			// The scale is screenWidth / 960, so a 1440-pixel-wide screen gives 1.5; the last
			// argument is true unless that ratio is exactly 1.
			sprites[i] = new BitmapSprite(context, drawableIds[i], screenWidth / referenceWidth, screenWidth / referenceWidth == 1.0f ? false : true);
		}
		textPaint = new Paint();
		// Text size is a quarter of the element sprite's height, so it follows the sprite scale.
		textPaint.setTextSize(sprites[0].getHeight() / 4);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.BLACK);
		fillPaint = new Paint();
		fillPaint.setTextSize(sprites[0].getHeight() / 4);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(2);
		fillPaint.setColor(Color.WHITE);
		ringPaint = new Paint();
		// The ring stroke is an eighth of the shorter raw screen side.
		ringPaint.setStrokeWidth(Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / 8);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void drawAnimated(Canvas g, int x, int y, String label, int rotation, boolean alwaysHidden, BitmapFont font, boolean alert) {
		// The frame runs 0 to 3, advancing every 200 ms and wrapping every 800 ms, taken from the
		// clock rather than a counter.
		int frame = (int) (System.currentTimeMillis() / 200L % 4L);
		int elmWidth = sprites[0].getWidth();
		int elmHeight = sprites[0].getHeight();
		
		if (alert) {
			// Alpha rises with the frame: 0x44, 0x66 and 0xAA for frames 0 to 2, and 0xEE for
			// frame 3.
			int ringColor = 0xEEFF0000;
			switch (frame) {
			case 0: ringColor = 0x44FF0000; break;
			case 1: ringColor = 0x66FF0000; break;
			case 2: ringColor = 0xAAFF0000; break;
			}
			ringPaint.setColor(ringColor);
			// The radius is elmWidth * (4 - frame), so the ring shrinks from 4 element widths at
			// frame 0 to 1 at frame 3 while it grows more opaque.
			g.drawCircle(x, y, elmWidth * (3 - frame) + elmWidth, ringPaint);
		}
		
		// With alwaysHidden, frame 3 is replaced by frame 0, so the shifted pose without a dot is
		// never drawn.
		if (alwaysHidden && frame >= 3) frame = 0;

		// Only rotations 0 and 90 draw the marker here; any other value draws just the ring and
		// the label.
		if (rotation == 0) {
			if (frame < 3) {
				sprites[frame + 1].drawCenteredOffset(g, x, y);
				sprites[0].drawAt(g, x - elmWidth, y);
			} else
				sprites[0].drawAt(g, x - elmWidth - elmWidth / 8, y + elmWidth / 8);
		}

		if (rotation == 90) {
			if (frame < 3) {
				sprites[frame + 1].drawCenteredOffset(g, x, y);
				sprites[0].drawRotated(g, x + (elmWidth / 16), y - elmHeight, rotation);
			} else {
				sprites[0].drawRotated(g, x + (elmWidth / 16) - (elmWidth / 8), y - elmHeight - (elmWidth / 8), rotation);
			}
		}
		
		if (label != null && font != null) {
			// The label is centred a quarter element width left of x and half the element height
			// below y.
			font.drawCenteredText(g, x - elmWidth / 4, y + sprites[0].getHeight() / 2, label);
		}
	}

	public void drawOriented(Canvas g, int x, int y, int rotation) {
		// Counts down 6, 5, 4, 3, stepping every 100 ms; values 4 to 6 pick a line sprite and 3 is
		// a frame with no line.
		int frame = 6 - (int) (System.currentTimeMillis() / 100L % 4L);

		int anchorSize = sprites[4].getWidth();
		// The line's height pushes the element away from the anchor; on frame 3 it is 0 and the
		// element sits at its base position.
		int bufferOffset = frame >= 4 ? sprites[frame].getHeight() : 0;

		// Each rotation places the line and the element differently; a rotation other than these
		// four draws nothing.
		if (rotation == 0) {
			if (bufferOffset > 0)
			sprites[frame].drawAt(g, x - anchorSize / 2, y);
			sprites[0].drawAt(g, x - sprites[0].getWidth() + anchorSize / 4,
					y + bufferOffset - anchorSize / 2);
		}
		if (rotation == 90) {
			if (bufferOffset > 0)
				sprites[frame].drawRotated(g, x + anchorSize / 2, y - anchorSize / 2, rotation);
			sprites[0].drawAt(g, x - sprites[0].getWidth() - (bufferOffset - anchorSize), y + anchorSize / 4 - anchorSize / 2);
		}
		if (rotation == 180) {
			if (bufferOffset > 0)
				sprites[frame].drawRotated(g, x + anchorSize / 2, y, rotation);
			sprites[0].drawAt(g,
					x - sprites[0].getWidth() + anchorSize / 3, y - bufferOffset);
		}
		if (rotation == 270) {
			if (bufferOffset > 0)
				sprites[frame].drawRotated(g, x, y + anchorSize / 2, rotation);
			sprites[0].drawAt(g,
					x - sprites[0].getWidth() + bufferOffset, y - anchorSize / 3);
		}

	}
	
	public void draw(Canvas g, int x, int y, String label, int rotation, boolean alwaysHidden, BitmapFont font) {
		// Same as drawAnimated with the alert ring off.
		drawAnimated(g, x, y, label, rotation, alwaysHidden, font, false);
	}
}
