/*
 * A popup that rises onto the screen over a fixed run of frames, then finishes or, for types 101
 * and 102, holds on its last frame. advance() moves the frame counter, and drawAt() uses
 * frameOffsets at that frame to lift the drawing above the given y. It draws a backdrop, then
 * labels, an icon or a renderer button image. draw() places the popup at the shared static
 * originX/originY.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.game.ScreenLayout;
import app.graphics.bitmap.BitmapSprite;

import java.io.Serializable;

public class ScorePopup implements Serializable {
	int type;
	private BitmapSprite icon=null;
	private String[] labels;
	private transient Paint[] paints;
	private int[] paintIndices;
	private int imageIndex=-1;
	private int frame;
	private int value;
	/**
	 * Only types 1, 4, 5 and 100 get content here; any other type draws just the backdrop.
	 */
	public ScorePopup(int type) {
		this.type = type;
		if(type==1)
			imageIndex = 1;
		if(type==4) {
			labels = new String[] { "X2", "SCORE" };
			paintIndices = new int[] { 3, 0 };
		}
		if(type==5) {
			labels = new String[] { "X3", "SCORE" };
			paintIndices = new int[] { 4, 1 };
		}
		if(type==100)	imageIndex = 2;
		frame = 0;
	}
    // Vertical lift (unscaled pixels) applied to the popup on each animation frame
    public static final int[] frameOffsets = new int[]{600,500,400,300,200,100,0,200,100,0,100,50,0,0,0,0,0};
	
	// Steps the animation; returns true once it has run past the last frame.
	// Types 101 and 102 hold on the last frame instead of finishing.
	public boolean advance() {
		frame++;
		// Clamping to the last index keeps frameOffsets[frame] in range for later draws.
		if(frame >= frameOffsets.length && (type==101 || type==102)) {
			frame = frameOffsets.length-1;
			return false;
		}
		return frame >= frameOffsets.length;
	}
	
	
	/**
	 * These constructors leave imageIndex at -1, so with no labels or icon only the backdrop is
	 * drawn.
	 */
	public ScorePopup(int type, String[] labels, int[] paintIndices) {
		super();
		this.type = type;
		this.labels = labels;
		this.paintIndices = paintIndices;
	}
	public ScorePopup(int type, String[] labels, int[] paintIndices, int value) {
		super();
		this.type = type;
		this.labels = labels;
		this.paintIndices = paintIndices;
        this.value = value;
	}
	public ScorePopup(int type, String[] labels, int[] paintIndices, BitmapSprite icon) {
		super();
		this.type = type;
		this.labels = labels;
		this.paintIndices = paintIndices;
		this.icon = icon;
	}

	public void draw(Canvas f,GameContext gc) {
		drawAt(f,gc, originX, originY);
	}
	public static int originX=0;
	public static int originY=0;
	public void drawAt(Canvas f, GameContext gc, int x,int matY) {
	    // For example, frame 0 lifts by scaleYPixels(600), frame 6 reaches 0, then the offsets
	    // 200,100,0 and 100,50,0 make two smaller bounces.
	    int y = matY-ScreenLayout.scaleYPixels(frameOffsets[frame]);
        gc.renderer.buttons[20].drawCenteredOffset(f, x, y);
		if(this.labels != null) {
			// paints is transient, so it is null after deserialization and is rebuilt here from
			// paintIndices, which must be valid indices into renderer.paints.
			if(this.paints == null) {
				paints = new Paint[paintIndices.length];
				for(int i=0;i<paints.length;i++) {
					paints[i] = gc.renderer.paints[this.paintIndices[i]];
				}
			}
			int x1;
		    if(this.icon != null) {
		        // Labels shift left and the icon shifts right so both fit on the backdrop
		        x1 = x-gc.renderer.buttons[20].getWidth()*20/128;
		        this.icon.drawCenteredOffset(f, x + gc.renderer.buttons[20].getWidth()*20/128,  y);
		    } else
		        x1 = x;
		    if(this.type == 6) {
		        // Type 6 draws the labels at 0.8 scale, a quarter line higher, and the value below
		        // them at the unshifted x.
		        gc.renderer.largeFontSet.drawMultilineCentered(f, x1, y - gc.renderer.largeFontSet.lineHeight/4, this.labels,  paints,.8f);
		        gc.renderer.fontSet.drawText(f, x, y+gc.renderer.largeFontSet.lineHeight*9/10-gc.renderer.largeFontSet.lineHeight/3, value+"");
		    } else
		        gc.renderer.largeFontSet.drawLinesCentered(f, x1, y, this.labels,  paints);
		} else if(this.icon != null) {
		    this.icon.drawCenteredOffset(f, x, y);
		} else if(imageIndex>=0){
			gc.renderer.buttons[imageIndex].drawCenteredOffset(f, x,  y);
		}
	}
	
}
