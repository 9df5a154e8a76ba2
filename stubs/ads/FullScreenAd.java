// Stand-in for the full-screen ad: never ready, never shown.
package ads;

import android.app.Activity;
import android.os.Handler;

public class FullScreenAd {

    public FullScreenAd(Activity activity, Handler handler, boolean pro, boolean test, String adId,
                        long loadTimeoutMs, long gapMs, long firstDelayMs, AdBase.Listener listener) {
    }

    public boolean showIfReady(boolean soundOn, boolean muteInAds) {
        return false;
    }

    public void stop() {
    }

    public void onHostStop() {
    }
}
