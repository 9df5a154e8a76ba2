// Stand-in for the banner ad: reserves no space and shows nothing.
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

public class BannerAd {

    public interface Listener extends AdBase.Listener {
    }

    public BannerAd(Activity activity, Handler handler, boolean pro, boolean test, String adId, Object extra, Listener listener) {
    }

    public static void setEnabled(boolean enabled) {
    }

    public void attach(ViewGroup parent) {
    }

    public int bannerHeight(Context context) {
        return 0;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
