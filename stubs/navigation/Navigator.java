// Stand-in for the sign-in and page-link helper: only the find-us link does something.
package navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.game.AppLinks;

public class Navigator {

    public static void openTarget(final Activity activity, Handler handler) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.publisherSearchUrl())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    public void reportLayoutError() {
    }

    public void exitToMenu() {
    }
}
