// Stand-in for the interstitial ad: never shown.
package ads;

import android.app.Activity;
import android.os.Handler;

import storage.Database;

public class InterstitialAd {

    public InterstitialAd(Activity activity, Database database, Handler handler, BannerAd banner) {
    }

    public boolean tryShow(long lastShownMs, int probability) {
        return false;
    }

    public void dismiss() {
    }

    public void release() {
    }
}
