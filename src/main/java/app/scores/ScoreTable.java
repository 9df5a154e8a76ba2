// Per-level scores of one puzzle mode: the player's best and the world best, kept in the Database.
package app.scores;

import android.content.Context;

import storage.Database;

public class ScoreTable {
    /**
     * Sentinels kept in the same arrays as real scores. NONE marks no score or an unreadable
     * stored entry, OPENED marks a level unlocked without a score, and any value from 0 up is a
     * real score.
     */
    private static final int NONE = -1;
    private static final int OPENED = -2;

    private final Database database;
    private final String key;
    private final String maxKey;
    private final int limit;
    /**
     * Indexed by level and possibly shorter than limit. Missing levels read as NONE, and grow pads
     * an array only when a write needs a higher index.
     */
    private int[] scores;
    private int[] best;

    public ScoreTable(Context context, int type, int limit, Database database, String key, String maxKey, boolean flag) {
        this.database = database;
        this.key = key;
        this.maxKey = maxKey;
        this.limit = limit;
        // A missing key reads as the empty string, which parse turns into an empty array, so a
        // fresh store starts with no levels recorded.
        scores = parse(database.getString(key, ""));
        best = parse(database.getString(maxKey, ""));
    }

    /**
     * Splits on ';' and maps each piece to an int, with unreadable pieces becoming NONE:
     * "1200;;abc" gives [1200, -1, -1]. split drops trailing empty pieces, so "5;" gives just [5].
     */
    private static int[] parse(String text) {
        if (text == null || text.length() == 0) {
            return new int[0];
        }
        String[] parts = text.split(";");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                values[i] = NONE;
            }
        }
        return values;
    }

    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Returns the same array when it is already long enough, otherwise a copy padded with NONE:
     * [5] grown to 3 gives [5, -1, -1].
     */
    private static int[] grow(int[] values, int length) {
        if (values.length >= length) {
            return values;
        }
        int[] copy = new int[length];
        for (int i = 0; i < length; i++) {
            copy[i] = i < values.length ? values[i] : NONE;
        }
        return copy;
    }

    /**
     * Writes only the player's scores; world bests reach storage separately through
     * saveWorldBests.
     */
    private void save() {
        database.putString(key, join(scores));
    }

    /**
     * True only for a stored value of 0 or more, so NONE, OPENED and levels past the end of the
     * array all count as having no entry.
     */
    public boolean hasEntry(int level) {
        return level >= 0 && level < scores.length && scores[level] >= 0;
    }

    public int getScore(int level) {
        return hasEntry(level) ? scores[level] : NONE;
    }

    public int getBest(int level) {
        // Unlike getScore, this returns whatever is stored, sentinels included, and gives NONE
        // only for a level outside the array.
        return level >= 0 && level < best.length ? best[level] : NONE;
    }

    /**
     * Changes memory only, so the value is lost unless saveWorldBests runs afterwards. Levels
     * outside 0..limit-1 are ignored.
     */
    public void setWorldBest(int level, int worldBest) {
        if (level < 0 || level >= limit) {
            return;
        }
        best = grow(best, level + 1);
        best[level] = worldBest;
    }

    public void saveWorldBests() {
        database.putString(maxKey, join(best));
    }

    public int getRank(int level) {
        return hasEntry(level) ? 1 : 0;
    }

    public int size() {
        return scores.length;
    }

    /**
     * Adds only positive scores. A level scored 0 adds nothing here but still counts in
     * getAchievements, which counts every value of 0 or more.
     */
    public int getTotal() {
        int total = 0;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > 0) {
                total += scores[i];
            }
        }
        return total;
    }

    public int getAchievements() {
        int count = 0;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] >= 0) {
                count++;
            }
        }
        return count;
    }

    public boolean isCleared() {
        return getAchievements() > 0;
    }

    /**
     * A level is open when it is the first one, follows a scored level, has a score itself, or was
     * marked OPENED; anything outside 0..limit-1 is closed. With scores [300, -1] and limit above
     * 2, levels 0 and 1 are open and level 2 is closed.
     */
    public boolean isHighlighted(int level) {
        if (level < 0 || level >= limit) {
            return false;
        }
        return level == 0 || hasEntry(level - 1) || hasEntry(level)
                || (level < scores.length && scores[level] == OPENED);
    }

    /**
     * Returns false when first is the last level or is already open. Otherwise it marks first and
     * the next level OPENED, keeps a real score already on the next level, and stores the result.
     * first cannot hold a score at that point, since a scored level is already open, so
     * overwriting it loses nothing.
     */
    public boolean unlocksNext(int cleared, int first) {
        if (first + 1 >= limit || isHighlighted(first)) {
            return false;
        }
        scores = grow(scores, first + 2);
        scores[first] = OPENED;
        if (scores[first + 1] < 0) {
            scores[first + 1] = OPENED;
        }
        save();
        return true;
    }

    public String getSummary() {
        return String.valueOf(getTotal());
    }

    /**
     * Keeps the higher value, so an OPENED or NONE level takes any score from 0 up, while a lower
     * repeat is ignored. It stores even when nothing changed, and levels outside 0..limit-1 are
     * dropped.
     */
    public void addScore(int level, int score) {
        if (level < 0 || level >= limit) {
            return;
        }
        scores = grow(scores, level + 1);
        if (scores[level] < score) {
            scores[level] = score;
        }
        save();
    }
}
