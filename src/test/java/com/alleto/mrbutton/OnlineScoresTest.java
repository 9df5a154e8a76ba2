/*
 * Drives the game through AndroidHost against a local ScoreServer and checks score submission,
 * level-score comparison and position reports from end to end. Each test starts the real server on
 * a free port and points the scores.server property at it. useFake and useClosedPort re-point that
 * property to a scripted HttpServer or to a port nothing listens on. Results are read from
 * host.log: toasts, dialogs and opened pages are counted by substring, so helpers take a count
 * before acting and then wait for it to grow. The fake's fields are volatile because its handler
 * runs on server threads while the test thread sets them.
 */
package com.alleto.mrbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import util.HttpPost;

/** Online scores (submit a score, compare level scores, position report) against the score-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-port")
public class OnlineScoresTest {
    /**
     * A host with null for the output directory; it owns the activity, game loop and log that
     * every helper reads.
     */
    @Rule
    public AndroidHost host = new AndroidHost(null);

    /**
     * The value scores.server had before the test, restored afterwards so one test's server never
     * carries into the next; null means it was unset.
     */
    private String before;
    /**
     * server is the real score server for every test; fake is set only after useFake.
     */
    private HttpServer server, fake;
    /**
     * Requests the fake has taken, counted as soon as the body is read and before the handler
     * waits on hold.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * reply is what the fake answers with; lastBody is the form body of its latest request.
     */
    private volatile String reply = "", lastBody;
    private volatile int status = 200;
    /**
     * The fake waits on this latch before it answers. A count of 0 lets it answer at once, while a
     * test sets a new latch of 1 to keep a request in flight and counts it down to release it.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        before = System.getProperty("scores.server");
        server = scoreserver.ScoreServer.start(0);
        point(server);
    }

    @After
    public void stopServers() {
        // Releases any held request first, so the fake's handler thread is not left waiting while
        // the servers stop.
        hold.countDown();
        server.stop(0);
        if (fake != null) fake.stop(0);
        // Puts the property back exactly: cleared if it was unset, otherwise restored to its old
        // value.
        if (before == null) System.clearProperty("scores.server");
        else System.setProperty("scores.server", before);
    }

    private void point(HttpServer s) {
        // The tests re-point this between two sends and expect the next send to follow, so they
        // rely on the game reading the property for each send.
        System.setProperty("scores.server", "http://127.0.0.1:" + s.getAddress().getPort());
    }

    /** A server that counts requests, keeps the last body, waits on hold and answers status and reply: what the stand-in never says. */
    private void useFake() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 0 leaves the system default.
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            // The body is stored before the count rises, so once requests reaches n, lastBody
            // holds the body of the n-th request.
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.incrementAndGet();
            // Blocks this exchange until the test counts hold down; status and reply are read only
            // afterwards, so a test can change them while a request is held.
            try { hold.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count; for an empty reply it is 0, which this API takes
            // as a chunked body that close ends.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        fake.start();
        point(fake);
    }

    private void useClosedPort() throws Exception {
        // Binds a free loopback port and closes it right away, so the property names a port with
        // no listener and a send fails to connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("scores.server", "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    private GameContext game() {
        return host.game();
    }

    private void await(String what, BooleanSupplier condition) {
        // The failure message carries the whole log, so a timeout shows what the game did; the
        // wait lasts up to 60 s.
        assertTrue(what + "\n" + host.log, host.waitFor(condition, 60000));
    }

    /** Starts the game and accepts the privacy dialog of the main menu. */
    private void menu() throws Exception {
        host.start();
        // The menu counts as ready only once its dialog is up, so the OK click lands on that
        // dialog.
        await("main menu", () -> host.state() instanceof MainMenu2 && host.dialog() != null);
        host.run("click buttonOk");
        host.run("wait 500");
    }

    private void tap(String xy, Class<?> screen) throws Exception {
        host.run("tap " + xy);
        await(screen.getSimpleName(), () -> screen.isInstance(host.state()));
    }

    private int count(String line) {
        int n = 0;
        // The search restarts one character after each hit, so every occurrence in the log is
        // counted.
        for (int i = host.log.indexOf(line); i >= 0; i = host.log.indexOf(line, i + 1)) n++;
        return n;
    }

    private void toast(int res, int times) {
        // Toasts are logged as "toast: [text]", and the closing bracket keeps a longer message
        // that starts the same way from matching.
        String t = "toast: [" + host.activity.getString(res) + "]";
        // Uses >= so callers pass the running total they expect; for example, the second
        // connectionProblem toast is awaited with times 2.
        await(t + " x" + times, () -> count(t) >= times);
    }

    /** The n-th page the game opened (1-based). */
    private Uri page(int n) {
        // Each opened page is logged as a VIEW intent followed by its URI up to the end of the
        // line.
        String mark = "activity: android.intent.action.VIEW ";
        await("page " + n, () -> count(mark) >= n);
        int i = -1;
        // Steps to the n-th mark. For n = 2, the first search finds mark 1 and the second starts
        // one character past it.
        for (int k = 0; k < n; k++) i = host.log.indexOf(mark, i + 1);
        return Uri.parse(host.log.substring(i + mark.length(), host.log.indexOf("\n", i)).trim());
    }

    /** Opens the name dialog of mode button xy on the score-submission screen and sends name. */
    private String submit(String xy, String name) throws Exception {
        // Counts name dialogs before the tap, so the wait below sees a newly shown one rather than
        // an earlier entry in the log.
        int shown = count("dialog: [" + host.activity.getString(R.string.enterName));
        host.run("tap " + xy);
        await("name dialog", () -> count("dialog: [" + host.activity.getString(R.string.enterName)) > shown && host.dialog() != null);
        EditText field = host.dialog().findViewById(R.id.editTextName);
        // Keeps the text the dialog opened with before it is overwritten, so tests can check which
        // name the game remembered from the last submission.
        String shownName = field.getText().toString();
        field.setText(name);
        host.run("click buttonOk");
        return shownName;
    }

    /** A game's end in mode 0-2 as LevelState records it. */
    private void record(int mode, int score) throws Exception {
        // Adds an entry with an empty name to that mode's level and saves it, so the submission
        // screen finds a score to send.
        game().levels[mode].addScore(score, "");
        game().levels[mode].save(host.activity);
    }

    /** Another device posting to the server. */
    private static String post(String page, String... kv) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        // Arguments come in key, value pairs: post(page, "s", "60") gives s=60. An odd count fails
        // with an index out of range.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // Tests treat the result as the server's reply and count this post on the fake, so they
        // rely on HttpPost sending to whichever server scores.server names.
        return new HttpPost("http://scores.example/games/matchbutton/" + page, p).execute();
    }

    private String ranking(String query) throws Exception {
        // Reads the ranking straight from the real server, bypassing the game, so the check holds
        // even while the game points at another server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort()
                + "/games/matchbutton/matchbutton.php?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    private void compare() throws Exception {
        // Any new dialog counts here; its text is not matched.
        int shown = count("dialog: [");
        host.run("tap 210 430");
        await("compare dialog", () -> count("dialog: [") > shown && host.dialog() != null);
        host.run("click buttonOk");
    }

    @Test
    public void submitScoreOpensTheServersPageAndNamesRankByScore() throws Exception {
        menu();
        tap("225 433", ModeSelectScreen.class);
        // A tap made before any score is recorded only shows a hint toast, and no name dialog
        // opens, as the next two lines check.
        host.run("tap 255 245");
        toast(R.string.to_share_score, 1);
        assertEquals(0, count("dialog: [" + host.activity.getString(R.string.enterName)));

        record(0, 120);
        // The first dialog opens empty, and the name "  Ann " is sent trimmed, as the page's name
        // parameter shows.
        assertEquals("", submit("158 245", "  Ann "));
        Uri first = page(1);
        assertEquals("Ann", first.getQueryParameter("name"));
        assertEquals("0", first.getQueryParameter("typ"));
        // The kod from the opened page selects this submission in the ranking, which marks its row
        // with class "you".
        assertTrue(ranking("kod=" + first.getQueryParameter("kod")).matches("(?s).*class=\"you\".*<td>Ann</td><td>120</td>.*"));

        record(0, 300);
        // The dialog now offers the last name, Ann. Bob's 300 then ranks first, above Ann's 120.
        assertEquals("Ann", submit("158 245", "Bob"));
        String list = ranking("kod=" + page(2).getQueryParameter("kod"));
        assertTrue(list, list.matches("(?s).*<td>1</td><td>Bob</td><td>300</td>.*<td>2</td><td>Ann</td><td>120</td>.*"));
    }

    @Test
    public void submitScoreErrors() throws Exception {
        menu();
        record(0, 120);
        tap("225 433", ModeSelectScreen.class);

        useClosedPort();
        submit("158 245", "Ann");
        toast(R.string.connectionProblem, 1);

        useFake();
        // A 500 answer also gives connectionProblem, and exactly one request has reached the fake.
        status = 500;
        submit("158 245", "Ann");
        toast(R.string.connectionProblem, 2);
        await("a request", () -> requests.get() == 1);

        // While one send runs, OK keeps the name but sends nothing more; an empty name is still sent.
        status = 200;
        reply = "k7";
        hold = new CountDownLatch(1);
        submit("158 245", "   ");
        await("a second request", () -> requests.get() == 2);
        // Wrapping the body in & lets the match find name= as a whole field, whether it comes
        // first, last or in the middle.
        assertTrue(lastBody, ("&" + lastBody + "&").contains("&name=&"));
        // This OK lands while the first send is still held: the name is stored, but no request
        // goes out, as the count of three after the extra post shows.
        submit("158 245", "Bob");
        assertEquals("Bob", game().database.getName());
        hold.countDown();
        // Only one page opens, for the held send; it carries the kod from the reply and the blank
        // name that was sent.
        Uri p = page(1);
        assertEquals("k7", p.getQueryParameter("kod"));
        assertEquals("", p.getQueryParameter("name"));
        // Another device's post is the third request. The game therefore sent nothing for Bob, and
        // the toast count is still two.
        post("p.php", "s", "60", "g", "0", "v", "1");
        assertEquals(3, requests.get());
        assertEquals(2, count("toast: [" + host.activity.getString(R.string.connectionProblem)));
    }

    @Test
    public void compareSendsLevelScoresAndShowsTheWorldBests() throws Exception {
        menu();
        // Level 5's local table starts with 30 in slot 0 and 13 in slot 1.
        app.scores.ScoreTable t = game().getLevelScores(5);
        t.addScore(0, 30);
        t.addScore(1, 13);
        // Another device posts 50 for slot 0, which beats the local 30.
        post("matchbuttonscore.php", "scores", "50;0;50", "typ", "5", "ver", "1");

        // Opening the list sends on its own: it never sent.
        tap("160 378", GameModeScreen.class);
        tap("110 340", ScoreListScreen.class);
        toast(R.string.results_downloaded, 1);
        // The world best 50 replaces the local 30, while slot 1 keeps its 13.
        assertEquals(50, t.getBest(0));
        assertEquals(13, t.getBest(1));

        compare();
        toast(R.string.results_downloaded, 2);
        // The reply lists 1-based position;best pairs. 1;50 and 2;13 are the bests of slots 0 and
        // 1, and the 13 comes from this device's own send.
        assertEquals("A;1;50;2;13", post("matchbuttonscore.php", "scores", "0;0", "typ", "5", "ver", "1"));
    }

    @Test
    public void compareErrorsAndWhenTheListSends() throws Exception {
        menu();
        app.scores.ScoreTable t = game().getLevelScores(5);
        t.addScore(0, 30);
        useFake();
        // One hour ago is inside the 24 h interval, so opening the list must not send.
        long recent = System.currentTimeMillis() - 3600000L;
        game().database.recordTime("getScores5", recent);
        tap("160 378", GameModeScreen.class);
        tap("110 340", ScoreListScreen.class);
        // The stored time is unchanged, which shows that opening the list sent nothing.
        assertEquals(recent, game().database.getLong("getScores5"));

        // Older than compareScoresDTh (24 h): it sends; a reply that is not "A" sets no world best.
        reply = "X;1;99";
        game().database.recordTime("getScores5", System.currentTimeMillis() - 25 * 3600000L);
        host.run("key BACK");
        await("picker", () -> host.state() instanceof GameModeScreen);
        tap("110 340", ScoreListScreen.class);
        // The download toast still shows even though the reply is rejected.
        toast(R.string.results_downloaded, 1);
        assertEquals(1, requests.get());
        assertEquals(-1, t.getBest(0));

        // A second compare while one runs: busy. A pair that does not parse is an error, not a download.
        reply = "A;1;40;2;zz;3;7";
        hold = new CountDownLatch(1);
        compare();
        await("compare request", () -> requests.get() == 2);
        // A second compare tap while the held request is open gives the in-progress toast instead
        // of a new dialog.
        host.run("tap 210 430");
        toast(R.string.operation_in_progrss, 1);
        hold.countDown();
        toast(R.string.connectionProblem, 1);
        // There is still only the earlier download toast, because the bad pair turned this reply
        // into a connection problem.
        assertEquals(1, count("toast: [" + host.activity.getString(R.string.results_downloaded)));
        assertEquals(40, t.getBest(0));
        assertEquals(-1, t.getBest(2));

        // With no listener, compare fails with a second connectionProblem toast.
        useClosedPort();
        compare();
        toast(R.string.connectionProblem, 2);
    }

    @Test
    public void gameOverReportsThePositionTheServerComputes() throws Exception {
        menu();
        record(0, 20);
        game().database.putInt("last_game_type", 1);
        tap("160 378", GameModeScreen.class);
        tap("110 340", LevelState.class);
        // Another device's 900 comes first, so this game's 150 is second, which is the position
        // the toast must show.
        post("p.php", "s", "900", "g", "0", "v", "1");
        game().level.score = 150;
        // A negative time left is what the test uses to end the game on the next frame.
        game().level.timeLeftMs = -1;
        await("game over", () -> host.state() instanceof GameOverMenu);
        // Builds the expected toast text from the same format, with the mark text and position 2.
        String mark = String.format(host.activity.getString(R.string.txt_position_info), host.activity.getString(R.string.txt_mark), 2);
        await(mark, () -> host.log.indexOf("toast: [" + mark + "]") >= 0);
    }

    @Test
    public void positionNotDuringPlayNorWithinTheIntervalNorFromAnotherReply() throws Exception {
        menu();
        record(0, 20);
        game().database.putInt("last_game_type", 1);
        tap("160 378", GameModeScreen.class);
        tap("110 340", LevelState.class);
        PositionReporter r = host.activity.positionReporter;
        // sending is a private flag of the reporter, read by reflection; idle means no report is
        // in flight.
        BooleanSupplier idle = () -> !(Boolean) ReflectionHelpers.getField(r, "sending");

        // The reply comes during play: no toast. The server gives interval 0 (no recent reports).
        r.reportPosition(400, 0);
        await("position 1", () -> r.position == 1 && idle.getAsBoolean());
        // Next one goes at once; its reply gives 1 minute (one recent report), so the third is not sent.
        game().state = new GameOverMenu(game());
        r.reportPosition(150, 0);
        await("position 2", () -> r.position == 2 && idle.getAsBoolean());
        r.reportPosition(1000, 0);
        // Position 3 for 100 under 400 and 150 shows that the 1000 never reached the server; had
        // it been sent, 100 would be fourth.
        assertEquals("o;3;2", post("p.php", "s", "100", "g", "0", "v", "1"));
        host.run("wait 200");
        // Only one toast appeared, for the second report, because the first reply came during
        // play.
        assertEquals(1, count("toast: ["));

        // Replies the code does not accept: nothing shown.
        useFake();
        // A second reporter on the same prefs, resumed before it reports, with its own position
        // and sending flag.
        PositionReporter other = new PositionReporter(game().prefs, host.activity);
        other.resume();
        // A reply with a position but no third field: the asserts show the position stays -1 and
        // nothing with the number 4 reaches the log.
        reply = "o;4";
        other.reportPosition(100, 0);
        await("reply", () -> requests.get() == 1 && !(Boolean) ReflectionHelpers.getField(other, "sending"));
        host.run("wait 200");
        assertEquals(-1, other.position);
        assertEquals(1, count("toast: ["));
        assertFalse(host.log.toString(), host.log.indexOf("number 4") >= 0);
    }
}
