// Tunable settings: a value stored in the Database under the key, else the default the caller gives.
package storage;

public class Preferences {
    private final Database database;

    public Preferences(String name, Database database, int launches, boolean remote) {
        this.database = database;
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = database.get(key);
        // Checks the type of the raw stored value, so a missing key or a key of another type
        // yields def instead of throwing.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String key, int def) {
        Object value = database.get(key);
        // Any stored number converts: a float 2.7 gives 2, and a long 4294967297 narrows to 1.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String key, long def) {
        Object value = database.get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public String getString(String key, String def) {
        Object value = database.get(key);
        return value instanceof String ? (String) value : def;
    }
}
