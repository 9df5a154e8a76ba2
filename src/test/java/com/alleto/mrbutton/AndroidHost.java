/*
 * Test rule that runs MainActivity under Robolectric with a bitmap-backed surface and drives it
 * from script lines. launch builds the activity, matches its requested orientation and fires the
 * surface callbacks. run turns each line into touch or key events, dialog clicks, waits or
 * screenshots. pass advances real time and the main looper together and calls watch, which logs
 * toasts, dialogs, started activities and state changes, and relaunches MainActivity when the game
 * starts it. The game and its state are read reflectively from the activity, and after shuts
 * everything down: pause, surface gone, stop, destroy.
 */
package com.alleto.mrbutton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The Android host's part under Robolectric: starts MainActivity, gives it a surface, plays user actions, logs. Use as a @Rule. */
public class AndroidHost extends ExternalResource {
    /** The surface Android gives a SurfaceView (registered in robolectric.properties): lockCanvas draws into a bitmap. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        /**
         * The SurfaceView this shadow stands behind; its size decides the bitmap size.
         */
        @RealObject SurfaceView view;
        /**
         * Double buffer: lockCanvas draws into back and unlockCanvasAndPost swaps the two, so
         * front always holds the last posted frame.
         */
        Bitmap back, front;
        /**
         * True between the create and destroy callbacks. While it is false, lockCanvas returns
         * null, as a holder without a surface does.
         */
        boolean valid;
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Canvas lockCanvas() {
                // Locks on the shadow itself, because the game thread locks and posts while the
                // test thread reads frames and changes valid.
                synchronized (Surface.this) {
                    if (!valid) return null;
                    // Falls back to the display size while layout has not yet given the view a
                    // size.
                    int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
                    int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
                    // Reused between frames and reallocated only when missing or resized. After a
                    // swap, back is the previous front, so a new frame is drawn over older
                    // content, and the second frame allocates the second bitmap.
                    if (back == null || back.getWidth() != w || back.getHeight() != h) back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    return new Canvas(back);
                }
            }
            @Override public void unlockCanvasAndPost(Canvas canvas) {
                synchronized (Surface.this) { Bitmap b = front; front = back; back = b; }
            }
        };
        @Implementation @Override protected SurfaceHolder getHolder() { return holder; }
        @Override public FakeSurfaceHolder getFakeSurfaceHolder() { return holder; }
        /** A copy of the last posted frame, or null. */
        public synchronized Bitmap frame() { return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false); }
        /**
         * Plays the holder callbacks that signal the surface appearing or going away.
         */
        void callback(boolean create) {
            // Marked valid before the callbacks, so a game thread started in surfaceCreated can
            // lock a canvas at once.
            if (create) synchronized (this) { valid = true; }
            // Iterates over a copy, so callbacks may add or remove listeners while they are being
            // called.
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                if (create) {
                    c.surfaceCreated(holder);
                    // Reports RGBA_8888 and the view's current size, which may still be 0 before
                    // layout.
                    c.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else c.surfaceDestroyed(holder);
            }
            // Marked invalid only after surfaceDestroyed returns, so a renderer still finishing a
            // frame there can lock and post.
            if (!create) synchronized (this) { valid = false; }
        }
    }

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final StringBuilder log = new StringBuilder();
    /**
     * Folder for shots and log.txt, or null.
     */
    private final File out;
    /**
     * How many toasts and dialogs watch has already logged, so each is logged once.
     */
    private int toasts, dialogs;
    /**
     * Simple name of the last logged state; it starts empty so the first watch logs the current
     * one.
     */
    private String lastState = "";
    /**
     * Wall time up to which the main looper has been advanced; pass moves it forward.
     */
    private long clock;

    /** out: folder for shots and log.txt, or null to keep the log in memory only. */
    public AndroidHost(File out) {
        this.out = out;
        if (out != null) {
            // Creates the folder and removes any log left from an earlier run, since log only
            // appends.
            out.mkdirs();
            new File(out, "log.txt").delete();
        }
    }

    /** Closes the activity as Android does when it goes away, which stops the game thread. */
    @Override
    protected void after() {
        // Does nothing when no activity is running. The order is pause, destroy the surface, then
        // stop and destroy. controller stays set; relaunch and watch clear it afterwards.
        if (controller == null) return;
        controller.pause();
        surface().callback(false);
        controller.stop().destroy();
    }

    public MainActivity start() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private MainActivity launch(Intent intent) {
        // setup runs create, start and resume and makes the activity visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // As Android does, the screen turns to the orientation the activity asks for before its surface exists.
        int want = activity.getRequestedOrientation();
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only a fixed portrait or landscape request that differs from the current configuration
        // triggers a rotation; any other request leaves it as it is.
        if (want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land || want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land) {
            // Adding +port or +land to the qualifiers switches the simulated screen;
            // configurationChange then delivers it, and idle drains whatever it posted.
            RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
            controller.configurationChange();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The surface callbacks come last, so the game sees the surface only after the activity is
        // resumed and rotated.
        surface().callback(true);
        // pass advances the main looper by the real time measured from here.
        clock = System.currentTimeMillis();
        return activity;
    }

    public Surface surface() {
        // Works only when the Surface shadow is registered for SurfaceView; otherwise the cast
        // fails.
        return Shadow.extract(activity.gameView);
    }

    public GameContext game() {
        try {
            // Reads the private gameSession field reflectively. It is null until the game is
            // created, and a reflection failure becomes a RuntimeException.
            Field f = MainActivity.class.getDeclaredField("gameSession");
            f.setAccessible(true);
            return (GameContext) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public BoardWidget state() {
        GameContext g = game();
        // null when there is no game yet.
        return g == null ? null : g.state;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing; a dialog underneath it is
        // not returned.
        return d != null && d.isShowing() ? d : null;
    }

    public void log(String line) {
        log.append(line).append('\n');
        System.out.println(line);
        if (out != null) {
            // Opens log.txt in append mode for every line, so the file holds everything up to a
            // failure. A write error fails the test.
            try (FileOutputStream f = new FileOutputStream(new File(out, "log.txt"), true)) {
                f.write((line + "\n").getBytes("UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets ms of real time pass in small steps, running the main looper on the same clock. */
    public void pass(long ms) {
        // Always takes at least one 10 ms step, even for 0, so every call advances the looper and
        // runs watch.
        long end = System.currentTimeMillis() + ms;
        do {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            long now = System.currentTimeMillis();
            // Advances the paused main looper by the real time since the last step, so main-thread
            // delays match the wall clock the game thread runs on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            watch();
        } while (System.currentTimeMillis() < end);
    }

    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Checks first, so a condition that is already true returns at once without passing time.
        // The last check may land up to one step past the timeout.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            pass(20);
        }
        return true;
    }

    /** Logs new toasts, dialogs, started activities and state changes; starts a MainActivity the game asked for. */
    private void watch() {
        List<Toast> t = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
        // A toast with a view is read from its TextViews; a text-only toast has no view, so its
        // text comes from the shadow's text field.
        for (; toasts < t.size(); toasts++) log("toast: " + (t.get(toasts).getView() != null ? texts(t.get(toasts).getView())
                : ReflectionHelpers.getField(Shadow.extract(t.get(toasts)), "text")));
        List<Dialog> d = ShadowDialog.getShownDialogs();
        // The shown list keeps every dialog, so the running index logs each one once, even after
        // it closes.
        for (; dialogs < d.size(); dialogs++) log("dialog: " + texts(d.get(dialogs).getWindow().getDecorView()));
        Intent i;
        while ((i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A chooser carries the real intent in EXTRA_INTENT; its action, data and text are
            // logged in brackets.
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            log("activity: " + i.getAction() + " " + i.getData() + (i.getComponent() != null ? " " + i.getComponent().getClassName() : "")
                    + (inner != null ? " [" + inner.getAction() + " " + inner.getData() + " " + inner.getStringExtra(Intent.EXTRA_TEXT) + "]" : ""));
            // When the game starts MainActivity itself, the old activity pauses and loses its
            // surface, the new one launches, then the old one stops and is destroyed. surface() is
            // called before launch because it reads the current activity.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                ActivityController<MainActivity> old = controller;
                old.pause();
                surface().callback(false);
                launch(i);
                old.stop().destroy();
            }
        }
        // A finishing activity is closed and the controller dropped, so later calls skip this
        // branch and after does nothing more.
        if (controller != null && activity.isFinishing()) {
            log("activity finished");
            after();
            controller = null;
        }
        BoardWidget s = state();
        // An anonymous state, such as the one onGameThread installs, has an empty simple name, so
        // the log line for it shows nothing after "state:".
        String name = s == null ? "null" : s.getClass().getSimpleName();
        if (!name.equals(lastState)) log("state: " + (lastState = name));
    }

    private static String texts(View v) {
        // Hidden views and everything under them are skipped.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            // Line breaks and the spaces around them become " / ": a text of Yes, a newline, then
            // No gives "[Yes / No] ". Button is a TextView, so button labels are included.
            String t = ((TextView) v).getText().toString().trim().replaceAll("\\s*\n\\s*", " / ");
            return t.isEmpty() ? "" : "[" + t + "] ";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) s.append(texts(((ViewGroup) v).getChildAt(n)));
        }
        return s.toString();
    }

    private void touch(int action, float x, float y, long down) {
        // Every event of one gesture shares the down time; the event time is now and the meta
        // state is 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    private View view(String idName) {
        Dialog d = dialog();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // Resolves the id name in the app's resources. It fails when no dialog is showing, the
        // name is unknown, or the dialog lacks the view.
        View v = d == null || id == 0 ? null : d.findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + idName + " in a showing dialog");
        return v;
    }

    /** Runs one script line: tap x y | swipe x1 y1 x2 y2 | key NAME | wait ms | click id | type id text | shot name | launch. */
    public void run(String line) throws Exception {
        // A limit of 3 keeps the rest of the line as the third piece, so "type name hello world"
        // types "hello world".
        String[] a = line.trim().split("\\s+", 3);
        // Blank lines and lines starting with # are skipped without logging or waiting.
        if (a[0].isEmpty() || a[0].startsWith("#")) return;
        log("> " + line.trim());
        switch (a[0]) {
            case "tap": case "swipe": {
                // Split again without a limit, since swipe needs five tokens.
                String[] p = line.trim().split("\\s+");
                float x1 = Float.parseFloat(p[1]), y1 = Float.parseFloat(p[2]);
                float x2 = a[0].equals("tap") ? x1 : Float.parseFloat(p[3]), y2 = a[0].equals("tap") ? y1 : Float.parseFloat(p[4]);
                long down = SystemClock.uptimeMillis();
                touch(MotionEvent.ACTION_DOWN, x1, y1, down);
                // A swipe sends 10 moves 20 ms apart along a straight line: from (0,0) to
                // (100,50), the third move lands at (30,15). A tap goes straight to the up event.
                for (int n = 1; a[0].equals("swipe") && n <= 10; n++) {
                    pass(20);
                    touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * n / 10, y1 + (y2 - y1) * n / 10, down);
                }
                // Holds 50 ms before the up event, for both taps and swipes.
                pass(50);
                touch(MotionEvent.ACTION_UP, x2, y2, down);
                break;
            }
            case "key": {
                // Script names leave out the KEYCODE_ prefix, so "key BACK" sends KEYCODE_BACK; an
                // unknown name gives KEYCODE_UNKNOWN.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent k = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
                    // Checked for each event, so if the down event closes a dialog, the up event
                    // goes to the activity.
                    if (dialog() != null) dialog().dispatchKeyEvent(k);
                    else activity.dispatchKeyEvent(k);
                }
                break;
            }
            case "wait": pass(Long.parseLong(a[1])); break;
            case "launch": relaunch(); break;
            case "click": view(a[1]).performClick(); break;
            // A type step with no text clears the field.
            case "type": ((TextView) view(a[1])).setText(a.length > 2 ? a[2] : ""); break;
            case "shot": {
                Bitmap b = surface().frame();
                if (b == null) throw new IllegalStateException("no frame posted yet");
                // Saved as a lossless PNG named after the step, inside out.
                try (FileOutputStream f = new FileOutputStream(new File(out, a[1] + ".png"))) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                log("shot: " + a[1] + ".png" + (dialog() != null ? " with dialog: " + texts(dialog().getWindow().getDecorView()) : ""));
                break;
            }
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step ends with 20 ms, so the logged screen reflects what the step caused.
        pass(20);
        log("  screen: " + lastState);
    }

    /** A new launch from the home screen (script step "launch"): closes the running activity as Android does, then starts MainActivity. */
    public MainActivity relaunch() {
        // Closes the running activity through after, then starts a fresh one that replaces
        // controller and activity.
        after();
        controller = null;
        return start();
    }

    /** Waits up to 90 s for the condition; fails with the log. */
    public void until(String what, BooleanSupplier c) {
        // Fails after 90 000 ms with the whole log attached.
        org.junit.Assert.assertTrue(what + "\n" + log, waitFor(c, 90000));
    }

    /** Runs r on the game thread between two frames, where the game itself changes screens. */
    public void onGameThread(Runnable r) {
        GameContext g = game();
        AtomicBoolean done = new AtomicBoolean();
        // The current state is replaced and not restored. After r runs, g.state stays this
        // placeholder, which draws nothing and whose onTouch returns false, unless r or the game
        // assigns another state.
        g.state = new BoardWidget(g) {
            @Override
            public void flushPending() {
                // Runs on each flushPending call while the placeholder remains the state; done is
                // set after the first run.
                r.run();
                done.set(true);
            }

            @Override
            public void draw(Canvas c) {
            }

            @Override
            public boolean onTouch(int x, int y) {
                return false;
            }
        };
        // Returns once r has finished at least once, or fails after 90 s.
        until("game thread", done::get);
    }

    /** Runs one script line, rethrowing unchecked. */
    public void step(String line) {
        try {
            run(line);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
