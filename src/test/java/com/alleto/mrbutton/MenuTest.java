/*
 * Drives the screens around play under Robolectric: the orientation splash on a large landscape
 * device, the privacy dialog and what it remembers, the main and about menus, the farewell screen,
 * the mode picker and tutorials, sound and volume keys, ads and the rating prompt. Helpers wait
 * for a screen class (at), tap the centre of a touch area (tapArea), join a dialog's texts
 * (dialogText) and find the next activity start logged after a mark (started). Tests note
 * host.log.length() before a tap, so they only see what that tap caused. relaunch() checks what
 * the database kept. The Volume shadow counts music volume steps.
 */
package com.alleto.mrbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.TextView;
import app.game.AppLinks;
import app.game.EndScreen;
import app.game.OrientationScreen;
import app.game.ScreenLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

/** The screens around the play, used the player's way on the phone screen (the start also on a large one). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * A new test instance, and so a new host, for each test.
     */
    @Rule
    public AndroidHost host = new AndroidHost(null);


    /**
     * Waits until the current state is an instance of c; subclasses count too.
     */
    void at(Class<?> c) {
        host.until(c.getSimpleName(), () -> c.isInstance(host.state()));
    }

    /** Taps the middle of touch area i of the current screen, once the screen has drawn it. */
    void tapArea(int i) {
        host.until("touch area " + i, () -> host.state() != null && host.state().touchAreas != null && host.state().touchAreas.size() > i);
        int[] a = host.state().touchAreas.get(i);
        // Each area is read as left, top, right, bottom; the tap goes to their midpoint.
        host.step("tap " + (a[0] + a[2]) / 2 + " " + (a[1] + a[3]) / 2);
    }

    /**
     * Joins the title, body, description and Never texts, each followed by '|', and skips views
     * the dialog lacks. With no dialog it returns an empty result, so contains checks keep waiting
     * instead of failing.
     */
    String dialogText() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.textViewTitle, R.id.textViewBody, R.id.textViewDescription, R.id.buttonNever}) {
            TextView t = host.dialog() == null ? null : host.dialog().findViewById(id);
            if (t != null) s.append(t.getText()).append('|');
        }
        return s.toString();
    }

    /** The next activity the game started after log position from, as the host logs it. */
    String started(int from) {
        // Waits first, because the start may be logged after the step returns. The result runs to
        // the end of that log line.
        host.until("an activity started", () -> host.log.indexOf("activity: ", from) >= 0);
        int i = host.log.indexOf("activity: ", from);
        return host.log.substring(i, host.log.indexOf("\n", i));
    }

    /**
     * Leaves the privacy dialog open; it is recognised by its checkBoxGame view.
     */
    void privacy() {
        host.start();
        host.until("privacy dialog", () -> host.state() instanceof MainMenu2 && host.dialog() != null && host.dialog().findViewById(R.id.checkBoxGame) != null);
    }

    @BeforeClass
    public static void deadScoreServer() {
        System.setProperty("scores.server", "http://127.0.0.1:9");
    }

    /**
     * Clears the property after the last test, so classes run afterwards do not see it.
     */
    @AfterClass
    public static void noScoreServer() {
        System.clearProperty("scores.server");
    }

    /** The main menu with its buttons, after OK in the privacy dialog. */
    void menu() {
        host.start();
        privacyOk();
    }

    /**
     * Also used after relaunch(), where the dialog shows again unless the box was ticked.
     */
    void privacyOk() {
        host.until("privacy dialog", () -> host.state() instanceof MainMenu2 && host.dialog() != null && host.dialog().findViewById(R.id.checkBoxGame) != null);
        host.step("click buttonOk");
        host.until("menu buttons", () -> host.state() instanceof MainMenu2 && host.state().hasTouchAreas());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void splashBoxesStoreOrientationAndRestartThenIntroAndMenu() {
        MainActivity first = host.start();
        host.until("orientation boxes", () -> host.state() instanceof OrientationScreen && host.state().hasTouchAreas());
        // The boxes appear only after at least 1200 ms of splash.
        assertTrue(host.state().elapsedTime() >= 1200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, first.getRequestedOrientation());
        // Box 1 restarts the activity in portrait, and the new activity no longer counts as a
        // tablet.
        tapArea(1);
        host.until("portrait restart", () -> host.activity != first && host.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && !host.activity.orientationHelper.isTablet() && host.state() instanceof OrientationScreen && host.state().hasTouchAreas());
        MainActivity second = host.activity;
        // Box 0 restarts in landscape; after that the intro runs and the main menu follows.
        tapArea(0);
        host.until("landscape restart", () -> host.activity != second && host.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        at(MainMenu2.class);
        // IntroScreen must appear in the log, after other entries.
        assertTrue(host.log.toString(), host.log.indexOf("state: IntroScreen") > 0);
    }

    @Test
    public void privacyTickedIsRememberedAtNextLaunchAndReadOpensPolicy() {
        privacy();
        assertTrue(dialogText(), dialogText().startsWith(host.activity.getString(R.string.priv_body)));
        int mark = host.log.length();
        // Read opens the policy through a VIEW intent.
        host.step("click buttonRead");
        assertTrue(started(mark).startsWith("activity: " + Intent.ACTION_VIEW));
        // Ticking the box before OK is what keeps the dialog away at the next launch; OK alone
        // asks again, as the next test shows.
        host.step("click checkBoxGame");
        host.step("click buttonOk");
        host.until("menu buttons", () -> host.state() instanceof MainMenu2 && host.state().hasTouchAreas());
        host.relaunch();
        host.until("menu without dialog", () -> host.state() instanceof MainMenu2 && host.state().hasTouchAreas());
        assertEquals(null, host.dialog());
    }

    @Test
    public void privacyBackClosesAppAndOkAloneAsksAgainNextLaunch() {
        privacy();
        host.step("click buttonOk");
        host.relaunch();
        host.until("dialog again", () -> host.state() instanceof MainMenu2 && host.dialog() != null);
        // BACK in the privacy dialog finishes the activity.
        host.step("key BACK");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tapOnSplashBackgroundClearsPrivacy() {
        privacy();
        host.step("click checkBoxGame");
        host.step("click buttonOk");
        host.relaunch();
        // Waits 300 ms into the splash, so the tap lands on the running splash screen.
        host.until("splash", () -> host.state() instanceof OrientationScreen && host.state().elapsedTime() > 300);
        // A tap in the corner, outside the boxes, clears privacy2 in the database, so the dialog
        // shows again.
        host.step("tap 5 5");
        host.until("privacy cleared", () -> !host.game().database.getBoolean("privacy2"));
        host.until("dialog again", () -> host.state() instanceof MainMenu2 && host.dialog() != null);
    }

    @Test
    public void mainMenuButtonsAndBackToFarewell() {
        menu();
        // Main menu areas: 0 opens GameModeScreen, 1 MainMenu, 2 ModeSelectScreen, 3 toggles
        // sound.
        tapArea(0);
        at(GameModeScreen.class);
        host.step("key BACK");
        at(MainMenu2.class);
        tapArea(1);
        at(MainMenu.class);
        host.step("key BACK");
        at(MainMenu2.class);
        tapArea(2);
        at(ModeSelectScreen.class);
        host.step("key BACK");
        at(MainMenu2.class);
        boolean sound = host.game().soundEnabled;
        tapArea(3);
        host.until("sound toggled", () -> host.game().soundEnabled != sound);
        // BACK on the main menu shows EndScreen, which then closes the app; the host's controller
        // becomes null.
        host.step("key BACK");
        at(EndScreen.class);
        host.until("app closed", () -> host.controller == null);
    }

    @Test
    public void farewellClosesAtOnceOnTap() {
        menu();
        host.step("key BACK");
        at(EndScreen.class);
        BoardWidget end = host.state();
        // The screen's own timeout is put a minute off, so within the wait only the tap can close the app.
        end.startTime = System.currentTimeMillis() + 60000;
        host.step("tap 100 100");
        host.until("app closed", () -> host.controller == null);
        // elapsedTime is still negative, so the screen's own timer had not run out when the app
        // closed.
        assertTrue(end.elapsedTime() < 0);
    }

    @Test
    public void playResumesAnUnfinishedSavedGameThroughPause() {
        menu();
        // Starts mode 2 directly on the game thread, so leaving it through pause leaves an
        // unfinished game behind.
        host.onGameThread(() -> GameModeScreen.startMode(2, host.game(), true, false));
        at(LevelState.class);
        host.step("key BACK");
        at(PauseMenu.class);
        host.step("key BACK");
        at(MainMenu2.class);
        tapArea(0);
        // With a game unfinished, PLAY opens its pause menu instead of the picker.
        at(PauseMenu.class);
    }

    @Test
    public void aboutSharesShowsOurAppsTogglesSoundAndReturns() {
        menu();
        tapArea(1);
        at(MainMenu.class);
        int mark = host.log.length();
        tapArea(0);
        // Share goes through a chooser wrapping a SEND intent.
        assertTrue(started(mark).startsWith("activity: " + Intent.ACTION_CHOOSER + " null [" + Intent.ACTION_SEND));
        tapArea(2);
        // Area 2 opens the dialog of the publisher's games; its OK opens the publisher search
        // page.
        host.until("our apps dialog", () -> dialogText().contains(host.activity.getString(R.string.our_games)));
        mark = host.log.length();
        host.step("click buttonOk");
        assertEquals("activity: " + Intent.ACTION_VIEW + " " + AppLinks.publisherSearchUrl(), started(mark));
        boolean sound = host.game().soundEnabled;
        tapArea(1);
        host.until("sound toggled", () -> host.game().soundEnabled != sound);
        // A tap two pixels in from the bottom-left corner returns to the main menu.
        host.step("tap 2 " + (ScreenLayout.rawHeight - 2));
        at(MainMenu2.class);
    }

    @Test
    public void modePickerWrapsRemembersAndStartsTutorialFirst() {
        menu();
        tapArea(0);
        at(GameModeScreen.class);
        // On a first run the picker starts at mode 5. Next wraps from 5 to 0, and previous wraps
        // from 0 to 5 and then moves on to 4.
        assertEquals(5, (int) ReflectionHelpers.getField(host.state(), "selectedMode"));
        tapArea(1);
        host.until("next wraps to 0", () -> (int) ReflectionHelpers.getField(host.state(), "selectedMode") == 0);
        tapArea(0);
        host.until("previous wraps to 5", () -> (int) ReflectionHelpers.getField(host.state(), "selectedMode") == 5);
        tapArea(0);
        host.until("previous", () -> (int) ReflectionHelpers.getField(host.state(), "selectedMode") == 4);
        // PLAY on mode 4 opens its tutorial and sets levelIndex to 4.
        tapArea(2);
        at(TutorialScreen.class);
        assertEquals(4, host.game().levelIndex);
        host.relaunch();
        privacyOk();
        // A new picker after relaunch starts on the mode chosen before, read back from the
        // database.
        assertEquals(4, (int) ReflectionHelpers.getField(new GameModeScreen(host.game()), "selectedMode"));
    }

    @Test
    public void eachModeTutorialRunsItsDemoWithHelpAndPlayStartsTheMode() {
        menu();
        // levelIndex expected for each picker position. Per the assertions, indices 0 to 2 show a
        // Bonuses section in their help and go straight into LevelState, while 3 to 5 open the
        // level list.
        int[] level = {3, 0, 1, 2, 4, 5};
        int[] help = {R.string.puzzle_des, R.string.paris_des, R.string.japan_des, R.string.rome_des, R.string.puzzle_des, R.string.puzzle_des};
        for (int m = 0; m < 6; m++) {
            // The stored last_game_type sets the picker's starting mode, so the picker opens on
            // mode m.
            host.game().database.putInt("last_game_type", m);
            at(MainMenu2.class);
            tapArea(0);
            at(GameModeScreen.class);
            tapArea(3);
            at(TutorialScreen.class);
            String body = host.activity.getString(help[m]);
            // Only the first 20 characters of the help text are compared.
            host.until("help of mode " + m, () -> dialogText().contains(body.substring(0, 20)));
            assertEquals(level[m] <= 2, dialogText().contains("Bonuses\n\uFFFC"));
            host.step("click buttonOk");
            // The private stage field must change after OK, which shows the demo is running.
            int first = (int) ReflectionHelpers.getField(host.state(), "stage");
            host.until("demo of mode " + m + " moves on", () -> (int) ReflectionHelpers.getField(host.state(), "stage") != first);
            // Position 0 leaves the tutorial by BACK instead of PLAY.
            if (m == 0) {
                host.step("key BACK");
                at(MainMenu2.class);
                continue;
            }
            tapArea(0);
            at(level[m] <= 2 ? LevelState.class : ScoreListScreen.class);
            assertEquals(level[m], host.game().levelIndex);
            // The next round then waits for the main menu again.
            host.game().exitRequested = true;
        }
    }

    /** Robolectric's AudioManager leaves adjustStreamVolume to the system: this one keeps the music stream's steps. */
    @Implements(AudioManager.class)
    public static class Volume extends ShadowAudioManager {
        /**
         * Net music steps; the test reads it through the class.
         */
        static int music;

        @Implementation
        protected void adjustStreamVolume(int stream, int direction, int flags) {
            // ADJUST_RAISE is +1 and ADJUST_LOWER is -1, so the count is the net volume change.
            if (stream == AudioManager.STREAM_MUSIC) music += direction;
        }
    }

    @Test
    @Config(shadows = Volume.class)
    public void soundToggleIsKeptAndEffectsAndVolumeKeysFollow() {
        menu();
        assertTrue(host.game().soundEnabled);
        tapArea(3);
        host.until("sound off", () -> !host.game().soundEnabled);
        host.relaunch();
        privacyOk();
        // Sound off is kept across a relaunch.
        assertFalse(host.game().soundEnabled);
        tapArea(1);
        at(MainMenu.class);
        // The sound player's private pool; its shadow records which resources were played.
        SoundPool pool = ReflectionHelpers.getField(host.game().soundPlayer, "soundPool");
        tapArea(1);
        host.until("sound on", () -> host.game().soundEnabled);
        // Turning sound on plays the plask effect.
        host.until("effect", () -> shadowOf(pool).wasResourcePlayed(R.raw.plask));
        host.step("key VOLUME_UP");
        host.step("key VOLUME_UP");
        host.step("key VOLUME_DOWN");
        // Up, up, down: +1 +1 -1 = 1.
        assertEquals(1, Volume.music);
    }

    @Test
    public void proCheckStaysOffAndAdsAnswerNotShown() {
        menu();
        assertFalse(AppLinks.unlocked);
        assertFalse(ScreenLayout.animationsOff);
        // No klucz entry was written to the alleto_codes preferences.
        assertFalse(host.activity.getSharedPreferences("alleto_codes", 0).contains("klucz"));
        assertTrue(host.activity.bannerAd != null && host.activity.fullScreenAd != null && host.activity.interstitialAd != null);
        // The ad objects exist, but tryShowInterstitial reports that none was shown.
        assertFalse(host.activity.tryShowInterstitial());
    }

    /** Play time, launches and a won level: the rating dialog after puzzle level 1; OK marks it rated and opens the store. */
    @Test
    public void ratingPromptAfterWonLevelOkRatesAndOpensStore() {
        host.start();
        // Play time and launch count are stored before OK, so the game reads them when the menu
        // opens.
        host.game().database.putLong("play_time_ms", 500000L);
        host.game().database.putInt("LAUNCHES", 2);
        privacyOk();
        // Sets the picker's starting mode to 0, whose PLAY leads through the tutorial to the level
        // list.
        host.game().database.putInt("last_game_type", 0);
        tapArea(0);
        at(GameModeScreen.class);
        tapArea(2);
        at(TutorialScreen.class);
        tapArea(0);
        at(ScoreListScreen.class);
        host.step("tap 32 100");
        at(LevelState.class);
        // Fixed waits stand in for swipe()'s settle check: 1.5 s before the first raw pixel swipe
        // and 1.2 s after each.
        host.step("wait 1500");
        for (String swipe : new String[] {"183 103 90 197", "137 150 230 150", "137 197 183 197", "90 150 90 197", "230 150 230 197"}) {
            host.step("swipe " + swipe);
            host.step("wait 1200");
        }
        at(LevelResultScreen.class);
        host.until("rating dialog", () -> dialogText().contains(host.activity.getString(R.string.dont_like)));
        int mark = host.log.length();
        host.step("click buttonOk");
        // OK marks the app as rated and opens its store page.
        assertTrue(host.game().database.getBoolean("rated"));
        assertEquals("activity: " + Intent.ACTION_VIEW + " " + AppLinks.marketUrlFor("com.example.tapgame"), started(mark));
    }

    @Test
    public void ratingConditionsLaterAndDislike() {
        menu();
        GameContext g = host.game();
        g.database.putInt("LAUNCHES", 2);
        // Each condition is broken on its own — short play time, a lost last round, a single
        // launch — and only with all of them met does the prompt show.
        RatingPrompt.setLastWon(g, true);
        assertFalse("short play", RatingPrompt.onGamePlayed(g, 1, 0));
        g.database.putLong("play_time_ms", 500000L);
        RatingPrompt.setLastWon(g, false);
        assertFalse("lost round", RatingPrompt.onGamePlayed(g, 1, 0));
        g.database.putInt("LAUNCHES", 1);
        RatingPrompt.setLastWon(g, true);
        assertFalse("first launch", RatingPrompt.onGamePlayed(g, 1, 0));
        g.database.putInt("LAUNCHES", 2);
        assertTrue(RatingPrompt.onGamePlayed(g, 1, 0));
        host.until("rating dialog", () -> dialogText().contains(host.activity.getString(R.string.dont_like)));
        host.step("click buttonLater");
        // Later blocks the prompt for the rest of this run without marking it rated, so the next
        // launch asks again.
        assertFalse("later, same run", RatingPrompt.onGamePlayed(g, 1, 0));
        assertFalse(g.database.getBoolean("rated"));
        host.relaunch();
        privacyOk();
        GameContext g2 = host.game();
        assertTrue(RatingPrompt.onGamePlayed(g2, 1, 0));
        host.until("rating dialog", () -> dialogText().contains(host.activity.getString(R.string.dont_like)));
        // Never marks the app as rated, after which onGamePlayed returns false.
        host.step("click buttonNever");
        assertTrue(g2.database.getBoolean("rated"));
        assertFalse("rated", RatingPrompt.onGamePlayed(g2, 1, 0));
    }
}
