/*
 * Plays frame sequences from frameTable, drawing sprites from index 21 on at the right edge of the
 * screen. A request from startBlast, startWobble or startSpin only sets the phase, which takes
 * effect once the sequence playing now has finished.
 */
package app.game;

import android.graphics.Canvas;

import app.graphics.bitmap.BitmapSprite;

import java.io.Serializable;

public class SpriteAnimator implements Serializable {

	private int phase;
	private int sequence;
	private int currentFrame;
	public static final int[][] frameTable = new int[][] {
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 },
			new int[] { 0, 0, 1, 1, 2, 2, 2, 1, 1, 0, 0, 0, 0, 1, 1, 2, 2, 2,
					2, 1, 1, 0, 0, 0, 0 },
			new int[] { 6, 6, 7, 7, 8, 8, 7, 7, 6, 6, 7, 7, 8, 8, 7, 7, 6, 6,
					7, 7, 8, 8, 7, 7, 6, 6, 7, 7, 8, 8, 7, 7, 6, 6, 7, 7, 8, 8,
					7, 7, 6, 6, 7, 7, 8, 8, 7, 7 },
			new int[] { 3, 3, 4, 4, 5, 5, 4, 4, 3, 3 } };

	public void advance() {
		currentFrame++;
		if (currentFrame >= frameTable[sequence].length) {
			currentFrame = 0;
			// At the end of a sequence the pending phase starts: after spin, sequence 1 repeats
			// and holds frame 6; blast repeats itself; wobble and idle fall back to 0.
			sequence = phase;
			if (phase == 3 || phase == 1)
				phase = 1;
			else if (phase == 4)
				phase = 4;
			else
				phase = 0;
		}
	}

	public void draw(Canvas g, BitmapSprite[] frames, int y) {
		frames[currentFrameIndex()].drawAnchoredBottomRight(g,
				ScreenLayout.rawWidth, y);
	}

	private int currentFrameIndex() {
		// Table values are offsets from sprite 21, so a value of 6 draws sprite 27.
		return 21 + frameTable[sequence][currentFrame];
	}

	public void startBlast() {
		phase = 4;
	}

	public void startWobble() {
		phase = 2;
	}
	
	public void startSpin()
	{
		phase = 3;
	}
}
