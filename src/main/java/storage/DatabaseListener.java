// Play-time counter kept in the Database: runs between resume() and pause().
package storage;

public class DatabaseListener {
    private static final String KEY = "play_time_ms";
    private final Database database;
    /**
     * 0 means not running; otherwise it holds the wall-clock time of the last resume.
     */
    private long resumedAt = 0L;

    public DatabaseListener(Database database) {
        this.database = database;
    }

    public void resume() {
        resumedAt = System.currentTimeMillis();
    }

    /**
     * Adds the span since resume to the stored total and stops the run. A pause without a resume,
     * or a second pause, adds nothing.
     */
    public void pause() {
        if (resumedAt != 0L) {
            database.putLong(KEY, database.getLong(KEY) + System.currentTimeMillis() - resumedAt);
            resumedAt = 0L;
        }
    }

    /**
     * The stored total plus any open span, truncated to whole seconds: 61999 ms gives 61.
     */
    public int elapsedSeconds() {
        long total = database.getLong(KEY);
        if (resumedAt != 0L) {
            total += System.currentTimeMillis() - resumedAt;
        }
        return (int) (total / 1000L);
    }

    public void reset() {
        database.putLong(KEY, 0L);
        // While running, the span restarts from now, so time before the reset is not added back on
        // the next pause.
        if (resumedAt != 0L) {
            resumedAt = System.currentTimeMillis();
        }
    }
}
