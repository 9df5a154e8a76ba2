/*
 * Plays the three timed modes through AndroidHost and also checks their board rules directly, on
 * boards built beside the running game. play walks the menus to a chosen mode, settled waits for a
 * still board, and at turns cell coordinates into screen points for taps and swipes. The rule
 * tests fill a new board with quiet, then give it the onTouch, onSwipe and tick calls LevelState
 * makes, through gesture, and advance it with frames. Tests that set cells of a running board
 * share them with the game thread, so group reads each cell only once.
 */
package com.alleto.mrbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.ScreenLayout;
import app.game.TouchEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The three timed modes played from the mode picker to game over, and the board rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimedModesTest {
    @Rule
    public AndroidHost host = new AndroidHost(null);

    /** Main menu → mode picker → right arrow `rights` times from the default mode → PLAY → tutorial's PLAY. */
    GameBoard play(int rights) throws Exception {
        host.start();
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof MainMenu2 && host.dialog() != null, 120000));
        host.run("click buttonOk");
        host.run("wait 500");
        host.run("tap 160 378");
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof GameModeScreen, 20000));
        host.run("wait 500");
        for (int n = 0; n < rights; n++) host.run("tap 290 250");
        host.run("tap 110 340");
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof TutorialScreen && host.dialog() != null, 20000));
        host.run("click buttonOk");
        host.run("wait 500");
        host.run("tap 160 405");
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof LevelState, 20000));
        return settled();
    }

    /** Waits until every cell is filled, none is being cleared and all rest in their cells. */
    GameBoard settled() {
        GameBoard b = host.game().level;
        assertTrue(host.log.toString(), host.waitFor(() -> {
            for (int i = 0; i < b.columns; i++)
                for (int j = 0; j < b.rows; j++) {
                    Sprite s = b.cells[i][j];
                    // A finished board also ends the wait, so a game that ends does not run into
                    // the timeout.
                    if (b.isGameOver()) return true;
                    // A tile counts as resting only when it is not dirty and its position equals
                    // its cell centre exactly.
                    if (s == null || s.dirty || s.posX != b.cellCenterX(i) || s.posY != b.cellCenterY(j)) return false;
                }
            return true;
        }, 20000));
        host.pass(200);
        return b;
    }

    static String at(GameBoard b, int i, int j) {
        // Cell centres are in board units. Scaling them to pixels and adding the board's offset
        // gives the screen point, written as "x y" for tap and swipe.
        return (b.boardX + ScreenLayout.scaleXPixels(b.cellCenterX(i))) + " " + (b.boardY + ScreenLayout.scaleYPixels(b.cellCenterY(j)));
    }

    /** Taps the middle of the current screen's touch area k. */
    void tapArea(int k) throws Exception {
        assertTrue(host.log.toString(), host.waitFor(() -> host.state().touchAreas != null && host.state().touchAreas.size() > k, 20000));
        int[] a = host.state().touchAreas.get(k);
        // Each area is read as {left, top, right, bottom}, and the tap goes to its midpoint.
        host.run("tap " + (a[0] + a[2]) / 2 + " " + (a[1] + a[3]) / 2);
    }

    /** Size of the 4-connected group of one colour at (x,y), read without touching the board. */
    static int group(GameBoard b, int x, int y, boolean[][] seen) {
        Sprite cell = b.cells[x][y]; // the game thread may clear it meanwhile
        // seen stops revisits, so each cell counts once and the recursion ends.
        if (seen[x][y] || cell == null) return 0;
        seen[x][y] = true;
        int n = 1;
        for (int[] d : BoardRules.DIRECTIONS) {
            int u = x + d[0], v = y + d[1];
            // Neighbours off the board read as null, which ends that branch.
            Sprite next = u >= 0 && v >= 0 && u < b.columns && v < b.rows ? b.cells[u][v] : null;
            // The same colour means the same index; three in a row gives 1 + 1 + 1 = 3.
            if (next != null && next.index == cell.index) n += group(b, u, v, seen);
        }
        return n;
    }

    /** A cell whose group is at least (big) or below (!big) three, as {x, y}. */
    static int[] groupCell(GameBoard b, boolean big) {
        for (int i = 0; i < b.columns; i++)
            for (int j = 0; j < b.rows; j++)
                if (b.cells[i][j] != null && group(b, i, j, new boolean[b.columns][b.rows]) >= 3 == big) return new int[] {i, j};
        return null;
    }

    @Test
    public void markSwipeOverTwoClearsAndSingleTapIsTapped() throws Exception {
        GameBoard b = play(2);
        assertTrue(b instanceof ClusterBoard);
        // Forces a pair of index 6 at (0,0) and (1,0), so the swipe marks two matching tiles.
        b.cells[0][0].index = b.cells[1][0].index = 6;
        host.run("swipe " + at(b, 0, 0) + " " + at(b, 1, 0));
        // Two marked tiles score 2*2, so the wait is for at least 4.
        assertTrue(host.log.toString(), host.waitFor(() -> b.score >= 4, 20000));
        settled();
        int score = b.score;
        // A match elsewhere on the board makes a single mark a tap.
        b.cells[0][5].index = b.cells[1][5].index = 6;
        // Keeps the sprite so the test can check afterwards that the same object is still in
        // (2,2), neither cleared nor replaced.
        Sprite single = b.cells[2][2];
        host.run("tap " + at(b, 2, 2));
        host.pass(500);
        assertEquals(score, b.score);
        assertTrue(b.cells[2][2] == single && !single.dirty);
    }

    @Test
    public void slideSwapMakingLineStaysAndClears() throws Exception {
        GameBoard b = play(3);
        assertTrue(b instanceof GameBoard2);
        Sprite[][] c = b.cells;
        // Tries each swap along FORWARD_DIRECTIONS that stays on the board, checks hasFormedLine,
        // and swaps back before doing anything else, so the board is left as it was found.
        for (int i = 0; i < b.columns; i++)
            for (int j = 0; j < b.rows; j++)
                for (int[] d : BoardRules.FORWARD_DIRECTIONS) {
                    int u = i + d[0], v = j + d[1];
                    if (u >= b.columns || v >= b.rows) continue;
                    Sprite s = c[i][j], t = c[u][v];
                    c[i][j] = t; c[u][v] = s;
                    boolean line = BoardRules.hasFormedLine(c);
                    c[i][j] = s; c[u][v] = t;
                    if (line) {
                        int score = b.score;
                        // Swipes the first pair found, then waits for the line it makes to score.
                        host.run("swipe " + at(b, i, j) + " " + at(b, u, v));
                        assertTrue(host.log.toString(), host.waitFor(() -> b.score > score, 20000));
                        return;
                    }
                }
        // Reached only when the board offers no swap that forms a line.
        throw new AssertionError("no line-making swap on the board");
    }

    @Test
    public void popTapOnGroupPopsAndSmallGroupCostsMove() throws Exception {
        TapBoard b = (TapBoard) play(4);
        // Three in a row of index 6 form a group that pops when its middle tile is tapped.
        b.cells[0][0].index = b.cells[1][0].index = b.cells[2][0].index = 6;
        host.run("tap " + at(b, 1, 0));
        assertTrue(host.log.toString(), host.waitFor(() -> b.score > 0, 20000));
        settled();
        // A group of three keeps the board from reshuffling; the tile at (4,4) stands alone.
        b.cells[0][0].index = b.cells[1][0].index = b.cells[2][0].index = 6;
        // The four neighbours of (4,4) get index 5, so (4,4)'s index 6 stays a group of one, and
        // tapping it is a miss.
        b.cells[3][4].index = b.cells[5][4].index = b.cells[4][3].index = b.cells[4][5].index = 5;
        b.cells[4][4].index = 6;
        host.run("tap " + at(b, 4, 4));
        // movesLeft going from 3 to 2 shows the miss cost one move.
        assertTrue(host.log.toString(), host.waitFor(() -> b.movesLeft == 2, 20000));
    }

    @Test
    public void hudPauseSavesAndResumeContinuesAcrossRestart() throws Exception {
        GameBoard b = play(2);
        // HUD area 0 flips the sound setting and area 1 opens the pause menu.
        boolean sound = host.game().soundEnabled;
        tapArea(0);
        assertTrue(host.waitFor(() -> host.game().soundEnabled != sound, 5000));
        int time = (int) (b.timeLeftMs / 1000);
        tapArea(1);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof PauseMenu, 5000));
        // Time passes while paused; the resumed clock must still be within 5 s of the paused
        // value.
        host.pass(1200);
        tapArea(0);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof LevelState, 5000));
        GameBoard r = host.game().level;
        // Resuming builds a new board from the save (r != b, restored) with the same tiles and
        // nearly the same time.
        assertTrue(r != b && r.restored && Math.abs(r.timeLeftMs / 1000 - time) < 5);
        for (int i = 0; i < b.columns; i++)
            for (int j = 0; j < b.rows; j++) assertEquals(b.cells[i][j].index, r.cells[i][j].index);
        // BACK during play also opens the pause menu.
        host.run("key BACK");
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof PauseMenu, 5000));
        host.pass(1200);
        tapArea(0);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof LevelState, 5000));
        // Leaving the app while playing saves the board; after a restart Play leads to the pause menu.
        host.after();
        host.start();
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof MainMenu2 && host.dialog() != null, 120000));
        host.run("click buttonOk");
        host.run("wait 500");
        host.run("tap 160 378");
        // Because a saved game exists, Play on the main menu now leads straight to the pause menu.
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof PauseMenu, 10000));
        host.pass(1200);
        tapArea(0);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof LevelState, 5000));
        for (int i = 0; i < b.columns; i++)
            for (int j = 0; j < b.rows; j++) assertEquals(b.cells[i][j].index, host.game().level.cells[i][j].index);
        tapArea(1);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof PauseMenu, 5000));
        host.pass(1200);
        // Pause area 1 leaves the game for the mode picker.
        tapArea(1);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof GameModeScreen, 5000));
    }

    @Test
    public void popGameOverEntersScoreTableAndNextOpensSubmission() throws Exception {
        TapBoard b = (TapBoard) play(4);
        b.cells[0][0].index = b.cells[1][0].index = b.cells[2][0].index = 6;
        host.run("tap " + at(b, 1, 0));
        assertTrue(host.log.toString(), host.waitFor(() -> b.score > 0, 20000));
        // Misses cost moves, then 15 s each: the real clock runs out.
        for (int n = 0; n < 100 && !b.isGameOver(); n++) {
            settled();
            // Taps a cell whose group is below three, which is a miss; a round with no such cell
            // taps nothing and waits again.
            int[] small = groupCell(b, false);
            if (small != null) host.run("tap " + at(b, small[0], small[1]));
        }
        // The game-over popup, type 101, appears before the menu changes.
        assertTrue(host.waitFor(() -> b.popups.size() > 0 && b.popups.get(0).type == 101, 5000));
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof GameOverMenu, 20000));
        assertEquals(b.score, host.game().currentLevel.getEntries()[0].score);
        // The final score heads both the live level table and a freshly read ScoreTable for mode
        // 2.
        assertEquals(b.score, new app.game.ScoreTable(host.activity, 2).getEntries()[0].score);
        host.pass(1000);
        // Game-over area 4 opens score submission with mode 2 selected.
        tapArea(4);
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof ModeSelectScreen, 5000));
        assertEquals(2, ((ModeSelectScreen) host.state()).selection);
    }

    /** The main menu of a started game, for the rule tests (boards are built beside the running one). */
    GameContext menu() {
        host.start();
        // Waits only for the menu, not for its dialog, since the rule tests never tap.
        assertTrue(host.log.toString(), host.waitFor(() -> host.state() instanceof MainMenu2, 120000));
        return host.game();
    }

    /** Fills b with a pattern that has no match of any mode (i%3 + 3*(j%2)), every tile resting in its cell. */
    static <T extends GameBoard> T quiet(T b) {
        for (int i = 0; i < b.columns; i++)
            for (int j = 0; j < b.rows; j++) {
                // For example, row 0 reads 0,1,2,0,... and row 1 reads 3,4,5,3,..., so no two
                // 4-connected neighbours share an index.
                b.cells[i][j] = new Sprite(b.cellCenterX(i), b.cellCenterY(j), i % 3 + 3 * (j % 2));
                // The target is the cell's own centre, so every tile counts as resting.
                b.cells[i][j].setTarget(b.cellCenterX(i), b.cellCenterY(j));
            }
        return b;
    }

    static TouchEvent ev(GameBoard b, int i, int j, int action) {
        String[] p = at(b, i, j).split(" ");
        // Turns the screen point of cell (i,j) into a TouchEvent; gesture uses action 0 for down
        // and 2 for the move.
        return new TouchEvent(Float.parseFloat(p[0]), Float.parseFloat(p[1]), action);
    }

    /** Down on (i,j), moves to (u,v) when it differs, release: the calls LevelState makes. */
    static void gesture(GameBoard b, int i, int j, int u, int v) {
        TouchEvent d = ev(b, i, j, 0);
        b.onTouch((int) d.getX(), (int) d.getY(), d);
        // A swipe is sent only when the end cell differs, so gesture(b, i, j, i, j) is a plain
        // tap.
        if (u != i || v != j) b.onSwipe(d, ev(b, u, v, 2), 0, 0, b.context);
        b.tick();
    }

    static void frames(GameBoard b, int n) {
        // Runs n frames on the calling thread, letting clears, falls and refills finish without
        // the game loop.
        for (int k = 0; k < n; k++) b.updateFrame();
    }

    @Test
    public void moveRulesOfMarkSlideAndPop() {
        GameContext g = menu();
        ClusterBoard m = quiet(new ClusterBoard(g));
        Sprite single = m.cells[3][3];
        // On a quiet board a single mark finds no match anywhere, so the mark is removed without
        // scoring.
        gesture(m, 3, 3, 3, 3);
        assertTrue("no match anywhere: a single mark is removed", single.dirty && m.score == 0);
        m = quiet(new ClusterBoard(g));
        // A pair elsewhere means a match exists, so the single mark below is only tapped.
        m.cells[0][5].index = m.cells[1][5].index = 6;
        single = m.cells[3][3];
        gesture(m, 3, 3, 3, 3);
        assertTrue("a single mark is only tapped", !single.dirty && m.score == 0 && m.cells[3][3] == single);
        Sprite a = m.cells[0][5];
        gesture(m, 0, 5, 1, 5);
        assertEquals("two marked score 2*2", 4, m.score);
        // The effects' private phase, read by reflection, is 2 after a scoring pair.
        assertEquals("the mascot's joy", 2, (int) ReflectionHelpers.getField(m.effects, "phase"));
        frames(m, 60);
        assertTrue("cleared, fallen and refilled", a.dirty && m.cells[0][5] != a && m.cells[0][0] != null && m.cells[1][0] != null);

        GameBoard2 s = quiet(new GameBoard2(g));
        Sprite left = s.cells[2][2], right = s.cells[3][2];
        gesture(s, 2, 2, 3, 2);
        assertTrue("a swap that makes no line is undone", s.cells[2][2] == left && s.cells[3][2] == right);
        // (0,0) and (1,0) have index 6; moving the 6 at (2,1) up into (2,0) makes three in row 0.
        s.cells[0][0].index = s.cells[1][0].index = s.cells[2][1].index = 6;
        Sprite up = s.cells[2][1];
        gesture(s, 2, 1, 2, 0);
        assertTrue("a swap that makes a line stays", s.cells[2][0] == up);
        frames(s, 60);
        assertTrue("the line clears and scores", up.dirty && s.score > 0);

        TapBoard t = quiet(new TapBoard(g));
        long time = t.timeLeftMs;
        // On a quiet board every tile stands alone, so three taps on row 4 are three misses.
        for (int n = 0; n < 3; n++) gesture(t, n, 4, n, 4);
        assertTrue("three misses cost moves only", t.movesLeft == 0 && t.score == 0 && time - t.timeLeftMs < 1000);
        assertEquals("the mascot's irritation", 4, (int) ReflectionHelpers.getField(t.effects, "phase"));
        gesture(t, 4, 4, 4, 4);
        // A miss once moves are gone takes 15 s, allowing up to 1 s of real time spent between the
        // calls.
        assertTrue("the next miss costs 15 s", t.timeLeftMs <= time - 15000 && t.timeLeftMs > time - 16000);
        t.cells[0][0].index = t.cells[1][0].index = t.cells[2][0].index = 6;
        gesture(t, 1, 0, 1, 0);
        // The pop also brings movesLeft back to 3.
        assertTrue("a group of three pops", t.cells[0][0].dirty && t.cells[2][0].dirty && t.score > 0 && t.movesLeft == 3);
    }

    @Test
    public void powerUpsDoWhatUsePowerUpSaysAndSoundFollowsSetting() {
        GameContext g = menu();
        // toggleSound flips the setting here, so calling it only when sound is off turns it on.
        if (!g.soundEnabled) host.state().toggleSound(false);
        // The shadow of the player's private SoundPool records which sounds were played.
        ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.getField(g.soundPlayer, "soundPool"));
        for (int kind = 0; kind < 3; kind++)
            for (int k = 1; k <= 5; k++) {
                GameBoard b = quiet(kind == 0 ? new ClusterBoard(g) : kind == 1 ? new GameBoard2(g) : new TapBoard(g));
                b.cells[0][0].index = b.cells[1][0].index = b.cells[2][0].index = b.cells[4][4].index = 6;
                // eatFrames k puts power-up k on (0,0); (4,4) gets index 6 as a tile outside the
                // matched group.
                b.cells[0][0].eatFrames = k;
                Sprite s00 = b.cells[0][0], s22 = b.cells[2][2], s33 = b.cells[3][3], s44 = b.cells[4][4];
                long time = b.timeLeftMs;
                pool.clearPlayed();
                if (kind == 0) gesture(b, 0, 0, 1, 0);
                else if (kind == 2) gesture(b, 0, 0, 0, 0);
                else for (int n = 0; n < 60 && b.cells[0][0] == s00; n++) b.updateFrame();
                String what = b.getClass().getSimpleName() + " power-up " + k;
                assertTrue(what, s00.dirty);
                final int type = k;
                boolean popup = b.popups.stream().anyMatch(p -> p.type == type);
                // Power-up 1 adds time, 22 s on GameBoard2 and 15 s on the others, within 1 s, and
                // plays bonus_time.
                if (k == 1) assertTrue(what, popup && Math.abs(b.timeLeftMs - time - (kind == 1 ? 22000 : 15000)) < 1000
                        && pool.wasResourcePlayed(R.raw.bonus_time));
                // Power-up 2 clears the other 6 at (4,4) but not (3,3), and plays bomba.
                if (k == 2) assertTrue(what, s44.dirty && !s33.dirty && pool.wasResourcePlayed(R.raw.bomba));
                if (k == 3) assertTrue(what, s22.dirty && !s33.dirty);
                if (k == 4) assertTrue(what, popup && b.freezeMs > 0 && b.hurryMs <= 0);
                if (k == 5) assertTrue(what, popup && b.hurryMs > 0 && b.freezeMs <= 0);
                // On the mark board the pair's 4 points are doubled by power-up 4 and tripled by
                // power-up 5: 8 and 12.
                if (kind == 0 && k >= 4) assertEquals(what + " multiplies the pair's 4 points", k == 4 ? 8 : 12, b.score);
            }
        host.state().toggleSound(false);
        GameBoard b = quiet(new ClusterBoard(g));
        b.cells[0][0].index = b.cells[1][0].index = 6;
        b.cells[0][0].eatFrames = 1;
        pool.clearPlayed();
        gesture(b, 0, 0, 1, 0);
        // With sound off, the popup still shows but bonus_time is not played.
        assertTrue(b.popups.size() > 0 && !pool.wasResourcePlayed(R.raw.bonus_time));
    }

    @Test
    public void saveAndLoadKeepTheBoardAndTimeZeroEndsIt() {
        GameContext g = menu();
        ClusterBoard b = quiet(new ClusterBoard(g));
        b.cells[2][3].index = 7;
        b.score = 321;
        GameBoard.save(host.activity, b);
        GameBoard r = GameBoard.load(host.activity, g, true);
        // The loaded board keeps its type, score and time, and is flagged restored.
        assertTrue(r instanceof ClusterBoard && r.restored && r.score == 321 && r.timeLeftMs == b.timeLeftMs);
        for (int i = 0; i < b.columns; i++)
            for (int j = 0; j < b.rows; j++) assertEquals(b.cells[i][j].index, r.cells[i][j].index);
        // The next tick counts the rest of the time, as when the clock has run on: the game ends, GAME OVER shows.
        r.setPauseOffsetMs(-r.timeLeftMs - 1);
        assertTrue(r.updateFrame() && r.isGameOver() && r.popups.get(0).type == 101);
        r.cells[0][0].dirty = false;
        int score = r.score;
        gesture(r, 0, 0, 1, 0);
        // The ended board ignores the swipe, so the score does not change.
        assertEquals(score, r.score);
        GameBoard.save(host.activity, r);
        // Saving a finished board leaves nothing to load, so load returns null.
        assertEquals("a finished game is not kept", null, GameBoard.load(host.activity, g, true));
    }
}
