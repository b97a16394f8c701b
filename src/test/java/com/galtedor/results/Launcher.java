/*
 * Runs the app from the command line under Robolectric and records each screen. main points the
 * HTTP proxy at the port in args[0], stores all the arguments in a system property and runs the
 * single test through JUnit. start opens MainActivity and waits for the list and every card image
 * to load, then prints and saves the screen. If args[1] names a game, start taps that game's card
 * and opens the history screen from the recorded intent. If args[2] gives a d-M-yyyy date, start
 * picks that day on the calendar. ResultsTest reuses waitFor, tapCard and pickDay.
 */
package com.galtedor.results;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.icu.util.Calendar;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The start: runs the app under Robolectric as Android's launcher would; see README. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // With the proxy on loopback, requests to the app's fixed host go to the local server
        // listening on args[0].
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", args[0]);
        // JUnit creates the test instance itself, so the arguments travel joined by newlines and
        // start splits them back; an argument that contains a newline would become two.
        System.setProperty("results.args", String.join("\n", args));
        JUnitCore.main(Launcher.class.getName());
    }

    @Test
    public void start() throws Exception {
        // args[0] holds the port, so args[1] is the optional game name and args[2] the optional
        // date.
        String[] args = System.getProperty("results.args").split("\n");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !main.progress.isShowing());
        // Card images load after the adapter binds, so this waits until every attached card's
        // ImageView has a drawable; with no cards the check passes at once.
        waitFor(() -> {
            for (int i = 0; i < main.recyclerView.getChildCount(); i++) {
                if (((ImageView) main.recyclerView.getChildAt(i).findViewById(R.id.gameImageView)).getDrawable() == null) return false;
            }
            return true;
        });
        show(main, "main");
        if (args.length < 2) return;
        tapCard(main.recyclerView, args[1]);
        // Robolectric records the intent of the tapped card instead of launching the activity, so
        // the history screen is built from that intent.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> !history.progress.isShowing());
        show(history, "history");
        if (args.length < 3) return;
        // The date button makes the calendar visible before a day is picked.
        history.btnDate.performClick();
        pickDay(history.calendarView, args[2]);
        waitFor(() -> !history.progress.isShowing());
        // The screen files are named after their step, so a date of 5-3-2026 writes
        // target/history-5-3-2026.png.
        show(history, "history-" + args[2]);
    }

    /**
     * Polls for up to 10 seconds. Each round runs 100 ms of main-looper work, including Volley
     * deliveries, then sleeps 20 ms of real time for the network threads. On timeout it returns
     * without failing, and the caller's assertions catch the problem.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
        // One more idle after the condition holds lets work posted by the last callback, such as
        // layout, run before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Only cards that are currently attached are searched, and the name must match exactly; every
     * matching card is clicked, and if none matches nothing happens.
     */
    static void tapCard(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.gameName)).getText().toString().equals(name)) {
                grid.getChildAt(i).findViewById(R.id.myResultCard).performClick();
            }
        }
    }

    /** Picks a day as a tap on the calendar does. */
    static void pickDay(CalendarView calendarView, String date) throws Exception {
        // Reflection reaches the calendar's private delegate and its day-selected listener, then
        // calls onDaySelected with a null DayPickerView; this depends on those private field
        // names.
        Object delegate = ReflectionHelpers.getField(calendarView, "mDelegate");
        Calendar day = Calendar.getInstance();
        // Dates use d-M-yyyy and are parsed in the default time zone, so "5-3-2026" is 5 March
        // 2026.
        day.setTime(new SimpleDateFormat("d-M-yyyy").parse(date));
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(delegate, "mOnDaySelectedListener"), "onDaySelected",
                ClassParameter.from(ReflectionHelpers.loadClass(delegate.getClass().getClassLoader(), "android.widget.DayPickerView"), null),
                ClassParameter.from(Calendar.class, day));
    }

    /**
     * Prints the visible texts under an "== name" header, then draws the decor view into a bitmap
     * and writes target/<name>.png; the target folder must already exist.
     */
    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that isn't visible is skipped together with all of its children, and the rest are
        // walked depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
