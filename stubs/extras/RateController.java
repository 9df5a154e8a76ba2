// Stand-in for the store rating prompt: never shows anything.
package extras;

import android.app.Activity;
import android.os.Handler;

public class RateController {

    public interface Listener {
        void onRateClosed();
    }

    public RateController(Activity activity, Handler handler, int width, Listener listener) {
    }

    public void dispose() {
    }
}
