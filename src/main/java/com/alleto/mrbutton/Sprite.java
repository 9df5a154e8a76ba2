/*
 * Models an animated board piece whose position is stored in layout units and turned into pixels
 * by ScreenLayout when drawn. Each call to moveToward or moveTowardFast steps it toward its target
 * and also advances the blink, flash, arm, head and hop counters. Counters count down, and a
 * negative value means idle. draw picks frames from renderer.frameGrid: the row given by index for
 * the body, row 13 for head and flash overlays, and row 7+eatFrames for the eat overlay.
 * resolveTouches turns three or more touches into an eat animation whose length cycles through the
 * shared static idleSequence.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;

import app.game.ScreenLayout;
import app.graphics.bitmap.BitmapFont;
import util.RandomUtil;

import java.io.Serializable;

public class Sprite implements Serializable {

    public static int instanceCount = 0;

    /**
     * Shared by every instance, so successive eat animations across all sprites walk idleSequence
     * in turn.
     */
    public static int sequenceIndex = 0;

    private static final int[] blinkFrames = {
            0, 0,
            2, 2, 2, 2, 2, 2,
            0, 0, 0, 0
    };

    /**
     * Column indices into frameGrid row 13. Because headFrame counts down, the sequence plays from
     * the last entry to the first.
     */
    private static final int[] headFrames = {
            0, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0
    };

    /**
     * Indexed by armFrame together with armOffsetY; both arrays hold 15 entries.
     */
    private static final int[] armFrames = {
            4, 4, 4, 4, 4, 4,
            0, 0, 0,
            3, 3, 3, 3, 3, 3
    };

    private static final float[] armOffsetY = {
            -0.004F, -0.012F, -0.024F, -0.036000002F, -0.044000003F, -0.048F, -0.048F,
            -0.048F, -0.048F, -0.048F, -0.044000003F, -0.036000002F, -0.024F, -0.012F, -0.004F
    };

    /**
     * Horizontal shift per hop step, in tile widths. hopFrame counts down from 8 to 0.
     */
    private static final float[] jumpOffsets = {
            0.0F, -0.024F, -0.048F, -0.024F, 0.0F, 0.024F, 0.048F, 0.024F, 0.0F
    };

    /**
     * Indexed by the sprite's index, so any sprite showing a head or flash overlay needs an index
     * from 0 to 7.
     */
    private static final float[] stepOffsetX = {
            -0.250f, -0.250f, -0.250f, -0.250f, -0.15f, -0.150f, -0.250f, -0.010f
    };

    private static final float[] stepOffsetY = {
            -0.250f, -0.250f, -0.250f, -0.250f, -0.250f, -0.250f, -0.250f, -0.250f
    };

    public static final int[] shakeOffsets = {
            0, -5, -10, -5, 0, 5, 10, 5, 0, -5, -10, -5, 0
    };

    public static int[] idleSequence = new int[] {1,2,3,4,5};

    private int blinkFrame;



    /**
     * Layout units moved per axis per moveToward call: 136, or 204 for moveTowardFast.
     */
    private int speedX = 8*17;
    private int speedY = 8*17;


    private int fastSpeedX = 12*17;
    private int fastSpeedY = 12*17;


    int eatFrames = 0;

    private int flashFrame;

    private int headFrame;

    private int armFrame;

    public int index;

    /**
     * Set to -1 when no hop is playing; startHop sets it to 8.
     */
    private int hopFrame = -1;


    private int targetX;

    private int targetY;

    private boolean idleEnabled = true;

    public int touchCount = 0;

    public boolean excited = false;

    public boolean blinking;

    int posX;

    int posY;

    public boolean dirty = false;

    public int comboCount = 0;

    public int bonusCount = 0;

    public Sprite(int x, int y, int index) {
        this.posX = x;
        this.posY = y;
        this.index = index;
        flashFrame = 0;

        instanceCount++;
    }


    /**
     * Runs once per move call, even when the sprite is already at its target.
     */
    private void advanceAnimation() {

        if (hopFrame>=0) {

            hopFrame--;
        }

        if (blinking) {

            blinkFrame++;

            if (blinkFrame >= blinkFrames.length) {
                blinkFrame = 0;
            }
        }

        // The flash climbs from 0 to 10, then drops to -1. From -1 it restarts with a 1-in-20
        // chance per call.
        if (excited) {

            if (flashFrame < headFrames.length - 1) {
                if (flashFrame >= 0 || RandomUtil.nextInt(20) == 0) {
                    flashFrame++;
                }
            } else {
                flashFrame = -1;
            }

        }

        // An arm gesture starts, with a 1-in-200 chance, only when neither gesture is playing and
        // the sprite is neither excited nor blinking. Otherwise the counter keeps falling below
        // zero.
        if (armFrame >= 0 || headFrame >= 0 || excited || blinking) {
            armFrame--;
        } else {

            if (RandomUtil.nextInt(200) == 0 && idleEnabled) {
                armFrame = armFrames.length-1;
            }
        }

        // A head gesture starts from 10, with a 1-in-100 chance, only when no arm or head gesture
        // is playing and the sprite is not blinking.
        if (armFrame >= 0 || headFrame >= 0 || blinking) {
            headFrame--;
        } else {
            if (RandomUtil.nextInt(100) == 0) {
                headFrame = headFrames.length-1;
            }
        }

    }



    /**
     * Steps each axis by speedX or speedY toward the target, then snaps to it once within one
     * step. For example, from x=0 to a target of 300: 136, then 272, which is within 136 of the
     * target and so snaps to 300. Returns false once nothing moved.
     */
    public boolean moveToward() {

        int oldX = posX;
        int oldY = posY;

        int vx = 0;
        int vy = 0;

        if (posX > targetX) {
            vx = -1;
        } else if (posX < targetX) {
            vx = 1;
        }


        if (posY > targetY) {
            vy = -1;
        } else if (posY < targetY) {
            vy = 1;
        }


        posX += vx * speedX;
        posY += vy * speedY;

        if (Math.abs(posX - targetX) < speedX) {
            posX = targetX;
        }
        if (Math.abs(posY - targetY) < speedY) {
            posY = targetY;
        }


        advanceAnimation();

        return (posX != oldX) || (posY != oldY);
    }

    /**
     * Same as moveToward with the 204 step: from 0 to a target of 300 it goes to 204, is within
     * one step, and reaches 300 in a single call.
     */
    public boolean moveTowardFast() {

        int oldX = posX;
        int oldY = posY;

        int vx = 0;
        int vy = 0;

        if (posX > targetX) {
            vx = -1;
        } else if (posX < targetX) {
            vx = 1;
        }


        if (posY > targetY) {
            vy = -1;
        } else if (posY < targetY) {
            vy = 1;
        }


        posX += vx * fastSpeedX;
        posY += vy * fastSpeedY;

        if (Math.abs(posX - targetX) < fastSpeedX) {
            posX = targetX;
        }
        if (Math.abs(posY - targetY) < fastSpeedY) {
            posY = targetY;
        }


        advanceAnimation();


        return (posX != oldX) || (posY != oldY);
    }

    public void draw(Canvas out,GameContext context,BitmapFont font) {

        float x = ScreenLayout.scaleXPixels(posX);
        int y;

        // The hop shakes the sprite sideways: the offsets shift x, not y.
        if (hopFrame>=0) {
            x+=jumpOffsets[hopFrame]*context.level.tileWidth;
        }

        // A blink frame replaces the whole body only while no arm or head gesture is playing.
        if (blinking && headFrame<0 && armFrame<0) {
            context.renderer.frameGrid[index][blinkFrames[blinkFrame]].drawCenteredOffset(out, x, ScreenLayout.scaleYPixels(posY));
            y = 0;
        } else {

            if (excited) {
                context.renderer.frameGrid[index][1].drawCenteredOffset(out, x, ScreenLayout.scaleYPixels(posY));
                // One frame in five adds a copy scaled 1.02×, which makes the excited body jitter.
                if (RandomUtil.nextInt(5)==0) {
                    context.renderer.frameGrid[index][1].drawRotatedScaled(out, x, ScreenLayout.scaleYPixels(posY),0,1.02f);
                }
            }
            // The arm frame or frame 0 is drawn over the excited frame. y keeps the arm lift so
            // the eat overlay follows it.
            if (armFrame >= 0) {
                y = (int) (armOffsetY[armFrame]*context.level.tileHeight);
                context.renderer.frameGrid[index][armFrames[armFrame]].drawCenteredOffset(out, x, ScreenLayout.scaleYPixels(posY) + y);
            } else {
                context.renderer.frameGrid[index][0].drawCenteredOffset(out, x, ScreenLayout.scaleYPixels(posY));
                y = 0;
            }

            if (headFrame >= 0) {
                context.renderer.frameGrid[13][headFrames[headFrame]].drawCenteredOffset(out, x + stepOffsetX[index] * context.level.tileWidth, ScreenLayout.scaleYPixels(posY) + stepOffsetY[index] * context.level.tileHeight);
            }
        }

        // overlay frame for the current eat animation step
        if (eatFrames>0) {
            // Uses the unhopped x, so the overlay stays still while the body hops.
            context.renderer.frameGrid[7+eatFrames][0].drawCenteredOffset(out, ScreenLayout.scaleXPixels(posX),ScreenLayout.scaleYPixels(posY)+y);
        }

        if (excited) {
            if (flashFrame >= 0) {
                // The flash is mirrored from the head overlay: its offsets are subtracted instead
                // of added.
                context.renderer.frameGrid[13][headFrames[flashFrame]].drawCenteredOffset(out, x - stepOffsetX[index]*context.level.tileWidth, ScreenLayout.scaleYPixels(posY) - stepOffsetY[index]*context.level.tileHeight);
            }
        }



    }

    /**
     * Here x and y are pixels. The head offset is scaled by the body frame's own size instead of
     * the level's tile size.
     */
    public void drawAt(Canvas out,GameContext context,float x,float y) {

        context.renderer.frameGrid[index][0].drawCenteredOffset(out, x, y);
        if (headFrame>=0) {

            context.renderer.frameGrid[13][headFrames[headFrame]].drawCenteredOffset(out, x + stepOffsetX[index]*context.renderer.frameGrid[index][0].getWidth(), y + stepOffsetY[index]*context.renderer.frameGrid[index][0].getHeight());
        }
    }

    public void setTarget(int x,int y) {
        targetX = x;
        targetY = y;
    }

    public void setIdleEnabled(boolean enabled) {
        idleEnabled = enabled;
    }

    public void startHop() {
        hopFrame = jumpOffsets.length-1;
    }

    /**
     * Three or more touches while no eat animation is running reset the combo and bonus and start
     * an eat animation with the next idleSequence value. For example, sequenceIndex 4 gives
     * eatFrames 5 and wraps the index to 0. The count is cleared either way.
     */
    public void resolveTouches() {

        if (touchCount>=3 && eatFrames==0) {

            comboCount = 0;
            bonusCount = 0;

            eatFrames = idleSequence[sequenceIndex];
            sequenceIndex++;

            if (sequenceIndex>=idleSequence.length) {
                sequenceIndex = 0;
            }
        }

        touchCount = 0;
    }

    /**
     * Equals 1 when there is no combo or bonus, so the result is always at least 1 for
     * non-negative counts.
     */
    public int getCombo() {
        return 1+comboCount+bonusCount;
    }
}
