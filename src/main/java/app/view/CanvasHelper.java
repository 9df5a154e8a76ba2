// Locks the canvas of a SurfaceView for one frame.
package app.view;

import android.graphics.Canvas;
import android.view.SurfaceView;

public class CanvasHelper {
    public Canvas canvas;
    private final SurfaceView view;

    public CanvasHelper(SurfaceView view) {
        this.view = view;
    }

    /**
     * Leaves canvas null when the holder has no surface or throws, so check canvas before drawing
     * each frame.
     */
    public void lockCanvas() {
        try {
            canvas = view.getHolder().lockCanvas();
        } catch (Exception e) {
            canvas = null;
        }
    }
}
