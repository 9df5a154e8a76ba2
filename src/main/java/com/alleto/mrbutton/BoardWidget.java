/*
 * Abstract base for game screens, which implement draw and onTouch. On construction it resets
 * touch state, starts a timer and, once button bitmaps are loaded, computes a four-slot layout
 * from the screen width and button sizes. Subclasses register rectangles with addTouchArea, and
 * findTouchArea maps a point to the index of the first rectangle that contains it. markPending and
 * flushPending defer one update to onPendingUpdate, and toggleSound with resolvePending handle a
 * deferred splash sound.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.game.ScreenLayout;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapSprite;

import java.util.ArrayList;

/**
 * Base class of the game's screens: layout values, touch areas and text helpers.
 */
public abstract class BoardWidget {

    /* ---- public layout fields ---- */
    public int slotWidth;
    public int slot2Position;
    public int slot3Position;
    public int leftEdge;
    public int rightEdge;
    public int centerX;
    public int bottomEdge;
    public int innerOffset;
    public int insetSize;
    public int extent;

    /**
     * Null means no areas are registered. Each entry is {x1, y1, x2, y2}, and its list position is
     * the id that findTouchArea returns, so the order of addTouchArea calls sets the ids.
     */
    public ArrayList<int[]> touchAreas;

    /* ---- internal state ---- */
    protected long startTime;
    protected boolean touched = false;
    private boolean pendingUpdate = false;
    protected int margin;
    protected int spacing;
    protected int padding;

    public GameContext game;

    public BoardWidget(GameContext gc, boolean unused) {
        this.game = gc;
        initialize();
    }

    public BoardWidget(GameContext gc) {
        this.game = gc;
        initialize();
    }

    /**
     * computeLayout returns early when assets are not ready, so layout fields may still be zero
     * after construction.
     */
    private void initialize() {
        touchAreas = null;
        if (game.renderer != null) game.renderer.resetTouch();

        startTime = System.currentTimeMillis();
        computeLayout();
    }

    /* ---- helpers ---- */

    public void toggleSound(boolean flag) {
        // showSoundHint is cleared whichever way the toggle goes. Turning sound on plays effect 2, or,
        // when flag is set, only sets splashRequested so that resolvePending starts the splash sound.
        // The new state is stored as lastSoundState.
        game.renderer.showSoundHint = false;
        game.soundEnabled = !game.soundEnabled;

        if (game.soundEnabled) {
            if (!flag) game.soundPlayer.play(2);
            else game.renderer.splashRequested = true;
        } else game.renderer.playSound(null);

        game.database.putBoolean("lastSoundState", game.soundEnabled);
    }

    public void addTouchArea(int x1, int y1, int x2, int y2) {
        if (touchAreas == null) touchAreas = new ArrayList<int[]>();
        touchAreas.add(new int[] { x1, y1, x2, y2 });
    }

    /**
     * Runs only once buttons are loaded and assetsLoaded is set; otherwise the fields keep their
     * current values. buttons must hold at least ten entries.
     */
    protected void computeLayout() {
        if (game == null || game.renderer == null) return;
        BitmapSprite[] buttons = game.renderer.buttons;
        if (buttons == null || !game.assetsLoaded) return;

        margin = buttons[7].getHeight();
        spacing = game.renderer.buttons[9].getWidth();
        padding = game.renderer.buttons[7].getWidth();

        int width = ScreenLayout.rawWidth;
        int sh = spacing;
        // Four slots with three spacings between them. The integer division happens before the
        // float conversion. With width 1080 and spacing 40: slotW is 240, slot2Position is 520 and
        // slot3Position is 800.
        float slotW = (width - 3 * sh) / 4;
        slotWidth = (int) slotW;
        slot2Position = (int) (sh + 2 * slotW);
        slot3Position = (int) (2 * sh + 3 * slotW);

        // Same example: cx is 540, so leftEdge is 380, rightEdge is 660, centerX is 520 and
        // bottomEdge is 280.
        float cx = width / 2;
        float half = slotW / 2f;
        leftEdge = (int) (cx - half - sh);
        rightEdge = (int) (width / 2 + half);
        centerX = (width / 2 - sh / 2);
        bottomEdge = (int) (slotW + sh);

        // With margin 70, innerOffset is 10 and extent is 80.
        innerOffset = margin / 7;
        insetSize = sh / 8;
        extent = margin + innerOffset;
    }

    /* ---- abstract / overridable ---- */

    /** subclasses implement the actual drawing */
    public abstract void draw(Canvas canvas);

    /** default simply delegates */
    public void render(Canvas canvas) { draw(canvas); }
    public void onDrag(TouchEvent from, TouchEvent to, int x, int y) {}
    public abstract boolean onTouch(int x, int y);

    public void clearTouchAreas() { touchAreas = null; }
    public void resetTimer() { startTime = System.currentTimeMillis(); }
    public int elapsedTime() { return (int) (System.currentTimeMillis() - startTime); }
    /**
     * A zero-size rectangle that findTouchArea's strict comparisons never hit. It still takes an
     * index and makes hasTouchAreas return true.
     */
    public void addBlockingArea(boolean b) { if (b) addTouchArea(-9999, -9999, -9999, -9999); }
    public void addTouchArea(float a, float b, float c, float d) { addTouchArea((int)a,(int)b,(int)c,(int)d); }
    public void addTouchArea(RectF r) { addTouchArea(r.left, r.top, r.right, r.bottom); }
    public boolean hasTouchAreas() { return touchAreas != null; }
    public boolean onBack() { return false; }
    /** hook called from flushPending when an update was marked – subclasses override */
    protected void onPendingUpdate() {}

    protected void drawNumberedText(Canvas c, int x, int y, int n, String pfx) {
        game.renderer.fontSet.drawText(c, x, y, pfx + n);
    }

    protected void drawCenteredText(Canvas c, int y, String s) {
        game.renderer.fontSet.drawText(c, ScreenLayout.rawWidth / 2, y, s);
    }

    protected void drawText(Canvas c, int x, int y, String s) {
        game.renderer.fontSet.drawText(c, x, y, s);
    }

    protected void drawLabel(Canvas c, int x, int y, int mode, String s) {
        game.renderer.fontSet.drawText(c, x, y, s);
    }

    public void onShow() {}

    public void onHide() {}

    /**
     * The flag is cleared before the hook runs, so a markPending call made inside onPendingUpdate
     * is kept for the next flush.
     */
    public void flushPending() {
        if (pendingUpdate) {
            pendingUpdate = false;
            onPendingUpdate();
        }
    }

    /**
     * Edges are excluded. When rectangles overlap, the earliest added wins. Returns -1 if the list
     * is null or nothing contains the point.
     */
    public int findTouchArea(int x, int y) {
        if (touchAreas != null) {
            for (int i = 0; i < touchAreas.size(); i++) {
                int[] a = touchAreas.get(i);
                if (x > a[0] && x < a[2] && y > a[1] && y < a[3]) return i;
            }
        }
        return -1;
    }

    public String getText(int id) { return game.activity.getString(id); }

    public void markPending() { pendingUpdate = true; }

    /**
     * Plays the splash that toggleSound requested, but only once soundActive is false. Until then
     * the request stays set for a later call.
     */
    public void resolvePending() {
        if (game.renderer.splashRequested && !game.renderer.soundActive) {
            game.renderer.splashRequested = false;
            game.renderer.playSplashSound();
        }
    }

    /** default tap handling – marks the widget as touched */
    public boolean onTap(int x, int y, TouchEvent evt) { touched = true; return true; }
}
