/*
 * Hosts the game as an Android activity. onCreate installs a filter for uncaught exceptions, fixes
 * the orientation, writes the screen sizes into the static ScreenLayout fields, then builds the
 * GameContext, position reporter, rate controller and the full-screen and banner ads before
 * calling HostActivity's onCreate; onGameReady builds the GameView inside a RelativeLayout,
 * attaches the banner and creates the interstitial. The lifecycle methods pause and resume the
 * banner, position reporter, play timer and render thread, and focus changes feed the time spent
 * away back to the level. Store pages, sharing and toasts are all posted to handler and do nothing
 * while it is null, and the page and share helpers swallow their exceptions.
 */
package com.alleto.mrbutton;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import host.HostActivity;
import ads.AdBase;
import ads.BannerAd;
import ads.FullScreenAd;
import ads.InterstitialAd;
import storage.DatabaseListener;
import util.RandomUtil;
import extras.RateController;
import app.game.ActionLimiter;
import app.game.AppLinks;
import app.game.ScreenLayout;
import app.game.TabletDetector;

public class MainActivity extends HostActivity
        implements RateController.Listener, BannerAd.Listener, PositionReporter.PositionListener, AdBase.Listener {
    static boolean debugFlag = false;
    /**
     * Paused in onPause and resumed in onResume whenever it is non-null.
     */
    public DatabaseListener playTimer;
    private AudioManager audioManager;
    public GameView gameView;
    /**
     * Time focus was last lost; 0 until the first loss, which keeps the pause offset from being
     * applied.
     */
    private long pauseTimeMillis = 0L;
    public TabletDetector orientationHelper;
    private RelativeLayout rootLayout;
    private RateController rateController;
    private GameContext gameSession;
    public PositionReporter positionReporter;
    /**
     * True from the end of onResume until onStop begins.
     */
    public boolean isResumed = false;
    public long startTimeMillis;
    public InterstitialAd interstitialAd;
    /**
     * Set when the crash filter absorbs an exception.
     */
    private boolean crashed = false;
    /** The default handler from before the first instance, so a new instance's handler does not chain the old ones. */
    private static Thread.UncaughtExceptionHandler originalHandler;
    /**
     * Display density from updateDisplayMetrics, passed on to GameView and
     * ScreenLayout.updateLayout.
     */
    private float density;
    boolean ignoreFocus = false;
    /**
     * True while the window lacks focus, as set by onWindowFocusChanged.
     */
    boolean lostFocus = false;
    /**
     * Time of the last toast from showToast, showImageToast or showCenteredToast;
     * onWindowFocusChanged uses it to skip a touch reset.
     */
    private long lastToastTime = 0L;
    public ActionLimiter actionLimiter;
    /**
     * Most recent toast from showToast, showImageToast or showCenteredToast; cancelToast cancels
     * and clears it.
     */
    Toast currentToast = null;

    @Override
    public void onRateClosed() {
    }

    /**
     * Maps mode codes 0 to 5 to their string resources and any other code to an empty string;
     * getModeLabelForCode has the same mapping and is public.
     */
    private String getModeLabel(int mode) {
        switch (mode) {
            case 0:
                return getString(R.string.txt_mark);
            case 1:
                return getString(R.string.txt_slide);
            case 2:
                return getString(R.string.txt_pop);
            case 3:
                return getString(R.string.txt_puzzle);
            case 4:
                return getString(R.string.txt_cut_off);
            case 5:
                return getString(R.string.txt_cut_off_2);
            default:
                return "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Needs orientationHelper to exist, so onCreate creates it first. Screens that
     * GameContext.hasLargeScreen rejects are always portrait; large screens turn landscape only
     * when isTablet is true.
     */
    private void updateOrientation() {
        if (!GameContext.hasLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        if (orientationHelper.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * screenDp takes the shorter side and longSide the longer one, so they do not depend on
     * rotation. For example, 1080x1920 and 1920x1080 both give 1080 and 1920. All the static sizes
     * are written before updateLayout runs.
     */
    private void updateDisplayMetrics(int width, int height) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // A negative width means "use the real display size"
        if (width < 0) {
            ScreenLayout.rawWidth = metrics.widthPixels;
            ScreenLayout.rawHeight = metrics.heightPixels;
        } else {
            ScreenLayout.rawWidth = width;
            ScreenLayout.rawHeight = height;
        }
        ScreenLayout.screenDp = Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight);
        ScreenLayout.longSide = Math.max(ScreenLayout.rawWidth, ScreenLayout.rawHeight);
        ScreenLayout.updateLayout(this, density, orientationHelper.isTablet());
    }

    /**
     * Posting defers the restart to the handler's thread after the current work; finish closes
     * this instance and startActivity opens a fresh one with no extras. Nothing happens while
     * handler is null.
     */
    public void recreateActivity() {
        if (handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
                    finish();
                    startActivity(restartIntent);
                }
            });
        }
    }

    /**
     * Tries two ad paths in turn and returns whether either showed. interstitialAd gets a long and
     * an int from prefs (defaults 100 and 5); if it shows, the full-screen ad is stopped.
     * Otherwise fullScreenAd.showIfReady is asked, with the sound setting and the muteSoundInAds
     * pref, and on success the interstitial is dismissed and the game view's touch is reset.
     */
    public boolean tryShowInterstitial() {
        if (interstitialAd != null) {
            long lastShownMs = gameSession.prefs.getLong("fullScreenTSPAdsDTs", 100L);
            int probability = gameSession.prefs.getInt("fullScreenTSPProb", 5);
            if (interstitialAd.tryShow(lastShownMs, probability)) {
                if (fullScreenAd != null) {
                    fullScreenAd.stop();
                }
                return true;
            }
        }
        // Relies on fullScreenAd, which onCreate creates.
        boolean shown = fullScreenAd.showIfReady(gameSession.soundEnabled, gameSession.prefs.getBoolean("muteSoundInAds", false));
        if (shown && interstitialAd != null) {
            interstitialAd.dismiss();
        }
        if (gameView != null && shown) {
            gameView.resetTouch();
        }
        return shown;
    }

    /**
     * The rate toast appears only while the toastToRate pref is 1, which is also its default. The
     * store page opens on the handler's thread, and ScreenLayout.animationsOff, which onCreate
     * sets through AppLinks.checkUnlocked, picks which of two package pages AppLinks.marketUrlFor
     * builds. Failures, such as no app to handle the link, are ignored.
     */
    public void rateApp() {
        if (gameSession.prefs.getInt("toastToRate", 1) == 1) {
            try {
                gameSession.activity.showRateToast(Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (ScreenLayout.animationsOff) {
                            intent.setData(Uri.parse(AppLinks.marketUrlFor("com.example.tapgamepro")));
                        } else {
                            intent.setData(Uri.parse(AppLinks.marketUrlFor("com.example.tapgame")));
                        }
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Opens AppLinks.publisherSearchUrl() with ACTION_VIEW on the handler's thread; any failure to
     * start it is ignored.
     */
    public void openMoreAppsPage() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppLinks.publisherSearchUrl()));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Runs RandomUtil.share on the handler's thread and ignores any exception it throws.
     */
    public void openShareDialog() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        RandomUtil.share(MainActivity.this);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * The early null check skips posting when nothing is held; the check is repeated inside the
     * runnable because an earlier post may have cleared currentToast before this one runs.
     */
    public void cancelToast() {
        if (currentToast == null) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentToast != null) {
                            currentToast.cancel();
                        }
                        currentToast = null;
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Announces a new position unless there is no session or state or the current state is a
     * LevelState: sound 4 plays if sound is on, then a long toast formats txt_position_info with
     * the mode label and position. Any exception is ignored.
     */
    @Override
    public void onPositionChanged(int mode, int position) {
        String modeText = getModeLabel(mode);
        try {
            if (gameSession != null && gameSession.state != null
                    && !(gameSession.state instanceof LevelState)) {
                if (gameSession.soundPlayer != null && gameSession.soundEnabled) {
                    gameSession.soundPlayer.play(4);
                }
                showMessageToast(String.format(getString(R.string.txt_position_info), modeText, position), R.drawable.ic_launcher);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the view tree: metrics are recomputed for the requested size (negative means the
     * real display), a new GameView with the measured density becomes the child of a new
     * RelativeLayout that replaces the content, and the banner is attached to that layout. Needs
     * bannerAd and gameSession from onCreate.
     */
    @Override
    public void onGameReady(int mode, int requestedWidth, int requestedHeight) {
        updateDisplayMetrics(requestedWidth, requestedHeight);
        gameView = null;
        gameView = new GameView(this, gameSession, mode);
        gameView.setDensity(density);
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(gameView);
        setContentView(rootLayout);
        bannerAd.attach(rootLayout);
        // When animationsOff is set, bannerHeight keeps its previous value instead of the banner
        // height.
        if (!ScreenLayout.animationsOff) {
            ScreenLayout.bannerHeight = bannerAd.bannerHeight(this);
        }
        float bannerHeight = ScreenLayout.bannerHeight;
        float total = ScreenLayout.rawHeight;
        float scale = bannerHeight / total;
        // ScreenLayout.large is set once the banner takes at least 5.3% of the height and is never
        // cleared here. For example, a 100 px banner on 1920 px gives 0.052 and leaves it as it
        // was, while 120 px gives 0.0625 and sets it.
        if (scale >= 0.053F - 0.0F) {
            ScreenLayout.large = true;
        }
        // Until this first runs interstitialAd is null, and tryShowInterstitial goes straight to
        // the full-screen ad.
        interstitialAd = new InterstitialAd(this, gameSession.database, handler, bannerAd);
    }

    /**
     * Lets the current state react when an ad is hidden; nothing happens without a session or
     * state.
     */
    @Override
    public void onAdHidden() {
        if (gameSession != null && gameSession.state != null) {
            gameSession.state.onHide();
        }
    }

    /**
     * GameOverMenu, for one, refreshes in its onShow.
     */
    @Override
    public void onAdShown() {
        if (gameSession != null && gameSession.state != null) {
            gameSession.state.onShow();
        }
    }

    /**
     * The order matters: the handler must exist before anything posts to it, orientationHelper
     * before updateOrientation and updateDisplayMetrics, animationsOff before the ads that take
     * it, and the session before the reporter, launch counter and ad ids that read from it.
     * HostActivity's onCreate runs only after all of that.
     */
    @Override
    public void onCreate(Bundle savedState) {

        // The static ScreenLayout fields outlive an activity instance, so the width is cleared
        // until updateDisplayMetrics writes a new one.
        ScreenLayout.rawWidth = 0;
        PrivacyDialog.resetAccepted();
        super.configure(true, true, true);
        this.handler = new Handler();

        // Known native, WebView and ads crashes only close the activity instead of crashing the app
        if (originalHandler == null)
            originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Builds one searchable string from the stack trace, the message and the cause's
                // message; a missing cause throws inside the second try and is skipped, and a null
                // message is appended as the text null.
                String stackTrace = Log.getStackTraceString(throwable);
                try {
                    stackTrace += throwable.getMessage();
                } catch (Exception ignored) {
                }
                try {
                    stackTrace += throwable.getCause().getMessage();
                } catch (Exception ignored) {
                }
                if (stackTrace == null) {
                    if (!crashed) {
                        originalHandler.uncaughtException(thread, throwable);
                    }
                    return;
                }
                // A match anywhere in that string, in the trace or in either message, marks the
                // crash as one to absorb.
                boolean shouldIgnore = stackTrace.contains("signal")
                        || stackTrace.contains("chromium")
                        || stackTrace.contains("BadTokenException")
                        || stackTrace.contains("ClassNotFound")
                        || stackTrace.contains("OutOfMemory")
                        || stackTrace.contains(".gms");
                if (shouldIgnore) {
                    // Once set, crashed also keeps every later uncaught exception, matched or not,
                    // from reaching the original handler.
                    crashed = true;
                    finish();
                    // The main thread's looper has stopped, so there the process ends instead.
                    if (thread == getMainLooper().getThread())
                        android.os.Process.killProcess(android.os.Process.myPid());
                } else if (!crashed) {
                    originalHandler.uncaughtException(thread, throwable);
                }
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // animationsOff is read again through AppLinks.checkUnlocked with its current value,
        // before the ads below receive it.
        ScreenLayout.animationsOff = AppLinks.checkUnlocked(ScreenLayout.animationsOff, this);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        orientationHelper = new TabletDetector(this);
        updateOrientation();
        updateDisplayMetrics(-1, -1);

        BannerAd.setEnabled(true);

        // Android requires window features to be requested before content is set, which happens in
        // onGameReady.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        // A game view still held here has its render thread stopped, joined and cleared before the
        // session is dropped.
        if (gameView != null) {
            GameThread renderThread = gameView.renderThread;
            if (renderThread != null) {
                renderThread.setRunning(false);
                try {
                    gameView.renderThread.join();
                    gameView.renderThread = null;
                } catch (Exception ignored) {
                }
            }
        }
        if (gameSession != null) {
            gameSession = null;
            gameView = null;
            System.gc();
        }
        if (gameSession == null) {
            gameSession = new GameContext(this, getApplicationContext());
        }

        // The reporter reads gameSession.prefs, and the rate controller takes the width
        // updateDisplayMetrics just wrote.
        positionReporter = new PositionReporter(gameSession.prefs, this);
        rateController = new RateController(this, handler, ScreenLayout.rawWidth, this);
        gameSession.database.increment("LAUNCHES");
        // The first launches wait longer before a full-screen ad
        long interstitialDelay = 240000L;
        // LAUNCHES is read after the increment above, so once it exceeds 2 the delay drops from
        // 240000 ms (4 minutes) to 40000 ms (40 seconds).
        if (gameSession.database.getCount("LAUNCHES") > 2) {
            interstitialDelay = 40000L;
        }
        // The fullScreenAdsDTs pref is multiplied by 1000, so its default of 210 becomes 210000
        // ms; the ad id falls back to a fixed string when its pref is absent.
        fullScreenAd = new FullScreenAd(
                this, handler, ScreenLayout.animationsOff, false,
                gameSession.prefs.getString("a_id_full", "ca-app-pub-0000000000000000/0000000000"),
                20000L,
                gameSession.prefs.getLong("fullScreenAdsDTs", 210L) * 1000L,
                interstitialDelay, this);
        bannerAd = new BannerAd(
                this, handler, ScreenLayout.animationsOff, false,
                gameSession.prefs.getString("a_id_menu", "ca-app-pub-0000000000000000/1111111111"),
                null, this);
        actionLimiter = new ActionLimiter(null);
        startTimeMillis = System.currentTimeMillis();
        super.onCreate(savedState);
        AdBase.init();
    }

    /**
     * Rate controller, banner, HostActivity and sound player are released in that order, and
     * finally every pending handler callback and message is removed, so posted toasts and page
     * openings do not run afterwards.
     */
    @Override
    public void onDestroy() {
        if (rateController != null) {
            rateController.dispose();
        }
        bannerAd.destroy();
        super.onDestroy();
        if (gameSession != null && gameSession.soundPlayer != null) {
            gameSession.soundPlayer.release();
        }
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Volume keys adjust the music stream with the system volume UI and are consumed whenever
     * audioManager exists; Back is consumed only when the current state's onBack returns true, and
     * every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (audioManager != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && gameSession != null
                && gameSession.state != null && gameSession.state.onBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drawing stops before this returns: touch is reset and the render thread is told to stop and
     * then joined. The thread reference is kept, and onResume restarts drawing through
     * startGameThread.
     */
    @Override
    public void onPause() {
        super.onPause();
        bannerAd.pause();
        if (positionReporter != null) {
            positionReporter.pause();
        }
        if (playTimer != null) {
            playTimer.pause();
        }
        if (gameView != null) {
            gameView.resetTouch();
            if (gameView.renderThread != null) {
                gameView.renderThread.setRunning(false);
                try {
                    gameView.renderThread.join();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reloads the level through GameBoard.load when the session has none, and restarts the game
     * thread unless the view was destroyed. isResumed is set last.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (positionReporter != null) {
            positionReporter.resume();
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (gameSession != null && gameSession.level == null) {
            gameSession.level = GameBoard.load(this, gameSession, true);
        }
        if (gameView != null && !gameView.destroyed) {
            gameView.startGameThread();
        }
        if (playTimer != null) {
            playTimer.resume();
        }
        isResumed = true;
    }

    /**
     * isResumed is cleared before the full-screen ad and the interstitial are told about the stop.
     */
    @Override
    protected void onStop() {
        isResumed = false;
        if (gameSession != null && gameSession.activity != null && gameSession.activity.fullScreenAd != null) {
            gameSession.activity.fullScreenAd.onHostStop();
        }
        if (interstitialAd != null) {
            interstitialAd.release();
        }
        super.onStop();
    }

    /**
     * Measures how long focus was away: losing it records the time, and regaining it passes the
     * gap to the level, for example lost at 10000 and regained at 13500 gives 3500 ms. While
     * pauseTimeMillis is still 0 nothing is applied.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (gameSession == null) {
            return;
        }
        if (hasFocus) {
            if (gameSession.level != null && pauseTimeMillis != 0) {
                gameSession.level.setPauseOffsetMs(System.currentTimeMillis() - pauseTimeMillis);
            }
            lostFocus = false;
        } else {
            lostFocus = true;
            pauseTimeMillis = System.currentTimeMillis();
            // A toast from showToast, showImageToast or showCenteredToast within the last 3000 ms
            // skips the touch reset.
            if (gameView != null && System.currentTimeMillis() - lastToastTime > 3000L) {
                gameView.resetTouch();
            }
        }
    }

    /**
     * Opens AppLinks.proMarketUrl() with ACTION_VIEW on the handler's thread and ignores failures.
     */
    public void openPrivacyPolicy() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppLinks.proMarketUrl()));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Inflates toast_layout with the given text and default placement. currentToast is overwritten
     * without cancelling the toast it held, so cancelToast only reaches the newest one. Unlike the
     * page helpers, exceptions here are not caught.
     */
    public void showToast(final String message, final int duration) {
        lastToastTime = System.currentTimeMillis();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View toastLayout = getLayoutInflater().inflate(
                            R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView textView = toastLayout.findViewById(R.id.textToast);
                    textView.setText(message);
                    currentToast = new Toast(getApplicationContext());
                    currentToast.setDuration(duration);
                    currentToast.setView(toastLayout);
                    currentToast.show();
                }
            });
        }
    }

    /**
     * The message is parsed as HTML, and both views are optional in the layout. The toast sits at
     * the top centre, offset by a sixteenth of the shorter screen side, for example 1080 / 16 = 67
     * px.
     */
    public void showImageToast(final String message, final int iconResId, final int duration) {
        lastToastTime = System.currentTimeMillis();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View toastLayout = getLayoutInflater().inflate(
                            R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout_root));
                    ImageView imageView = toastLayout.findViewById(R.id.imageToast);
                    if (imageView != null) {
                        imageView.setImageResource(iconResId);
                    }
                    TextView textView = toastLayout.findViewById(R.id.textToast);
                    if (textView != null) {
                        try {
                            textView.setText(Html.fromHtml(message));
                        } catch (Exception ignored) {
                        }
                    }
                    currentToast = new Toast(getApplicationContext());
                    currentToast.setDuration(duration);
                    currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            0, Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / 16);
                    currentToast.setView(toastLayout);
                    currentToast.show();
                }
            });
        }
    }

    /**
     * Always uses the long duration.
     */
    public void showMessageToast(String message, int iconResId) {
        showImageToast(message, iconResId, Toast.LENGTH_LONG);
    }

    /**
     * Uses the rate layout and a fixed message. It neither updates lastToastTime nor stores the
     * toast in currentToast, so cancelToast cannot cancel it and a focus loss right after still
     * resets touch.
     */
    public void showRateToast(int duration) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View toastLayout = getLayoutInflater().inflate(
                            R.layout.toast_layout_rate,
                            (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView textView = toastLayout.findViewById(R.id.textToast);
                    textView.setText(getString(R.string.scroll_to_rate));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(duration);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            0, Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / 16);
                    toast.setView(toastLayout);
                    toast.show();
                }
            });
        }
    }

    /**
     * Always uses the short duration.
     */
    public void showToastResource(int message) {
        showToast(getString(message), Toast.LENGTH_SHORT);
    }

    /**
     * Same top-centre placement and offset as showImageToast, but with plain text and no icon.
     */
    public void showCenteredToast(final String message, final int duration) {
        lastToastTime = System.currentTimeMillis();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View toastLayout = getLayoutInflater().inflate(
                            R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView textView = toastLayout.findViewById(R.id.textToast);
                    textView.setText(message);
                    currentToast = new Toast(getApplicationContext());
                    currentToast.setDuration(duration);
                    currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            0, Math.min(ScreenLayout.rawWidth, ScreenLayout.rawHeight) / 16);
                    currentToast.setView(toastLayout);
                    currentToast.show();
                }
            });
        }
    }

    /**
     * Public form of getModeLabel: codes 0 to 5 give string resources, any other code an empty
     * string.
     */
    public String getModeLabelForCode(int mode) {
        switch (mode) {
            case 0:
                return getString(R.string.txt_mark);
            case 1:
                return getString(R.string.txt_slide);
            case 2:
                return getString(R.string.txt_pop);
            case 3:
                return getString(R.string.txt_puzzle);
            case 4:
                return getString(R.string.txt_cut_off);
            case 5:
                return getString(R.string.txt_cut_off_2);
            default:
                return "";
        }
    }
}
