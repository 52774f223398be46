/*
 * Drives the main screen against the device held in Harness.DEVICE, whose presets set the raw
 * answer to each read letter. It checks the read done on resume, how raw answers are scaled into
 * preferences, the reconnect dialog, battery polling and USB attach and detach. Each test starts
 * from Harness.reset() and ends with Harness.finish(), so preferences, shared singletons, presets
 * and the frame log never carry over and no started screen keeps polling.
 */
package com.obdavia.threedme.android;

import static com.obdavia.threedme.android.Harness.DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.audio.BatteryUpdater;
import app.audio.storage.UiHelper;

import com.ftdi.j2xx.D2xxManager;

import java.util.Arrays;

/** Reading the device on resume, battery polling, USB attach and detach. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * The default preferences, cleared by reset; the activity writes every value it reads here.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = Harness.reset();
    }

    @After
    public void tearDown() {
        Harness.finish();
    }

    @Test
    public void resumeReadsEveryValueInOrderAndStoresItScaled() {
        // Letters left unset answer 0, which is why rightEqualizer60 is expected as 0 below.
        DEVICE.preset('B', 8);
        DEVICE.preset('C', 4);
        DEVICE.preset('D', 8);
        DEVICE.preset('E', 8);
        DEVICE.preset('G', 6);
        DEVICE.preset('X', 2);
        DEVICE.preset('g', 3);
        DEVICE.preset('U', 1);
        DEVICE.preset('W', 1);
        DEVICE.preset('e', 1);
        DEVICE.preset('a', 4);
        AudioSenseActivity activity = Harness.startMain();

        // The first 30 frames are the whole resume read in its fixed order, one read frame per
        // value; later frames are not compared.
        assertEquals(Arrays.asList("?B", "?C", "?D", "?E", "?G", "?H", "?I", "?J", "?K", "?L", "?S", "?M", "?N",
                "?O", "?P", "?Q", "?R", "?T", "?F", "?W", "?e", "?c", "?a", "?U", "?f", "?X", "?g", "?h", "?i", "?j"),
                Harness.frames().subList(0, 30));
        // Ambience uses the 6.25 ratio: raw 8 gives 50 and raw 4 gives 25.
        assertEquals(50f, prefs.getFloat("rightAmbience", -1), 0.001f);
        assertEquals(25f, prefs.getFloat("leftAmbience", -1), 0.001f);
        assertTrue(prefs.getBoolean("limiterOnOffSwitch", false));
        // Equalizer bands use the 8.3334 ratio, so raw 6 is stored as about 50.
        assertEquals(6 * 8.3334f, prefs.getFloat("leftEqualizer60", -1), 0.001f);
        assertEquals(0f, prefs.getFloat("rightEqualizer60", -1), 0.001f);
        // X preset to 2 sets rightToLeftSwitch and clears leftToRightSwitch.
        assertTrue(prefs.getBoolean("rightToLeftSwitch", false));
        assertFalse(prefs.getBoolean("leftToRightSwitch", true));
        // With g preset to 3 the stored text is "4", while the unset h side is stored as "off".
        assertEquals("4", prefs.getString("leftUpPmTv", null));
        assertEquals("off", prefs.getString("rightUpPmTv", null));
        assertFalse(prefs.getBoolean("flatSwitch", true));
        assertTrue(prefs.getBoolean("linkAllMainSwitch", false));
        assertFalse(prefs.getBoolean("linkAllEQSwitch", true));
        assertTrue(prefs.getBoolean("stepwiseMode", false));
        // The battery level is stored raw, without a ratio.
        assertEquals(4, prefs.getInt("battery", -1));
        // the pages show what was read, and the loading layout is gone
        assertEquals(50f, activity.mainFragment.ambienceRightVerticalSeekBar.getLeftSeekBar().e(), 0.001f);
        // Once the read is done the loading layout is gone and the USB icon shows the link.
        assertEquals(View.GONE, activity.loadingLayout.getLayoutVisibility());
        assertEquals(View.VISIBLE, activity.usbIcon.getVisibility());
    }

    @Test
    public void anOutOfRangeAnswerIsReadOnceMoreAndThatSecondValueKept() {
        DEVICE.preset('B', 20);
        DEVICE.preset('g', 20);
        AudioSenseActivity activity = Harness.startMain();
        // B at 20 is out of range, so B is read a second time before C; the second answer is kept
        // though still 20, giving 20 × 6.25 = 125.
        assertEquals(Arrays.asList("?B", "?B", "?C"), Harness.frames().subList(0, 3));
        assertEquals(20 * 6.25f, prefs.getFloat("rightAmbience", -1), 0.001f);
        // an ambient level out of range twice has no name to store, and the read goes on
        assertFalse(prefs.contains("leftUpPmTv"));
        assertEquals("off", prefs.getString("rightUpPmTv", null));
        // The read finishes even with both out-of-range answers.
        assertFalse(activity.readInProgress);
    }

    @Test
    public void withNoDeviceNothingIsReadAndTheLoadingLayoutHides() {
        // With no device attached, no frame is sent and no value is stored.
        DEVICE.attached = false;
        AudioSenseActivity activity = Harness.startMain();
        assertTrue(Harness.frames().isEmpty());
        assertEquals(0, UiHelper.attachedDeviceCount);
        assertEquals(View.GONE, activity.loadingLayout.getLayoutVisibility());
        assertFalse(prefs.contains("rightAmbience"));

        // a driver that cannot start leaves no link: nothing is read either
        Harness.finish();
        // finish() first closes the earlier screen; failing is set before the new start so its
        // driver cannot open.
        D2xxManager.failing = true;
        activity = Harness.startMain();
        assertFalse(activity.readInProgress);
        assertTrue(Harness.frames().isEmpty());
        assertEquals(View.GONE, activity.loadingLayout.getLayoutVisibility());
    }

    @Test
    public void aDeviceThatStopsAnsweringAsksToReconnectAndOkReadsAgain() {
        // Without answers nothing is stored and a dialog asks to reconnect.
        DEVICE.answering = false;
        AudioSenseActivity activity = Harness.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please turn on connected 3DME device or reconnect USB cable.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(prefs.contains("rightAmbience"));

        // The device answers again before OK, so the read OK starts completes with B at 4, stored
        // as 25.
        DEVICE.answering = true;
        DEVICE.preset('B', 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // Right after idling the new read is still running, so OK starts it off the main thread;
        // waitForRead then waits for it.
        assertTrue(activity.readInProgress);
        Harness.waitForRead(activity);
        assertEquals(25f, prefs.getFloat("rightAmbience", -1), 0.001f);
    }

    @Test
    public void batteryIsPolledAfterAGoodReadAndItsLevelColoursTheBars() {
        // A battery level of 1 is low.
        DEVICE.preset('a', 1);
        AudioSenseActivity activity = Harness.startMain();
        // a low battery blinks, and the poll keeps running every 30 s
        assertTrue(activity.fadeAnimation.hasStarted());
        // The blink lasts 250 ms and repeats 240 times, one minute in all.
        assertEquals(250, activity.fadeAnimation.getDuration());
        assertEquals(240, activity.fadeAnimation.getRepeatCount());
        // The poll future stays pending because the poll repeats.
        assertFalse(activity.usbPollFuture.isDone());
        // One battery read belongs to the resume read, the other to the poll started after it.
        assertEquals(2, Harness.frames().stream().filter("?a"::equals).count());

        DEVICE.preset('a', 2);
        // Runs one poll step at once instead of waiting 30 s; it reads the new preset level.
        new BatteryUpdater(activity).run();
        int accent = activity.getResources().getColor(R.color.colorAccent);
        int off = activity.getResources().getColor(R.color.onSecondary);
        // Level 2 lights only the first bar; the others keep the off colour.
        assertEquals(accent, color(activity.view25));
        assertEquals(off, color(activity.view50));
        assertEquals(off, color(activity.viewFull));

        DEVICE.preset('a', 5);
        new BatteryUpdater(activity).run();
        // Level 5 is stored and lights every bar.
        assertEquals(5, prefs.getInt("battery", -1));
        assertEquals(accent, color(activity.view50));
        assertEquals(accent, color(activity.viewFull));
    }

    @Test
    public void usbDetachHidesTheIconAndMarksTheLinkGoneAttachShowsIt() {
        AudioSenseActivity activity = Harness.startMain();
        assertEquals(View.VISIBLE, activity.usbIcon.getVisibility());
        // The broadcast reaches the activity's receiver only when the main looper is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        Harness.idle();
        assertEquals(View.INVISIBLE, activity.usbIcon.getVisibility());
        assertEquals(0, UiHelper.attachedDeviceCount);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Harness.idle();
        assertEquals(View.VISIBLE, activity.usbIcon.getVisibility());
    }

    /**
     * Throws ClassCastException when the view's background is not a ColorDrawable.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
