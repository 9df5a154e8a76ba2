/*
 * Shows a banner sprite, with optional coloured text lines, that drops toward y on a fixed frame
 * schedule and settles after two small bounces. durations holds each frame's lift above y in
 * unscaled pixels, and advance reports when the schedule has ended. The paints are looked up once
 * from the renderer and are transient, so they are rebuilt after deserialization.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.graphics.bitmap.BitmapSprite;

import com.alleto.mrbutton.GameContext;

import java.io.Serializable;

public class TimedBanner implements Serializable {

	private int frame;
	private String[] texts;
	private int[] colorIndices;
	private transient Paint[] colors;
	public static final int[] durations = new int[] { 600, 500, 400, 300, 200,
			100, 0, 200, 100, 0, 100, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };
	private BitmapSprite fallbackSprite;

	public TimedBanner(String[] displayTexts, int[] colorIndices) {
		frame = 0;
		texts = displayTexts;
		this.colorIndices = colorIndices;
	}

	public boolean advance() {
		frame++;
		// Returns true once frame reaches the table length; draw must not be called after that,
		// since durations[frame] would be out of range.
		return frame >= durations.length;
	}

	public void draw(Canvas canvas, GameContext activity, int x, int y) {

		// The lift is scaled by ScreenLayout before subtracting, so frame 0 raises the banner by
		// 600 scaled pixels.
		int scaledDuration = ScreenLayout.scaleYPixels(durations[frame]);
		int adjustedY = y - scaledDuration;
		BitmapSprite banner = activity.renderer.buttons[20];
		banner.drawCenteredOffset(canvas, x, adjustedY);

		if (texts != null) {
			// colors is null after construction and after deserialization, and building it on the
			// first draw covers both cases.
			if (colors == null) {
				colors = new Paint[colorIndices.length];
				for (int i = 0; i < colors.length; i++)
					colors[i] = activity.renderer.paints[colorIndices[i]];
			}

			activity.renderer.largeFontSet.drawLinesCentered(canvas, x, adjustedY,
					texts, colors);
		} else if (fallbackSprite != null) {
			fallbackSprite.drawCenteredOffset(canvas, x, adjustedY);
		}
	}

}
