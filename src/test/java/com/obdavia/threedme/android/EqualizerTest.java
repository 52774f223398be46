/*
 * Checks the equalizer page: dragging band bars, the frames each drag sends and what it stores,
 * joining the left and right bands, and the flat switch with its backup and restore. setUp presets
 * the 60 Hz and 141 Hz bands, left G=3 and H=7, right M=5 and N=4, which at 8.3334 per step are
 * 25, 58.3, 41.7 and 33.3; every other band reads 0. Frames are captured with Harness.sent, so
 * each assertion sees only what one action sent.
 */
package com.obdavia.threedme.android;

import static com.obdavia.threedme.android.Harness.DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.obdavia.threedme.android.ui.EqualizerFragment;
import com.obdavia.threedme.android.ui.LeftEqualizerFragment;
import com.obdavia.threedme.android.ui.RightEqualizerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The equalizer's band bars, its pages, EQ join-all and the flat switch. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = Harness.reset();
        DEVICE.preset('G', 3);
        DEVICE.preset('M', 5);
        DEVICE.preset('H', 7);
        DEVICE.preset('N', 4);
    }

    @After
    public void tearDown() {
        Harness.finish();
    }

    /**
     * Page 1 is the equalizer; idling lets its fragments attach before the test touches their
     * bars.
     */
    AudioSenseActivity startOnEqualizer() {
        AudioSenseActivity activity = Harness.startMain();
        activity.viewPager.setCurrentItem(1);
        Harness.idle();
        return activity;
    }

    @Test
    public void bandDragPollsAndReleaseStoresAndSendsAndResetsFlat() {
        DEVICE.preset('U', 1);
        AudioSenseActivity activity = startOnEqualizer();
        EqualizerFragment eq = activity.equalizerFragment;
        assertEquals("Left", eq.tabs.getTabAt(0).getText().toString());
        assertEquals("Right", eq.tabs.getTabAt(1).getText().toString());
        LeftEqualizerFragment left = activity.leftEqualizerFragment;
        // 75 / 8.3334 = 9
        assertEquals(Arrays.asList("!G9", "!G9"), Harness.sent(() -> Harness.drag(left.leftEqualizer60SeekBar, 0.75f)));
        // Nine steps at 8.3334 is 75.0, the level stored for the band.
        assertEquals(75f, prefs.getFloat("leftEqualizer60", -1), 0.5f);

        // with flat on, a band move also sends U 1 and turns flat off
        eq.flatSwitch.setOnCheckedChangeListener(null);
        eq.flatSwitch.setChecked(true);
        prefs.edit().putBoolean("flatSwitch", true).commit();
        RightEqualizerFragment right = activity.rightEqualizerFragment;
        // 50 / 8.3334 = 6 steps on the right 775 Hz bar; U1 follows the two band frames.
        assertEquals(Arrays.asList("!P6", "!P6", "!U1"), Harness.sent(() -> Harness.drag(right.rightEqualizer775SeekBar, 0.5f)));
        assertFalse(eq.flatSwitch.isChecked());
        assertFalse(prefs.getBoolean("flatSwitch", true));
        // 90 / 8.3334 = 11
        assertEquals(Arrays.asList("!T11", "!T11"), Harness.sent(() -> Harness.drag(right.rightEqualizer10000SeekBar, 0.9f)));

        // a stored level the bar does not show yet is restored on page entry, then not polled as a move
        prefs.edit().putFloat("leftEqualizer141", 100f).commit();
        activity.viewPager.setCurrentItem(0);
        activity.viewPager.setCurrentItem(1);
        Harness.idle();
        assertEquals(100f, left.leftEqualizer141SeekBar.getLeftSeekBar().e(), 0.5f);
        long t = SystemClock.uptimeMillis();
        assertTrue(Harness.sent(() -> {
            left.leftEqualizer141SeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
        }).isEmpty());
        // The release is outside any capture, so what it sends is not checked; it only ends the
        // touch.
        left.leftEqualizer141SeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 0, 0));
    }

    @Test
    public void eqJoinYesKeepsPerBandTheSideNearer50AndOffSeparatesThePages() {
        AudioSenseActivity activity = startOnEqualizer();
        EqualizerFragment eq = activity.equalizerFragment;
        // Join starts off, since c is not preset.
        assertFalse(activity.joinAllSwitch.isChecked());

        activity.joinAllSwitch.setChecked(true);
        AlertDialog no = (AlertDialog) ShadowDialog.getLatestDialog();
        // No sends nothing and puts the switch back off.
        assertTrue(Harness.sent(() -> no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()).isEmpty());
        assertFalse(activity.joinAllSwitch.isChecked());

        activity.joinAllSwitch.setChecked(true);
        AlertDialog yes = (AlertDialog) ShadowDialog.getLatestDialog();
        // 60 Hz: right 41.7 is nearer 50 than left 25; 141 Hz: left 58.3 beats right 33.3; ties keep left
        assertEquals(Arrays.asList("!G5", "!N7", "!O0", "!P0", "!Q0", "!R0", "!T0", "!c1"),
                Harness.sent(() -> yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        // 5 steps × 8.3334 is about 41.67, now stored for the left 60 Hz band.
        assertEquals(5 * 8.3334f, prefs.getFloat("leftEqualizer60", -1), 0.01f);
        assertEquals(7 * 8.3334f, prefs.getFloat("rightEqualizer141", -1), 0.01f);
        assertEquals(5 * 8.3334f, activity.leftEqualizerFragment.leftEqualizer60SeekBar.getLeftSeekBar().e(), 0.01f);
        // Joined mode relabels the first tab, disables the second and stops paging, so only one
        // page is edited.
        assertEquals("Joined", eq.tabs.getTabAt(0).getText().toString());
        assertFalse(eq.tabTouchables.get(1).isEnabled());
        assertFalse(eq.viewPager.pagingEnabled);

        // Turning join off sends only c0 and gives back the second tab and paging.
        assertEquals(Arrays.asList("!c0"), Harness.sent(() -> activity.joinAllSwitch.setChecked(false)));
        assertEquals("Right", eq.tabs.getTabAt(1).getText().toString());
        assertTrue(eq.tabTouchables.get(1).isEnabled());
        assertTrue(eq.viewPager.pagingEnabled);
    }

    @Test
    public void flatOnBacksUpAndFlattensOffRestoresLinkedAndSendsTheBandFrame() {
        // U=1 and c=1 make flat start off and join start on.
        DEVICE.preset('U', 1);
        DEVICE.preset('c', 1);
        AudioSenseActivity activity = startOnEqualizer();
        EqualizerFragment eq = activity.equalizerFragment;
        assertFalse(eq.flatSwitch.isChecked());

        // Flat on sends U0 and one m frame setting all 14 bands, seven left then seven right, to
        // step 6, which is 50.
        assertEquals(Arrays.asList("!U0", "!m6,6,6,6,6,6,6,6,6,6,6,6,6,6"), Harness.sent(() -> eq.flatSwitch.setChecked(true)));
        assertEquals(50f, prefs.getFloat("leftEqualizer60", -1), 0f);
        // The backup keeps the earlier level, 3 steps or about 25.
        assertEquals(25f, prefs.getFloat("leftEq60BeforeFlat", -1), 0.01f);
        assertEquals(50f, activity.rightEqualizerFragment.rightEqualizer60SeekBar.getLeftSeekBar().e(), 0f);
        // the device keeps the band frame: a pause/resume re-read brings back 50, not the old levels
        Harness.started.get(0).pause().resume();
        Harness.waitForRead(activity);
        assertEquals(50f, prefs.getFloat("leftEqualizer60", -1), 0.01f);
        assertEquals(50f, prefs.getFloat("rightEqualizer10000", -1), 0.01f);
        assertTrue(eq.flatSwitch.isChecked());

        // restored, then linked: per band the side nearer 50 is stored on both sides
        assertEquals(Arrays.asList("!U1", "!m5,7,0,0,0,0,0,5,7,0,0,0,0,0"), Harness.sent(() -> eq.flatSwitch.setChecked(false)));
        assertEquals(5 * 8.3334f, prefs.getFloat("leftEqualizer60", -1), 0.01f);
        assertEquals(7 * 8.3334f, activity.rightEqualizerFragment.rightEqualizer141SeekBar.getLeftSeekBar().e(), 0.01f);
    }
}
