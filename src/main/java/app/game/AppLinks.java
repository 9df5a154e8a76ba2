/*
 * Builds market-scheme store links, names the store, and holds the static unlocked flag.
 */
package app.game;

import android.content.Context;

public class AppLinks {


    protected static boolean initialized = true;


    public AppLinks() {

    }

    public static String proMarketUrl() {
            return "market://details?id=com.alleto.mrbuttonpro";

    }

    public static String publisherSearchUrl() {
        return "market://search?q=pub:Sample Studio";
    }

    public static String marketUrlFor(String packageName) {
        return "market://details?id=" + packageName;
    }

    static String storeName() {
        return "GOOGLE";
    }

    public static boolean unlocked = false;

    /**
     * Debug forces unlocked on; otherwise the stored preference is read, false when absent, and
     * the result is both assigned to the static field and returned.
     */
    public static boolean checkUnlocked(boolean debug, Context context) {
        if (debug) {
            return unlocked = true;
        }else
            return unlocked = context.getSharedPreferences("alleto_codes", 0).getBoolean("klucz", false);
    }


}
