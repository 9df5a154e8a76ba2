/*
 * Drives the game under Robolectric through AndroidHost, reaching the level list by taps from the
 * main menu, then swiping tiles on boards and checking scores, locked and unlocked levels and the
 * result screen's buttons. menu() launches the app and accepts the privacy dialog. toList() then
 * taps through the mode picker and the tutorial. swipe() waits for the board's tiles to come to
 * rest and turns tile coordinates into pixels through x and y. play() swaps in a board of chosen
 * tiles on the game thread. Each step first waits on a named condition, so no tap is sent before
 * its screen exists.
 */
package com.alleto.mrbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.LevelLoader;
import app.game.PathWalker;
import app.game.ScreenLayout;
import app.scores.ScoreTable;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import storage.Database;

/** The level list, a puzzle level and the level result, on the phone screen (320x470). */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    /**
     * JUnit builds a new LevelsTest, and so a new AndroidHost, for every test, so launches, logs
     * and databases do not carry over between tests.
     */
    @Rule
    public AndroidHost host = new AndroidHost(null);

    /** Level 0 of cut off 2 as (col,row) swipes: a winning line (score 4+9+9+4+4) and a losing one. */
    static final int[][] WIN5 = {{0, 0, 0, 1}, {2, 0, 2, 2}, {3, 0, 3, 2}, {1, 1, 0, 2}, {1, 0, 1, 2}};
    /**
     * swipe() reads each row as start column, start row, end column, end row. The first and fourth
     * swipes are the same as in WIN5, so the loss comes from the other three moves.
     */
    static final int[][] LOSE5 = {{0, 0, 0, 1}, {1, 0, 2, 0}, {3, 0, 3, 1}, {1, 1, 0, 2}, {2, 1, 1, 2}};

    /**
     * Runs once before any test in the class, so everything that reads the scores.server property
     * gets a loopback address.
     */
    @BeforeClass
    public static void deadScoreServer() {
        System.setProperty("scores.server", "http://127.0.0.1:9");
    }


    /**
     * Waits until the current screen holds more than i touch areas, then taps the centre of area
     * i. Each area is read as left, top, right, bottom, so {0, 100, 64, 140} gives the tap "tap 32
     * 120".
     */
    void tapArea(int i) {
        host.until("touch area " + i, () -> host.state() != null && host.state().touchAreas != null && host.state().touchAreas.size() > i);
        int[] a = host.state().touchAreas.get(i);
        host.step("tap " + (a[0] + a[2]) / 2 + " " + (a[1] + a[3]) / 2);
    }

    /**
     * Returns the game context only once the main menu has touch areas, so every caller starts
     * from a menu that takes taps.
     */
    GameContext menu() {
        host.start();
        host.until("privacy dialog", () -> host.state() instanceof MainMenu2 && host.dialog() != null);
        host.step("click buttonOk");
        host.until("menu buttons", () -> host.state() instanceof MainMenu2 && host.state().hasTouchAreas());
        return host.game();
    }

    /** Main menu PLAY, the picker's PLAY on CUT OFF 2, its tutorial's PLAY: the level list. */
    void toList() {
        menu();
        // Fixed pixel taps like this one depend on the phone screen size named in the class
        // comment.
        host.step("tap 160 378");
        host.until("mode picker", () -> host.state() instanceof GameModeScreen);
        // Area 2 of the picker is its PLAY button; on a first run it opens the tutorial, which is
        // why the dialog is awaited next.
        tapArea(2);
        host.until("tutorial", () -> host.state() instanceof TutorialScreen && host.dialog() != null);
        host.step("click buttonOk");
        // Area 0 of the tutorial is its PLAY button, which leads to the level list.
        tapArea(0);
        host.until("level list", () -> host.state() instanceof ScoreListScreen);
    }

    /**
     * Read anew on every call, because the game swaps in a new board when a level restarts; tests
     * spot a restart by comparing board references.
     */
    GameBoard level() {
        return host.game().level;
    }

    /** Swipes from tile (c1,r1) to tile (c2,r2) of the board once its tiles have settled. */
    void swipe(int[] m) {
        // The board is captured once, so the wait and the pixel conversion both work on the same
        // board even if the game replaces it.
        GameBoard b = level();
        host.until("tiles settled", () -> {
            for (int c = 0; c < b.columns; c++)
                for (int r = 0; r < b.rows; r++) {
                    Sprite cell = b.cells[c][r]; // read once: the game thread may clear it meanwhile
                    // A tile counts as moving while it is dirty or not yet at its row's centre
                    // height. Waiting for both keeps the gesture from landing on falling tiles.
                    if (cell != null && (cell.dirty || cell.posY != b.cellCenterY(r)))
                        return false;
                }
            return true;
        });
        // Both ends are turned into screen pixels, so the swipe runs from the centre of the first
        // tile to the centre of the second.
        host.step("swipe " + x(b, m[0]) + " " + y(b, m[1]) + " " + x(b, m[2]) + " " + y(b, m[3]));
    }

    /**
     * The cell centre is in layout units; it is scaled to pixels and then shifted by the board's
     * left edge.
     */
    static int x(GameBoard b, int c) {
        return b.boardX + ScreenLayout.scaleXPixels(b.cellCenterX(c));
    }

    /**
     * Same as x, vertically: the scaled row centre plus the board's top edge.
     */
    static int y(GameBoard b, int r) {
        return b.boardY + ScreenLayout.scaleYPixels(b.cellCenterY(r));
    }

    /** Starts a board of fixed tiles (rows of type+1 | multiplier<<4) in the real loop. */
    GameBoard play(GameContext g, int type, byte[][] tiles, int difficulty) {
        // The mode and its background are set before the board is built, and LevelState is built
        // last, after g.level already holds the new board.
        host.onGameThread(() -> {
            g.setLevel(type);
            g.renderer.renderThread.loadModeBackground(type);
            g.level = new PuzzleLevel(g, tiles, difficulty, type);
            g.state = new LevelState(g);
        });
        return g.level;
    }

    @Test
    public void levelListPagesLockedLevelsAndBack() {
        toList();
        ScoreListScreen list = (ScoreListScreen) host.state();
        host.step("tap 96 100"); // level 2: locked
        host.step("wait 300");
        // After the tap on a locked level and the wait, the same list instance is still shown, so
        // nothing opened.
        assertSame(list, host.state());
        int[][] arrows = {{215, 1}, {265, 6}, {25, 1}, {120, 0}}; // next, five on, five back, back
        for (int[] a : arrows) {
            host.step("tap " + a[0] + " 56");
            // Each arrow is checked through the private currentPage field: next goes from 0 to 1,
            // five on from 1 to 6, five back from 6 to 1, back from 1 to 0.
            host.until("page " + a[1], () -> (int) ReflectionHelpers.getField(list, "currentPage") == a[1]);
        }
        // BACK from the list goes back to the mode picker, not to the tutorial.
        host.step("key BACK");
        host.until("mode picker", () -> host.state() instanceof GameModeScreen);
    }

    @Test
    public void firstLevelShowsPointerLosesIntoSameLevelThenWinsToResult() {
        toList();
        // Opens level 1, which has difficulty 0; boards of CUT OFF 2 report gameType 5.
        host.step("tap 32 100");
        host.until("level 1", () -> host.state() instanceof LevelState);
        GameBoard first = level();
        assertEquals(0, first.difficulty);
        assertEquals(5, first.gameType);
        // The pointer must be active on the first level before any swipe.
        host.until("pointer", () -> first.highlight != null && first.highlight.isActive());
        for (int[] m : LOSE5)
            swipe(m);
        // A counter of -1 marks the loss. The game then builds a new board of the same difficulty,
        // seen here as a different GameBoard reference.
        host.until("TRY AGAIN", () -> first.counter == -1);
        host.until("level 1 again", () -> level() != first && host.state() instanceof LevelState);
        assertEquals(0, level().difficulty);
        GameBoard again = level();
        for (int[] m : WIN5)
            swipe(m);
        host.until("GOOD WORK", () -> again.counter == 1);
        host.until("result", () -> host.state() instanceof LevelResultScreen);
        // 30 is 4 + 9 + 9 + 4 + 4, the WIN5 line.
        assertEquals(30, again.score);
        ScoreTable t = host.game().getLevelScores(5);
        // The score is stored at index 0, and index 1, level 2, is now open.
        assertEquals(30, t.getScore(0));
        assertTrue(t.isHighlighted(1));
        tapArea(8); // replay
        host.until("level 1 replayed", () -> host.state() instanceof LevelState && level() != again);
        assertEquals(0, level().difficulty);
    }

    @Test
    public void wonLevelEightOfCutOffUnlocksBonusLevelsAndResultButtonsWork() {
        GameContext g = menu();
        // Stores a score for indices 0 to 6 of mode 4, so level 8 (index 7) is open without
        // playing the earlier levels.
        for (int l = 0; l < 7; l++)
            g.getLevelScores(4).addScore(l, 10);
        host.step("tap 160 378");
        host.until("mode picker", () -> host.state() instanceof GameModeScreen);
        tapArea(0); // left arrow: CUT OFF
        tapArea(2);
        host.until("level list (no tutorial once a level is cleared)", () -> host.state() instanceof ScoreListScreen);
        host.step("tap 160 155"); // level 8
        host.until("level 8", () -> host.state() instanceof LevelState && level().difficulty == 7);
        // These three swipes are expected to win level 8, since the next wait is for the result
        // screen.
        for (int[] m : new int[][] {{0, 0, 0, 1}, {1, 0, 1, 1}, {0, 2, 1, 2}})
            swipe(m);
        host.until("result", () -> host.state() instanceof LevelResultScreen);
        // Winning index 7 opens indices 23 and 24, shown to the player as levels 24 and 25; this
        // matches unlocksNext(7, 23) in the table test.
        host.until("unlock toast", () -> host.log.indexOf("toast: [Levels 24 and 25 unlocked!]") >= 0);
        assertTrue(g.getLevelScores(4).isHighlighted(23) && g.getLevelScores(4).isHighlighted(24));
        boolean sound = g.soundEnabled;
        // Area 1 of the result screen toggles the sound.
        tapArea(1);
        host.until("sound toggled", () -> g.soundEnabled != sound);
        // Marks the log length, so only activities started by the following taps count.
        int mark = host.log.length();
        tapArea(4); // share (the rate button's place while no rating is due)
        tapArea(6); // find us
        host.until("share and find-us", () -> host.log.indexOf("activity: android.intent.action.CHOOSER", mark) >= 0
                && host.log.indexOf("activity: android.intent.action.VIEW market://search", mark) >= 0);
        tapArea(5); // submit
        host.until("name dialog", () -> host.dialog() != null && host.dialog().findViewById(R.id.editTextName) != null);
        // Cancelling the name dialog leaves the result screen in place for the next tap.
        host.step("click imageButtonCancel");
        tapArea(7); // next
        // Next opens the following level, difficulty 8.
        host.until("level 9", () -> host.state() instanceof LevelState && level().difficulty == 8);
    }

    @Test
    public void levelDataLoadsFirstAndLastLevelOfEachFileAndTrims() {
        GameContext g = menu();
        int[][] last = {{3, 3}, {3, 2}, {3, 2}}; // rows, columns of level 2000 in modes 3, 4, 5
        for (int t = 3; t <= 5; t++) {
            // Level 0 of each mode is 3 rows of 4 columns, indexed as [row][column].
            byte[][] first = LevelLoader.loadLevel(g, 0, t);
            assertEquals(3, first.length);
            assertEquals(4, first[0].length);
            PathWalker w = new PathWalker(0, t);
            // The walker takes cells as [column][row], so the grid is transposed. A positive byte
            // becomes a Sprite whose type is its low four bits minus one; zero stays empty.
            Sprite[][] cells = new Sprite[4][3];
            for (int c = 0; c < 4; c++)
                for (int r = 0; r < 3; r++)
                    cells[c][r] = first[r][c] > 0 ? new Sprite(0, 0, (first[r][c] & 0xF) - 1) : null;
            // One advance over the first level must be enough to switch the pointer pattern on.
            w.advance(cells);
            assertTrue("pointer pattern for mode " + t, w.isActive());
            // getLimit(t) is the number of levels: index limit - 1 loads and index limit gives
            // null.
            byte[][] end = LevelLoader.loadLevel(g, LevelLoader.getLimit(t) - 1, t);
            assertEquals(last[t - 3][0], end.length);
            assertEquals(last[t - 3][1], end[0].length);
            assertNull(LevelLoader.loadLevel(g, LevelLoader.getLimit(t), t));
        }
        // The tiles sit at row 1, column 1 and at row 3, column 2. Trimming keeps rows 1 to 3 and
        // columns 1 to 2, giving 3x2 with 1 at [0][0] and 2 at [2][1]. The empty middle row stays
        // because it lies inside those bounds.
        byte[][] grid = {{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 0, 0}, {0, 0, 2, 0}, {0, 0, 0, 0}};
        byte[][] trimmed = LevelLoader.trimGrid(grid);
        assertEquals(3, trimmed.length);
        assertEquals(2, trimmed[0].length);
        assertEquals(1, trimmed[0][0]);
        assertEquals(0, trimmed[1][0]);
        assertEquals(2, trimmed[2][1]);
    }

    @Test
    public void tableKeepsBestsOpensLevelsUnlocksOnceAndPersists() {
        // The table is read from a freshly opened database; a second init and open further down
        // play the part of a new launch.
        Database.init();
        Database db = Database.open(RuntimeEnvironment.getApplication());
        // A table for mode 4 with 2000 levels. On a fresh database only index 0 is open.
        ScoreTable t = new ScoreTable(RuntimeEnvironment.getApplication(), 4, 2000, db, "k", "m", false);
        assertTrue(t.isHighlighted(0));
        assertFalse(t.isHighlighted(1));
        assertFalse(t.isCleared());
        // The later 20 does not replace the 30. Each scored index opens the next one, so after
        // indices 0 and 1, index 2 is open and index 3 is not.
        t.addScore(0, 30);
        t.addScore(0, 20);
        t.addScore(1, 12);
        assertEquals(30, t.getScore(0));
        assertTrue(t.isHighlighted(2));
        assertFalse(t.isHighlighted(3));
        // -1 means no value yet, for the player's own score and for the world best alike.
        assertEquals(-1, t.getScore(2));
        assertEquals(-1, t.getBest(0));
        t.setWorldBest(0, 50);
        t.saveWorldBests();
        // Only the first call reports the unlock, so the toast is shown once.
        assertTrue(t.unlocksNext(7, 23));
        assertFalse(t.unlocksNext(7, 23));
        assertTrue(t.isHighlighted(23) && t.isHighlighted(24));
        // Exactly indices 23 and 24 open, and neither has a score entry.
        assertFalse(t.isHighlighted(22) || t.isHighlighted(25) || t.hasEntry(23));
        // Index 2000 equals the level count and is not open.
        assertFalse(t.isHighlighted(2000));
        Database.init();
        // A new table on a reopened database shows what the first one saved.
        ScoreTable next = new ScoreTable(RuntimeEnvironment.getApplication(), 4, 2000, Database.open(RuntimeEnvironment.getApplication()), "k", "m", false);
        assertEquals(30, next.getScore(0));
        assertEquals(50, next.getBest(0));
        // 42 is 30 + 12, the best score of each level added up; the 20 does not count.
        assertEquals(42, next.getTotal());
        assertEquals(2, next.getAchievements());
        // The unlock survives the reopen and is not reported again.
        assertTrue(next.isHighlighted(24));
        assertFalse(next.unlocksNext(7, 23));
    }

    @Test
    public void swipeScoresWithMultipliersAndEmptyBoardWins() {
        GameContext g = menu();
        // Row 0 holds three tiles of one type, the second and third with multiplier bits set. Row
        // 1 starts with two 8s, which is type 7.
        byte[][] tiles = {{1, 0x11, 0x21}, {8, 8, 2}, {3, 2, 3}};
        GameBoard b = play(g, 4, tiles, 5);
        swipe(new int[] {0, 2, 2, 2}); // another colour next to the start: nothing is cleared
        swipe(new int[] {0, 0, 2, 0}); // 3 tiles, x2 and x3: 9*6
        // The expected scores here follow the square of the tiles cleared: 2 tiles give 4, 3 give
        // 9, multiplied by any tile factors.
        host.until("54", () -> b.score == 54);
        // The first, failed swipe left column 0, row 2 in place.
        assertNotNull(b.cells[0][2]);
        swipe(new int[] {0, 1, 1, 1}); // type 7 at the start: 4*3
        swipe(new int[] {2, 1, 1, 2});
        swipe(new int[] {0, 2, 2, 2}); // over the gap
        host.until("GOOD WORK", () -> b.counter == 1);
        // 54 + 12 + 4 + 4 = 74: the two last swipes each clear a plain pair.
        assertEquals(54 + 12 + 4 + 4, b.score);
        host.until("result", () -> host.state() instanceof LevelResultScreen);
        // The score is stored for mode 4 at index 5, the difficulty passed to play.
        assertEquals(74, g.getLevelScores(4).getScore(5));
    }

    @Test
    public void gravityOnlyInPuzzleModeDecidesWinOrNoMoveLeft() {
        GameContext g = menu();
        // Row 0 holds one tile in column 0; row 1 holds a pair of type 1 and a single type 0 in
        // column 2.
        byte[][] tiles = {{1, 0, 0}, {2, 2, 1}};
        GameBoard p = play(g, 3, tiles, 5);
        swipe(new int[] {0, 1, 1, 1});
        // After the pair is cleared in puzzle mode (3), the tile from row 0 falls to row 1, so it
        // now lines up with the other type 0 across the gap.
        host.until("puzzle: the tile above falls", () -> p.cells[0][1] != null && p.cells[0][0] == null);
        swipe(new int[] {0, 1, 2, 1});
        host.until("puzzle: GOOD WORK", () -> p.counter == 1);
        // The same tiles in mode 4 do not fall, so after the pair is cleared no winning move is
        // left.
        GameBoard c = play(g, 4, tiles, 5);
        swipe(new int[] {0, 1, 1, 1});
        host.until("cut off: TRY AGAIN", () -> c.counter == -1);
        host.until("the same level again", () -> host.state() instanceof LevelState && level() != c);
        assertEquals(5, level().difficulty);
        // A lost level writes no score for its index.
        assertFalse(g.getLevelScores(4).hasEntry(5));
    }

    @Test
    public void resultAfterLastLevelOpensSubmissionRatingWhenDueAndBackToList() {
        GameContext g = menu();
        // Index of the last level of mode 5.
        int lastIndex = LevelLoader.getLimit(5) - 1;
        host.onGameThread(() -> {
            g.setLevel(5);
            g.renderer.renderThread.loadModeBackground(5);
            // Skips play: the last level already has a score of 50 stored when its result screen
            // opens.
            g.level = new PuzzleLevel(g, LevelLoader.loadLevel(g, lastIndex, 5), lastIndex, 5);
            g.level.score = 50;
            g.getLevelScores(5).addScore(lastIndex, 50);
            g.state = new LevelResultScreen(g, 5);
        });
        // Next after the last level leads to ModeSelectScreen instead of another level.
        tapArea(7);
        host.until("score submission", () -> host.state() instanceof ModeSelectScreen);
        // Both values are written before the second result screen is built, so it opens with the
        // rating dialog.
        g.database.putInt("LAUNCHES", 2);
        g.database.putInt("forceRatingTime", 0);
        host.onGameThread(() -> {
            g.renderer.renderThread.loadModeBackground(5);
            g.state = new LevelResultScreen(g, 5);
        });
        host.until("rating dialog", () -> host.dialog() != null && host.dialog().findViewById(R.id.buttonNever) != null);
        // Later closes the dialog and leaves the rate button on the result screen.
        host.step("click buttonLater");
        int mark = host.log.length();
        tapArea(3); // the rate button, in place of share
        host.until("store page", () -> host.log.indexOf("activity: android.intent.action.VIEW market://details", mark) >= 0);
        // BACK from the result screen returns to the level list.
        host.step("key BACK");
        host.until("level list", () -> host.state() instanceof ScoreListScreen);
    }
}
