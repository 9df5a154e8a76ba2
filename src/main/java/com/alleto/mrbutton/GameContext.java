/*
 * Holds the state the screens share: sound flag, preferences and database, the current board and
 * level, the active screen in state, and the renderer. The constructor opens the database, builds
 * six per-level ScoreTables, chooses a 1.2 scale on large screens at least 720 wide, settles the
 * sound flag and starts on an OrientationScreen. setRenderer must run before rebuildSprites or
 * resetSprites, because both read renderer fields. rebuildSprites remembers the last grid size, so
 * a repeat call with the same size is cheap.
 */
package com.alleto.mrbutton;

import android.content.Context;
import android.content.res.Configuration;

import app.ads.AdManager;
import app.game.HudRenderer;
import app.game.ScoreTable;
import app.game.LevelLoader;
import app.game.OrientationScreen;
import app.game.ScreenLayout;
import app.game.SoundPlayer;
import app.graphics.bitmap.BitmapSprite;
import app.util.ImageCache;
import storage.Database;
import storage.DatabaseListener;
import storage.Preferences;
import util.RandomUtil;

public class GameContext {
    public boolean                soundEnabled;
    Preferences prefs;
    public GameBoard level;
    public int        levelIndex;
    public boolean exitRequested;

    public boolean assetsLoaded;
    public boolean                     ratingPostponed;
    public MainActivity activity;

    /**
     * Built lazily by getLevelScores for game types 3, 4 and 5, each with its own pair of database
     * keys.
     */
    private app.scores.ScoreTable levelScores3;
    private app.scores.ScoreTable levelScores4;
    private app.scores.ScoreTable levelScores5;

    /**
     * Grid size last built by rebuildSprites; -1 forces the first build.
     */
    private int                cachedSize = -1;
    public int                           resultsSinceHint;
    public BoardWidget     state;

    public  GameView       renderer;
    public static boolean fixedLayout;

    public HudRenderer hudRenderer;
    public Context context;
    public Database database;
    public int                 visitCount;
    public AdManager loadingBar;
    public SoundPlayer soundPlayer;
    public ScoreSubmitter scoreSubmitter;
    public ScoreTable[] levels;
    public ScoreTable currentLevel;
    public GameContext(MainActivity a, Context ctx) {
        soundEnabled = false;
        exitRequested = false;
        assetsLoaded = false;
        ratingPostponed = false;
        resultsSinceHint = 0;
        visitCount = 0;
        activity = a;
        context = ctx;

        visitCount = RandomUtil.countVisits(ctx);
        ImageCache.getInstance().setVersionCode(RandomUtil.getVersionCode(ctx));

        Database.init();
        database = Database.open(ctx);
        // The activity's playTimer gets a listener on the database just opened, so a must not be
        // null.
        activity.playTimer = new DatabaseListener(database);
        prefs = new Preferences("MATCHBUTTON", database,
                database.getInt("LAUNCHES"), false);


        levels = new ScoreTable[6];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new ScoreTable(ctx, i);
        }
        currentLevel = levels[0];

        if (ScreenLayout.referenceWidth >= 720 && isLargeScreen()) {
            scale = 1.2f;
        }

        // The non-short-circuit & always calls supportsSound; sound starts on only when the
        // preference, device support and the saved last state are all true.
        soundEnabled = prefs.getBoolean("detectSoundAtStart", true)
                & RandomUtil.supportsSound(ctx)
                && database.getBoolean("lastSoundState", true);


        state = new OrientationScreen(this);
    }

    /**
     * Each table is built once and then reused; any game type other than 3, 4 or 5 gets null.
     */
    public app.scores.ScoreTable getLevelScores(int gameType) {
        if (gameType == 3) {
            if (levelScores3 == null) {
                levelScores3 = new app.scores.ScoreTable(activity, gameType, LevelLoader.getLimit(gameType),
                        database, "level_scores", "level_scores_max", false);
            }
            return levelScores3;
        }
        if (gameType == 4) {
            if (levelScores4 == null) {
                levelScores4 = new app.scores.ScoreTable(activity, gameType, LevelLoader.getLimit(gameType),
                        database, "level_scores_cutoff", "level_scores_max_cutoff", false);
            }
            return levelScores4;
        }
        if (gameType == 5) {
            if (levelScores5 == null) {
                levelScores5 = new app.scores.ScoreTable(activity, gameType, LevelLoader.getLimit(gameType),
                        database, "level_scores_cutoffd", "level_scores_max_cutoffd", false);
            }
            return levelScores5;
        }
        return null;
    }

    public void rebuildSprites(int columns, int rows) {
        int size = columns;
        // size is the column count, or the larger dimension in fixed layout, and never below 6; a
        // fixed 4x8 board gives 8, while 4x3 gives 6.
        if (fixedLayout) size = Math.max(columns, rows);
        size = Math.max(size, 6);
        // Skips the rebuild when the size is unchanged and a grid already exists.
        if (cachedSize == size && renderer.frameGrid != null) {
            return;
        }
        cachedSize = size;

        System.gc();

        // A 6-cell board maps to referenceWidth. With referenceWidth 720 and size 8 the base is
        // 960, so screenDp 1080 at global scale 1 gives a local scale of 1.125.
        float baseSize = ScreenLayout.referenceWidth * size / 6f;
        float scale = ScreenLayout.screenDp / baseSize
                * getInverseScale();
        if (fixedLayout) {
            // In fixed layout the banner height is taken off before fitting.
            scale = (ScreenLayout.screenDp - ScreenLayout.bannerHeight) / baseSize
                    * getInverseScale();
        }

        int cols = 0;
        // The grid is as wide as the longest button set, so shorter sets leave trailing null
        // slots.
        for (int i = 0; i < ScreenLayout.buttonSets.length; i++) {
            cols = Math.max(cols, ScreenLayout.buttonSets[i].length);
        }
        renderer.frameGrid = new BitmapSprite[ScreenLayout.buttonSets.length][cols];
        for (int i = 0; i < ScreenLayout.buttonSets.length; i++) {
            for (int j = 0; j < ScreenLayout.buttonSets[i].length; j++) {
                renderer.frameGrid[i][j] = new BitmapSprite(
                        context,
                        ScreenLayout.buttonSets[i][j],
                        scale, Math.abs(1f - scale) > 0.04);
            }
        }
    }

    public void setLevel(int gameType) {
        // gameType indexes levels directly, so it must be 0 to 5.
        currentLevel = levels[gameType];
        levelIndex = gameType;
    }

    /**
     * Static and shared by all instances; the constructor sets it to 1.2 on large screens, and
     * getInverseScale divides by it.
     */
    public static float scale = 1;

    public static boolean hasLargeScreen(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public float getScale() {
        return scale;
    }

    public float getInverseScale() {
        return 1f / scale;
    }

    public boolean isLargeScreen() {
        return hasLargeScreen(context);
    }

    public void resetSprites() {
        rebuildSprites(6, 6);
    }

    public void setRenderer(GameView h) {
        renderer = h;
    }
}
