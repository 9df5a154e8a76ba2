/*
 * Draws a layered background. The bitmaps load on the first draw call: a vertical stack of top,
 * middle and bottom tiles is shifted up by offset. With a fixed layout, edge columns repeat across
 * the long side, alternating mirrored and plain. advance steps through PATTERN_SEQUENCE to pick an
 * overlay from the caller's paletteSprites and moves a sprite. drawTiles fills the screen with
 * alternating plain and vertically flipped rows. release drops the bitmaps, so the next draw loads
 * them again.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.ScreenLayout;
import app.graphics.bitmap.BitmapSprite;
import util.RandomUtil;

public class ScrollingBackground {
	
	/**
	 * Each entry indexes paletteSprites for the overlay, and -1 draws none.
	 */
	public static final int PATTERN_SEQUENCE[]={-1, -1, -1, -1, -1, -1, -1, -1, -1,//9
		3, 3, 4, 4, 10, 10, 4, 4, 3, 3,//10
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,//16
		3, 3, 4, 4, 10, 10, 4, 4, 3, 3,//10	
		-1, -1
	};
	
	private BitmapSprite topTile;
	private BitmapSprite midTile;
	private BitmapSprite bottomTile;
	
	private BitmapSprite leftEdge;
	private BitmapSprite midEdge;
	private BitmapSprite rightEdge;

	private BitmapSprite flipped;

	private int tileWidth;
	private int totalHeight;

	private BitmapSprite mirroredTop;
	private BitmapSprite mirroredFlipped;
	
	private void loadSprites(GameContext host){

		// The bottom bar's bitmaps are released and a GC requested before the tiles load, to
		// free memory for them.
		if (host.renderer != null) {
			if (host.renderer.bottomBar != null) {
				host.renderer.bottomBar.release();
			}
		}
		System.gc();
		
		topTile = ScreenLayout.loadBitmapRgb565(7, host.activity);
		midTile = ScreenLayout.loadBitmapRgb565(1, host.activity);
		bottomTile = ScreenLayout.loadBitmapRgb565(8, host.activity);

		if(GameContext.fixedLayout){
			leftEdge = ScreenLayout.loadBitmapRgb565(32, host.activity);
			midEdge = ScreenLayout.loadBitmapRgb565(33, host.activity);
			rightEdge = ScreenLayout.loadBitmapRgb565(34, host.activity);
		}
		
		// One tile width is the step between repeated columns.
		tileWidth = topTile.getWidth();
		
		totalHeight = topTile.getHeight() + midTile.getHeight() + bottomTile.getHeight();

		// On wide screens the stack moves up by a tenth of its height. A fixed layout overrides
		// this so the stack ends at screenDp: totalHeight 1200 and screenDp 1000 give offset 200,
		// drawing from -200 to 1000.
		if(ScreenLayout.wide)
			offset=totalHeight/10;
		
		// The flipped copy is used for every second row in drawTiles.
		flipped = BitmapSprite.flipVerticalCopy(topTile);
		if(GameContext.fixedLayout){
			offset=totalHeight-ScreenLayout.screenDp;
			mirroredTop = BitmapSprite.flipHorizontalCopy(topTile);
			mirroredFlipped = BitmapSprite.flipHorizontalCopy(flipped);
		}
	}

	int offset=0;
	private int patternIndex=1;
	private Sprite sprite;
	public ScrollingBackground(){
		sprite=new Sprite(100, 100, 7);
		sprite.setIdleEnabled(false);
	}
	/**
	 * Index 0 is a wait state: it stays there until a 1-in-150 chance hits, then steps once per
	 * call to the end and wraps back to 0. Starting at 1 runs the first pass at once.
	 */
	public void advance(){
		if(patternIndex!=0 || RandomUtil.nextInt(150)==0)
			patternIndex++;
		if(patternIndex>=PATTERN_SEQUENCE.length)
			patternIndex=0;
		sprite.moveToward();
	}

	/**
	 * Clearing topTile makes the next draw or drawTiles call reload every bitmap.
	 */
	public void release(){
		topTile=null;
		midTile=null;
		bottomTile=null;
		leftEdge=null;
		midEdge=null;
		rightEdge=null;
		flipped=null;
		mirroredTop=null;
		mirroredFlipped=null;
		System.gc();
	}
	
	public void draw(Canvas canvas, boolean inPlay, BitmapSprite[] paletteSprites, GameContext host){
		if(topTile==null)
			loadSprites(host);
		
		int totalHeightLessOffset=totalHeight-offset;
		// When the stack ends above the screen bottom, the canvas is first filled with the bottom
		// tile's lowest pixel colour, so the uncovered strip matches.
		if(totalHeightLessOffset<ScreenLayout.rawHeight){
			canvas.drawColor(bottomTile.getPixelBottom());
		}
		topTile.drawWithMirrorPaint(canvas, 0, -offset);
		midTile.drawWithMirrorPaint(canvas, 0, topTile.getHeight()-offset);
		bottomTile.drawWithMirrorPaint(canvas, 0, topTile.getHeight() + midTile.getHeight() - offset);
		
		if(GameContext.fixedLayout){
			
			int gap=tileWidth;
			boolean mirror=true;
			// Edge columns alternate between flipped and plain from tileWidth up to longSide.
			while(gap<ScreenLayout.longSide){
				if(mirror){
					leftEdge.drawFlipX(canvas, gap, -offset);
					midEdge.drawFlipX(canvas, gap, -offset + leftEdge.getHeight());
					rightEdge.drawFlipX(canvas, gap, -offset + leftEdge.getHeight() + midEdge.getHeight());
				}
				else{
					leftEdge.drawWithMirrorPaint(canvas, gap, -offset);
					midEdge.drawWithMirrorPaint(canvas, gap, -offset + leftEdge.getHeight());
					rightEdge.drawWithMirrorPaint(canvas, gap, -offset + leftEdge.getHeight() + midEdge.getHeight());
				}	
				// Columns advance by the edge bitmap's width, not by tileWidth.
				gap+=leftEdge.getWidth();
				mirror=!mirror;
			}		
		}
		
		if(PATTERN_SEQUENCE[patternIndex]>=0)
			paletteSprites[PATTERN_SEQUENCE[patternIndex]].drawAt(canvas, 0, topTile.getHeight() -offset);

		if(inPlay){
			if(GameContext.fixedLayout){
				paletteSprites[13].drawCenteredOffset(canvas, computeCenter(), ScreenLayout.rawHeight/3);
			}
			else {

				// A top margin of a sixty-fourth of the width, for example 16 for 1080, plus an
				// eighth of the sprite's height on large screens.
				int margin1 = ScreenLayout.rawWidth / 64;
				if (host.isLargeScreen()) {
					margin1 += paletteSprites[13].getHeight()/8;
				}
				paletteSprites[13].drawHCentered(canvas, ScreenLayout.rawWidth / 2, margin1);
			}
		}
		//draw mr b
		sprite.drawAt(canvas, host, 0.86f*tileWidth, 0.36f*totalHeight - offset);
	}

	public void drawTiles(Canvas canvas, GameContext host){
		if(topTile == null)
			loadSprites(host);

		// The do-while draws at least one row. Rows alternate plain and flipped so neighbouring
		// edges mirror. Tile height 500, offset 0 and rawHeight 1200 give rows at 0, 500 and 1000:
		// plain, flipped, plain.
		int y=-offset; int flip=0;
		do{
			if(flip%2==0){
				topTile.drawWithMirrorPaint(canvas, 0, y);
				if(GameContext.fixedLayout) {
					int gap = tileWidth;
					boolean mirror = true;
					while (gap < ScreenLayout.longSide) {
						if (mirror) {
							mirroredTop.drawWithMirrorPaint(canvas, gap, y);
						} else {
							topTile.drawWithMirrorPaint(canvas, gap, y);
						}
						gap += tileWidth;
						mirror = !mirror;
					}
				}
			}
			else{
				flipped.drawWithMirrorPaint(canvas, 0, y);
				if(GameContext.fixedLayout) {
					int gap = tileWidth;
					boolean mirror = true;
					while (gap < ScreenLayout.longSide) {
						if (mirror) {
							mirroredFlipped.drawWithMirrorPaint(canvas, gap, y);
						} else {
							flipped.drawWithMirrorPaint(canvas, gap, y);
						}
						gap += tileWidth;
						mirror = !mirror;
					}
				}
			}
			flip++;
			y+=topTile.getHeight();

		} while (y<ScreenLayout.rawHeight);
	}
	
	/**
	 * Each quarter is truncated on its own: buttonWidth 202 subtracts 50 + 50 = 100, not 101.
	 */
	public int computeLeft(int buttonWidth){
		// For example, rawWidth 1080 and buttonWidth 200 give 880 - 50 - 50 = 780.
		int midSpace = ScreenLayout.rawWidth - buttonWidth;
		int leftPad = buttonWidth / 4;
		int rightPad = buttonWidth / 4;
		return midSpace - leftPad - rightPad;
	}
	
	public int computeCenter(){
		// Midpoint between the left tile column and longSide; tileWidth 100 and longSide 900 give
		// 100 + 400 = 500.
		int leftPad = tileWidth;
		int gridWidth = ScreenLayout.longSide - leftPad;
		return tileWidth + gridWidth/2;
	}
	
	public int computeRight(int buttonWidth){

		// For example, longSide 900 and buttonWidth 200 give 900 - 100 - 50 = 750.
		return ScreenLayout.longSide - buttonWidth/2 - buttonWidth / 4;
	}

}
