/*
 * Shared test plumbing. reset() puts preferences, singletons, seek bar ratios and the device back
 * to a known state; startMain() and waitForRead() bring the main screen up and wait out its device
 * read; sent() and frames() turn the device's log of received byte frames into short strings tests
 * compare. Screens started here are kept in started so finish() can close them, so tests call
 * reset() before and finish() after each test.
 */
package com.obdavia.threedme.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.audio.storage.UiHelper;
import app.audio.storage.VersionChecker;
import app.device.CommandSender;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: a fresh app state with first use agreed, the main screen started and read. */
public final class Harness {
    /**
     * The one device object the driver hands out; tests preset its answers and read what it
     * received.
     */
    public static final FT_Device DEVICE = D2xxManager.device;
    /**
     * Controllers started through this class, closed and cleared by finish().
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    /** Fresh preferences (first use agreed, warning skipped), a fresh device, no shared link. */
    public static SharedPreferences reset() {
        SharedPreferences prefs = prefs();
        // commit writes before returning, so the screen started next already sees first use
        // agreed.
        prefs.edit().clear().putBoolean("firstUse", false).putBoolean("skipWarning", true).commit();
        // Nulling the shared instances makes the next screen build its own link and version
        // checker instead of reusing the previous test's.
        CommandSender.instance = null;
        VersionChecker.instance = null;
        UiHelper.attachedDeviceCount = 0;
        // Each ratio spans 0 to 100: 6.25 × 16, 8.3334 × 12 and 14.2857 × 7; resetting them keeps
        // a test that changes one from leaking into the next.
        UiHelper.seekBarRatio = 6.25F;
        UiHelper.seekBarRatioNarrow = 8.3334F;
        UiHelper.seekBarRatioWide = 14.2857F;
        DEVICE.reset();
        D2xxManager.failing = false;
        return prefs;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the main screen as the launcher does and waits for its device read. */
    public static AudioSenseActivity startMain() {
        // setup() runs create, start and resume, so the resume read has already begun.
        ActivityController<AudioSenseActivity> controller = Robolectric.buildActivity(AudioSenseActivity.class).setup();
        started.add(controller);
        waitForRead(controller.get());
        return controller.get();
    }

    public static void waitForRead(AudioSenseActivity activity) {
        // Polls for at most 400 × 25 ms = 10 s; the flag can only clear from another thread, since
        // this thread just sleeps.
        for (int i = 0; i < 400 && activity.readInProgress; i++) {
            sleep(25);
        }
        // Eight more rounds of 25 ms sleep and an idle let the results the read posted to the main
        // looper run, whether the flag cleared or the wait ran out.
        for (int i = 0; i < 8; i++) {
            sleep(25);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Touches a vertical bar at its bottom, drags it to the given share of its height, waits for
     * the 250 ms poll and lets go.
     */
    public static void drag(com.jaygoo.widget.RangeSeekBar bar, float share) {
        // y grows downward, so the touch starts at the bottom, y = h, and share 0.75 moves it to y
        // = 0.25 h.
        int h = bar.getHeight();
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, h, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 1, h * (1 - share), 0));
        // 260 ms is just past the 250 ms poll, so exactly one poll fires while the finger is held.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(260));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, h * (1 - share), 0));
        idle();
    }

    /** The text of the snackbar shown last. */
    public static String snackbar(android.app.Activity activity) {
        // one snackbar replaces another once the first has slid out
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.view.ViewGroup root = activity.findViewById(R.id.coordinator_lauout);
        String text = null;
        // Keeps the text of the last child holding a snackbar text; null when none is found.
        for (int i = 0; i < root.getChildCount(); i++) {
            android.widget.TextView view = root.getChildAt(i).findViewById(R.id.snackbar_text);
            if (view != null) {
                text = view.getText().toString();
            }
        }
        return text;
    }

    /** Pauses and closes what the test started, so no battery poll outlives it. */
    public static void finish() {
        for (ActivityController<?> controller : started) {
            // Pause, stop and destroy in lifecycle order, which also ends each screen's battery
            // poll.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** What the device received while the action ran. */
    public static List<String> sent(Runnable action) {
        // The size is taken before the action so earlier frames are left out.
        int before = frames().size();
        action.run();
        idle();
        List<String> all = frames();
        // A view over the fresh copy from frames(), so frames received later do not appear in it.
        return all.subList(before, all.size());
    }

    /** The frames the device received, as text: "?B" for a read, "!B8" for a value. */
    public static List<String> frames() {
        List<String> out = new ArrayList<>();
        // Holds the device's lock while copying its received list.
        synchronized (DEVICE) {
            for (byte[] f : DEVICE.received) {
                // Bytes 0 and 1 become characters and the rest signed decimal numbers joined by
                // commas: {'!','m',6,6} gives "!m6,6". Every frame needs at least two bytes.
                StringBuilder s = new StringBuilder().append((char) f[0]).append((char) f[1]);
                for (int i = 2; i < f.length; i++) {
                    s.append(i > 2 ? "," : "").append(f[i]);
                }
                out.add(s.toString());
            }
        }
        return out;
    }
}
