/*
 * Tests both screens against the results server in stubs/ResultsServer.java. Before any test runs,
 * a data file is written and the server is started as a child JVM, and HTTP is routed through the
 * server as a proxy. Each test builds an activity with Robolectric and waits for its dialog to
 * close. It then checks the card texts, the history intent, how dates are picked, and that bad
 * bodies or HTTP errors do nothing but close the dialog. Two tests destroy their activity and
 * require the count of Volley NetworkDispatcher threads to return to its earlier value.
 */
package com.galtedor.results;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * Today's date is fixed once and used both to write the draws and to build the expected date
     * texts.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Game lines give id, image, minutes to the next draw and name; draw lines give game id,
        // date, time and number. Game 1 has two draws today and one on 5 March 2026, and game 2
        // has one.
        Files.write(Paths.get("target/results-test.txt"), asList("game 1 ../stubs/red.png 60 Lucky Three",
                "game 2 ../stubs/blue.png 120 Pick Two", "draw 1 " + TODAY + " 09:00 482", "draw 1 " + TODAY + " 10:00 358",
                "draw 1 2026-03-05 11:00 907", "draw 2 2026-03-05 23:00 77"));
        // Port 0 lets the system choose a free port, and the paths are relative to the working
        // directory.
        server = new ProcessBuilder("java", "stubs/ResultsServer.java", "target/results-test.txt", "0").start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The server's first output line is "listening on <port>", and its first 13 characters are
        // "listening on ", so only the port remains.
        System.setProperty("http.proxyPort", new Scanner(server.getInputStream()).nextLine().substring(13));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void mainScreenShowsEachGamesLatestResultAndACardOpensItsHistory() throws Exception {
        // Threads are counted before the activity starts, so threads left over from other tests in
        // the same JVM cancel out.
        long threads = volleyThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Launcher.waitFor(() -> !main.progress.isShowing());
        // Both games have draws, so there are two cards in the server's game order, and child 1 is
        // game 2.
        assertEquals(2, main.recyclerView.getChildCount());
        View card = main.recyclerView.getChildAt(1);
        // Game 2's only draw is 2026-03-05 23:00 with number 77, shown as "5-3-2026 23:00"; adding
        // its 120 minutes gives "6-3-2026 01:00".
        assertEquals("2 Pick Two 77 5-3-2026 23:00 6-3-2026 01:00", texts(card, R.id.gameId, R.id.gameName,
                R.id.gameNumber, R.id.gameTime, R.id.gameNextTime));

        Launcher.tapCard(main.recyclerView, "Pick Two");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2 Pick Two", intent.getStringExtra("game_id") + " " + intent.getStringExtra("game_name"));

        // Destroying the activity runs onDestroy, which stops the queue. Threads end
        // asynchronously, so the test waits before it asserts.
        controller.destroy();
        Launcher.waitFor(() -> volleyThreads() == threads);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void historyShowsTodaysResultsThenAPickedDaysInPlaceOfThem() throws Exception {
        long threads = volleyThreads();
        ActivityController<HistoryActivity> controller = startHistory("1");
        HistoryActivity history = controller.get();
        // The toast and the initial button use dd-M-yyyy with a two-digit day, while a picked day
        // shows as d-M-yyyy, as "05-3-2026" against "5-3-2026".
        String today = TODAY.format(DateTimeFormatter.ofPattern("dd-M-yyyy"));
        assertEquals("Fetching Lucky Three result for " + today, ShadowToast.getTextOfLatestToast());
        assertEquals(today, history.btnDate.getText().toString());
        // Only game 1's two draws from today appear; its 5 March draw is left out.
        assertEquals(asList("09:00 482", "10:00 358"), rows(history));

        history.btnDate.performClick();
        assertEquals(View.VISIBLE, history.calendarView.getVisibility());
        // Picking a day hides the calendar and relabels the button at once, then starts a new
        // load.
        Launcher.pickDay(history.calendarView, "5-3-2026");
        assertEquals(View.GONE, history.calendarView.getVisibility());
        assertEquals("5-3-2026", history.btnDate.getText().toString());
        Launcher.waitFor(() -> !history.progress.isShowing());
        // The list is replaced by game 1's single draw on that day; game 2's draw on the same date
        // is not included.
        assertEquals(asList("11:00 907"), rows(history));

        Launcher.pickDay(history.calendarView, "6-3-2026");
        Launcher.waitFor(() -> !history.progress.isShowing());
        // A day with no draws yields an empty array, so no rows remain.
        assertEquals(asList(), rows(history));

        controller.destroy();
        Launcher.waitFor(() -> volleyThreads() == threads);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void aBodyThatIsNotAJsonArrayOrAnHttpErrorOnlyClosesTheDialog() throws Exception {
        // "../image/1?" gets the game's PNG; "1/x", a 404.
        for (String gameId : asList("../image/1?", "1/x")) {
            HistoryActivity history = startHistory(gameId).get();
            // For each id, both the parse-failure path and the error path must end with the dialog
            // closed and no adapter set.
            assertFalse(history.progress.isShowing());
            assertNull(history.listView.getAdapter());
        }
    }

    /**
     * setup runs the activity through to resumed, which starts the load; the return waits for the
     * dialog to close, capped at 10 seconds.
     */
    private static ActivityController<HistoryActivity> startHistory(String gameId) throws Exception {
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("game_id", gameId).putExtra("game_name", "Lucky Three")).setup();
        Launcher.waitFor(() -> !history.get().progress.isShowing());
        return history;
    }

    private static long volleyThreads() {
        // Counts live Volley network threads; every started RequestQueue adds some until it is
        // stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count();
    }

    /**
     * Reads only the rows that are currently attached to the ListView.
     */
    private static List<String> rows(HistoryActivity history) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < history.listView.getChildCount(); i++) {
            rows.add(texts(history.listView.getChildAt(i), R.id.gameTime, R.id.gameNumber));
        }
        return rows;
    }

    /**
     * Joins the texts with single spaces, for example "09:00 482"; each id must name a TextView
     * inside the given view.
     */
    private static String texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return String.join(" ", texts);
    }
}
