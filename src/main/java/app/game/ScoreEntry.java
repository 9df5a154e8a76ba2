// One row of app.game.ScoreTable: a player name (never null) and a score.
package app.game;

public class ScoreEntry {
    /**
     * Empty by default, and the two-argument constructor also turns a null name into empty, so
     * both constructors start with a usable string.
     */
    public String name = "";
    public int score;

    public ScoreEntry() {
    }

    public ScoreEntry(String name, int score) {
        this.name = name != null ? name : "";
        this.score = score;
    }
}
