// One queued touch: position and MotionEvent action.
package app.game;

import java.io.Serializable;

/**
 * A plain value: the fields are final and public, the getters return them unchanged, and
 * Serializable lets queued events pass through standard Java object serialization.
 */
public class TouchEvent implements Serializable {
    public final float x;
    public final float y;
    public final int action;

    public TouchEvent(float x, float y, int action) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAction() {
        return action;
    }
}
