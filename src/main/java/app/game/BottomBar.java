/*
 * Picks a three-tile vertical stack of RGB565 bitmaps by a set number and draws it against the
 * bottom edge of the screen. load must run before draw, because draw reads the tiles and the
 * height that load computes. In fixed layout, load also builds flipped copies, and draw repeats
 * the stack in columns from the right edge leftwards, alternating two tile sets. Otherwise one
 * column is drawn at x zero.
 */
package app.game;

import android.graphics.Canvas;

import app.graphics.bitmap.BitmapSprite;
import com.alleto.mrbutton.GameContext;

public class BottomBar {

    /**
     * Pixel overlap between stacked tiles, taken off the middle and bottom positions and counted
     * twice in the coverage check.
     */
    int gap =0;

    /**
     * Drops every tile reference, so load must run again before the next draw.
     */
    public void release() {
        leftTile = null;
        midTile = null;
        rightTile =  null;
        midTileAlt =  null;
        leftTileAlt =  null;
        leftTileBack =  null;
        midTileBack = null;
        rightTileAlt =  null;
        System.gc();
    }
    public void draw(Canvas canvas)
    {
        // Example: height 600 with gap 0 on an 800-high screen gives 600 < 800, so the canvas is
        // first filled with the colour from rightTile.getPixelTop.
        if (height-gap*2<ScreenLayout.rawHeight) // tiles don't cover the screen height, fill the background
            canvas.drawColor(rightTile.getPixelTop());

       if (GameContext.fixedLayout) {
           // The first column sits flush with the right edge, and each loop pass moves one
           // rightTile width left until startX is zero or less. With width 1080 and tiles 400
           // wide, columns start at 680, 280 and -120, the last one partly off screen.
           int startX = ScreenLayout.rawWidth - rightTile.getWidth();
           boolean forward = true;
           // rightTile is the top of the stack, midTile the middle and leftTile the bottom; every
           // column is positioned from these three heights.
           rightTile.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - rightTile.getHeight());
           // The middle tile moves up by gap and the bottom tile by twice gap, so the stack
           // overlaps by that much.
           midTile.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - gap);
           leftTile.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - gap * 2);
           // columns towards the left edge alternate between mirrored and plain tiles
           while (startX > 0) {
               startX -= rightTile.getWidth();
               // Columns alternate, starting with the flipped set built in load, then the plain
               // top tile with the alternates.
               if (forward) {
                   leftTileBack.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - rightTile.getHeight());
                   midTileBack.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - gap);
                   rightTileAlt.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - gap * 2);

               } else {
                   rightTile.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - rightTile.getHeight());
                   midTileAlt.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - gap);
                   leftTileAlt.drawWithMirrorPaint(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - gap * 2);

               }
               forward = !forward;
           }
       } else {
           int startX = 0;

           rightTile.drawAt(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - rightTile.getHeight());
           midTile.drawAt(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - midTile.getHeight() - gap);
           leftTile.drawAt(canvas, startX, ScreenLayout.rawHeight - leftTile.getHeight() - gap * 2);
       }
    }
    private BitmapSprite leftTile;
    private BitmapSprite midTile;
    private BitmapSprite rightTile;

    /**
     * Set only in fixed layout; midTileAlt is midTile itself for sets 0, 2, 4 and 5.
     */
    private BitmapSprite midTileAlt;
    private BitmapSprite leftTileAlt;

    /**
     * Flipped copies from load: rightTileAlt of leftTileAlt, leftTileBack of rightTile,
     * midTileBack of midTileAlt.
     */
    private BitmapSprite rightTileAlt;
    private BitmapSprite leftTileBack;
    private BitmapSprite midTileBack;
    /**
     * Sum of the three primary tile heights, set at the end of load.
     */
    private int height;

    /**
     * Only nr 0 to 5 assign tiles; any other value keeps whatever the fields held from an earlier
     * load.
     */
    public void load(int nr, GameContext game) {
        int width = ScreenLayout.rawWidth;
        // Any width other than the four listed sets gap to zero; those four keep the current
        // value.
        if (width!=1080&&width!=720&&width!=320&&width!=240)   gap = 0;
        System.gc();
        if (nr==4) {
             leftTile = ScreenLayout.loadBitmapRgb565(29, game.activity);
             midTile = ScreenLayout.loadBitmapRgb565(28, game.activity);
             rightTile = ScreenLayout.loadBitmapRgb565(27, game.activity);
             if (GameContext.fixedLayout) {
                 leftTileAlt = ScreenLayout.loadBitmapRgb565(41, game.activity);
                  midTileAlt = midTile;
             }
        }
        if (nr==5) {
            leftTile = ScreenLayout.loadBitmapRgb565(31, game.activity);
            midTile = ScreenLayout.loadBitmapRgb565(28, game.activity);
            rightTile = ScreenLayout.loadBitmapRgb565(27, game.activity);
            if (GameContext.fixedLayout) {
                leftTileAlt = ScreenLayout.loadBitmapRgb565(41, game.activity);
                midTileAlt = midTile;
            }
        }
        if (nr==3) {
            leftTile = ScreenLayout.loadBitmapRgb565(20, game.activity);
            midTile = ScreenLayout.loadBitmapRgb565(19, game.activity);
            rightTile = ScreenLayout.loadBitmapRgb565(18, game.activity);
            if (GameContext.fixedLayout) {
                leftTileAlt = ScreenLayout.loadBitmapRgb565(40, game.activity);
                midTileAlt = ScreenLayout.loadBitmapRgb565(39, game.activity);
            }
        }
        if (nr==0) {
            leftTile = ScreenLayout.loadBitmapRgb565(13, game.activity);
            midTile = ScreenLayout.loadBitmapRgb565(10, game.activity);
            rightTile = ScreenLayout.loadBitmapRgb565(3, game.activity);
            if (GameContext.fixedLayout) {
                leftTileAlt = ScreenLayout.loadBitmapRgb565(37, game.activity);
                midTileAlt = midTile;
            }
        }
        if (nr==1) {
            leftTile = ScreenLayout.loadBitmapRgb565(12, game.activity);
            midTile = ScreenLayout.loadBitmapRgb565(9, game.activity);
            rightTile = ScreenLayout.loadBitmapRgb565(2, game.activity);
            if (GameContext.fixedLayout) {
                leftTileAlt = ScreenLayout.loadBitmapRgb565(36, game.activity);
                midTileAlt = ScreenLayout.loadBitmapRgb565(35, game.activity);
            }
        }
        if (nr==2) {
            leftTile = ScreenLayout.loadBitmapRgb565(14, game.activity);
            midTile = ScreenLayout.loadBitmapRgb565(11, game.activity);
            rightTile = ScreenLayout.loadBitmapRgb565(4, game.activity);
            if (GameContext.fixedLayout) {
                leftTileAlt = ScreenLayout.loadBitmapRgb565(38, game.activity);
                midTileAlt = midTile;
            }
        }
        // Built after the selection so the copies come from the chosen set.
        if (GameContext.fixedLayout) {
            rightTileAlt = BitmapSprite.flipHorizontalCopy(leftTileAlt);
            leftTileBack = BitmapSprite.flipHorizontalCopy(rightTile);
            midTileBack = BitmapSprite.flipHorizontalCopy(midTileAlt);

        }
        System.gc();
        height = leftTile.getHeight() + midTile.getHeight() + rightTile.getHeight();
    }
}
