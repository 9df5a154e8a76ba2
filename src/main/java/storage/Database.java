// The game's key-value store, kept in SharedPreferences.
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Database {
    /**
     * One shared instance, created lazily by open and dropped by init.
     */
    private static Database instance;
    private final SharedPreferences store;

    private Database(Context context) {
        // Opened once in private mode; every accessor reads and writes it directly, with no cache
        // of its own.
        store = context.getSharedPreferences("mrbutton_data", Context.MODE_PRIVATE);
    }

    public static void init() {
        instance = null;
    }

    public static Database open(Context context) {
        if (instance == null) {
            // Built from the application context, so the shared instance does not keep the first
            // caller's activity alive; contexts passed to later calls are ignored.
            instance = new Database(context.getApplicationContext());
        }
        return instance;
    }

    Object get(String key) {
        // Returns the raw stored object, or null when the key is absent; Preferences checks its
        // type to choose between the stored value and the default.
        return store.getAll().get(key);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        // Throws ClassCastException if the key holds another type, as SharedPreferences getters
        // do; Preferences avoids this by reading through get.
        return store.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory store at once and writes to disk in the background, so a
        // read right after sees the new value.
        store.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return store.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        store.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return store.getLong(key, def);
    }

    public void putLong(String key, long value) {
        store.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return store.getString(key, def);
    }

    public void putString(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    public void increment(String key) {
        // Two separate steps, not atomic across threads. A missing key counts from 0, so the first
        // call stores 1.
        putInt(key, getInt(key) + 1);
    }

    public int getCount(String key) {
        return getInt(key);
    }

    public void recordTime(String key, long time) {
        putLong(key, time);
    }

    public String getName() {
        return getString("player_name", "");
    }

    public void saveName(String name, int maxLength) {
        // Cuts the name to maxLength characters: with 8, "ABCDEFGHIJ" is stored as "ABCDEFGH".
        if (name.length() > maxLength) {
            name = name.substring(0, maxLength);
        }
        putString("player_name", name);
    }
}
