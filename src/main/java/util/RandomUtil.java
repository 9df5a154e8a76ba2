// Shared random numbers and small device helpers: visit counter, ringer check, share, policy page, version.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.util.Random;

import app.game.AppLinks;
import storage.Database;

public class RandomUtil {
    /**
     * One generator shared by every caller in the process.
     */
    private static final Random random = new Random();

    /**
     * Uniform over 0..n-1; n must be positive, or Random throws IllegalArgumentException.
     * nextIndex behaves the same way.
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    public static int nextIndex(int n) {
        return random.nextInt(n);
    }

    public static int countVisits(Context context) {
        Database database = Database.open(context);
        // Increments before reading, so the first visit returns 1; the count persists in the
        // Database across launches.
        database.increment("visits");
        return database.getCount("visits");
    }

    public static boolean supportsSound(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True only in normal ringer mode; silent and vibrate both give false.
        return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares, as plain text, the store link built for this app's own package, through a
        // chooser with no title.
        intent.putExtra(Intent.EXTRA_TEXT, AppLinks.marketUrlFor(activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppLinks.marketUrlFor(context.getPackageName())));
        context.startActivity(intent);
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure here, such as the package not being found, yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
