// Base activity of the game: handler, ad slots and the start of the game view (the view draws its own splash, so the visibility calls have nothing to switch).
package host;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import ads.BannerAd;
import ads.FullScreenAd;
import navigation.Navigator;
import session.Callback;

/**
 * Holds the handler, ad objects, navigator and pending callback as public fields for other classes
 * to reach. onCreate goes straight on to onGameReady.
 */
public class HostActivity extends Activity {
    public Handler handler;
    public BannerAd bannerAd;
    public FullScreenAd fullScreenAd;
    public Navigator navigator = new Navigator();
    public Callback pendingCallback = null;
    /**
     * Read only in onCreate, so configure has to run before super.onCreate for the RGBA choice to
     * apply.
     */
    private boolean rgbaSurface = false;

    /**
     * Only the third flag is kept.
     */
    public void configure(boolean first, boolean second, boolean rgba) {
        rgbaSurface = rgba;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Passes mode 1 for an RGBA surface and 0 otherwise, with -1 for width and height.
        // onGameReady is empty here, so a subclass override does the work.
        onGameReady(rgbaSurface ? 1 : 0, -1, -1);
    }

    public void onGameReady(int mode, int width, int height) {
    }

    public void setSplashVisible(boolean visible) {
    }

    public void setGameVisible(boolean visible) {
    }

    /**
     * startRendering is empty here as well, so calling it does nothing unless a subclass overrides
     * it.
     */
    public void startRendering() {
    }
}
