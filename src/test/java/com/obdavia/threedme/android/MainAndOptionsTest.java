/*
 * Exercises the main and options tabs of the running app under Robolectric, checking for each user
 * action both the command frames sent to the simulated device and the values left in the shared
 * preferences. Each test starts from Harness.reset, may seed device readings with DEVICE.preset
 * before the main screen starts, and wraps one action in Harness.sent so the assertion sees only
 * that action's frames. The letter after the exclamation mark picks the setting and the number is
 * the level: ambience is B for right and C for left, limits are D for right and E for left, and
 * thresholds are g, h, i and j.
 */
package com.obdavia.threedme.android;

import static com.obdavia.threedme.android.Harness.DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obdavia.threedme.android.ui.MainFragment;
import com.obdavia.threedme.android.ui.OptionsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The main tab's bars and switches, main join-all, options, page changes. */
@RunWith(RobolectricTestRunner.class)
public class MainAndOptionsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Resetting before every test keeps stored levels and switches from one test out of the
        // next.
        prefs = Harness.reset();
    }

    @After
    public void tearDown() {
        Harness.finish();
    }

    @Test
    public void draggingABarPollsAValueCommandAndReleaseStoresAndSendsIt() {
        MainFragment main = Harness.startMain().mainFragment;
        // Half of the bar's travel is 50 on the 0 to 100 bar scale.
        List<String> sent = Harness.sent(() -> Harness.drag(main.ambienceLeftVerticalSeekBar, 0.5f));
        // the poll sends the new level once, release sends it again; 50 / 6.25 = 8
        assertEquals(Arrays.asList("!C8", "!C8"), sent);
        // The preference keeps the bar-scale value, not the device step, so 50 is stored while 8
        // is sent.
        assertEquals(50f, prefs.getFloat("leftAmbience", -1), 0.5f);

        // limits: 7 steps, 100 / 14.2857 = 7 at the top
        sent = Harness.sent(() -> Harness.drag(main.limitRightVerticalSeekBar, 1f));
        assertEquals(Arrays.asList("!D7", "!D7"), sent);
        assertEquals(100f, prefs.getFloat("rightLimit", -1), 0.5f);
    }

    @Test
    public void withTheMainLinkOnADragMovesBothSidesAndSendsBothLetters() {
        // Seeding W and e with 1 starts the app with the main link on; these are the same two
        // letters the join-all Yes sends.
        DEVICE.preset('W', 1);
        DEVICE.preset('e', 1);
        MainFragment main = Harness.startMain().mainFragment;
        // With the link on only one ambience bar is shown, so the drag is done on the right one.
        assertEquals(View.GONE, main.leftAmbLayout.getVisibility());
        List<String> sent = Harness.sent(() -> Harness.drag(main.ambienceRightVerticalSeekBar, 0.25f));
        // The poll and the release each send both sides, right on B and left on C, at 25 / 6.25 =
        // 4.
        assertEquals(Arrays.asList("!B4", "!C4", "!B4", "!C4"), sent);
        // The hidden left bar is moved as well, to the same 25 on the bar scale.
        assertEquals(25f, main.ambienceLeftVerticalSeekBar.getLeftSeekBar().e(), 0.5f);
        assertEquals(prefs.getFloat("rightAmbience", -1), prefs.getFloat("leftAmbience", -2), 0f);
    }

    @Test
    public void pollingSendsOnlyWhenTheRoundedLevelChanges() {
        MainFragment main = Harness.startMain().mainFragment;
        // 3 / 6.25 = 0.48 rounds to 0, the level read from the device: the poll sends nothing
        List<String> sent = Harness.sent(() -> Harness.drag(main.ambienceLeftVerticalSeekBar, 0.03f));
        // Only the release frame remains; it sends the level even when it equals the device
        // reading.
        assertEquals(Arrays.asList("!C0"), sent);
    }

    @Test
    public void limiterSwitchesStoreSendAndGreyTheLimitBars() {
        MainFragment main = Harness.startMain().mainFragment;
        // Turning the limiter on sends 8 on both limit letters, whatever limits are stored.
        List<String> sent = Harness.sent(() -> main.limitOnOffSwitch.setChecked(true));
        assertEquals(Arrays.asList("!D8", "!E8"), sent);
        assertTrue(prefs.getBoolean("limiterOnOffSwitch", false));
        assertFalse(main.limitLeftVerticalSeekBar.isEnabled());
        assertEquals(main.getResources().getColor(R.color.onSecondary), main.limitLeftVerticalSeekBar.progressColor);

        // Limits are stored as step times 14.2857, so steps 3 and 5 go in as about 42.86 and
        // 71.43.
        prefs.edit().putFloat("rightLimit", 3 * 14.2857f).putFloat("leftLimit", 5 * 14.2857f).commit();
        sent = Harness.sent(() -> main.limitOnOffSwitch.setChecked(false));
        // Turning the limiter off sends each side's stored limit again: right 3 on D, left 5 on E.
        assertEquals(Arrays.asList("!D3", "!E5"), sent);
        assertTrue(main.limitRightVerticalSeekBar.isEnabled());

        sent = Harness.sent(() -> main.limitLinkUnlinkSwitch.setChecked(!main.limitLinkUnlinkSwitch.isChecked()));
        // The expected frame is chosen after the toggle, so the test holds for either starting
        // state: F1 when the switch ends checked, F0 when not.
        assertEquals(Arrays.asList(main.limitLinkUnlinkSwitch.isChecked() ? "!F1" : "!F0"), sent);
    }

    @Test
    public void mainJoinAllAsksThenYesLinksWithTheLowerSideAndNoReverts() {
        // Right ambience 8 and left 4, right limit 6 and left 2, so the left side is lower on
        // both.
        DEVICE.preset('B', 8);
        DEVICE.preset('C', 4);
        DEVICE.preset('D', 6);
        DEVICE.preset('E', 2);
        AudioSenseActivity activity = Harness.startMain();
        assertFalse(activity.joinAllSwitch.isChecked());

        List<String> sent = Harness.sent(() -> activity.joinAllSwitch.setChecked(true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sent.isEmpty());
        // No sends nothing, unchecks the switch again and leaves the stored link flag false.
        sent = Harness.sent(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertTrue(sent.isEmpty());
        assertFalse(activity.joinAllSwitch.isChecked());
        assertFalse(prefs.getBoolean("linkAllMainSwitch", true));

        activity.joinAllSwitch.setChecked(true);
        AlertDialog yes = (AlertDialog) ShadowDialog.getLatestDialog();
        sent = Harness.sent(() -> yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // the right thresholds ("off"), then the right side takes the lower left limit and
        // ambience, then the links
        assertEquals(Arrays.asList("!g0", "!i0", "!D2", "!B4", "!W1", "!e1"), sent);
        assertTrue(prefs.getBoolean("linkAllMainSwitch", false));
        assertEquals(prefs.getFloat("leftAmbience", -1), prefs.getFloat("rightAmbience", -2), 0f);
        assertEquals(View.GONE, activity.mainFragment.leftAmbLayout.getVisibility());

        sent = Harness.sent(() -> activity.joinAllSwitch.setChecked(false));
        // Unchecking needs no dialog and sends only the two link letters at 0.
        assertEquals(Arrays.asList("!W0", "!e0"), sent);
        assertFalse(prefs.getBoolean("linkAllMainSwitch", true));
    }

    @Test
    public void optionsSwitchesNeverBothOnAndRadiosSendTheMode() {
        AudioSenseActivity activity = Harness.startMain();
        // Page 2 of the pager is the options tab; idling lets the page change finish before the
        // fragment is used.
        activity.viewPager.setCurrentItem(2);
        Harness.idle();
        OptionsFragment options = activity.optionsFragment;

        assertEquals(Arrays.asList("!X1"), Harness.sent(() -> options.leftToRightSwitch.setChecked(true)));
        assertEquals(Arrays.asList("!X2"), Harness.sent(() -> options.rightToLeftSwitch.setChecked(true)));
        // Turning right-to-left on switches left-to-right off, stores that and shows the refusal
        // snackbar.
        assertFalse(options.leftToRightSwitch.isChecked());
        assertFalse(prefs.getBoolean("leftToRightSwitch", true));
        assertEquals("Both switches can't be turned on together.", Harness.snackbar(activity));
        assertEquals(Arrays.asList("!X0"), Harness.sent(() -> options.rightToLeftSwitch.setChecked(false)));

        assertEquals(Arrays.asList("!f1"), Harness.sent(() -> options.presetRadioButton.performClick()));
        assertTrue(prefs.getBoolean("presetMode", false));
        assertEquals(Arrays.asList("!f0"), Harness.sent(() -> options.stepWiseRadioButton.performClick()));
        assertTrue(prefs.getBoolean("stepwiseMode", false));
    }

    @Test
    public void setPlusAndMinusStoreTheCurrentAmbienceAsThresholdsWithTheirRefusals() {
        // Right ambience 5, left ambience 3, and both down thresholds at 4.
        DEVICE.preset('B', 5);
        DEVICE.preset('C', 3);
        DEVICE.preset('i', 4);
        DEVICE.preset('j', 4);
        AudioSenseActivity activity = Harness.startMain();
        activity.viewPager.setCurrentItem(2);
        Harness.idle();
        OptionsFragment options = activity.optionsFragment;
        // The assertions here fit a shown threshold of twice the level minus two: level 4 shows
        // "6", 10 shows "18", 12 shows "22" and 2 shows "2".
        assertEquals("6", options.leftDownPmTv.getText().toString());

        // left ambience level 3 ("4") is below the left down threshold ("6")
        assertTrue(Harness.sent(() -> options.setPlusButton.performClick()).isEmpty());
        assertEquals("Up value can't be less than Down Value.", Harness.snackbar(activity));

        // Set - accepts: up thresholds are "off" below every level, so first raise them
        prefs.edit().putFloat("leftAmbience", 10 * 6.25f).putFloat("rightAmbience", 12 * 6.25f).commit();
        assertEquals(Arrays.asList("!g10", "!h12"), Harness.sent(() -> options.setPlusButton.performClick()));
        assertEquals("18", prefs.getString("leftUpPmTv", null));
        assertEquals("22", options.rightUpPmTv.getText().toString());

        prefs.edit().putFloat("leftAmbience", 11 * 6.25f).commit();
        // Left ambience 11 is above the left up threshold 10, so Set - is refused as a whole and
        // the right side is not sent either.
        assertTrue(Harness.sent(() -> options.setMinusButton.performClick()).isEmpty());
        assertEquals("Down value can't be greater than Up Value.", Harness.snackbar(activity));

        prefs.edit().putFloat("leftAmbience", 2 * 6.25f).commit();
        // Right ambience is still 12, equal to its up threshold, so it is accepted on j along with
        // left 2 on i.
        assertEquals(Arrays.asList("!i2", "!j12"), Harness.sent(() -> options.setMinusButton.performClick()));
        assertEquals("2", prefs.getString("leftDownPmTv", null));
    }

    @Test
    public void theJoinSwitchFollowsThePageAndHidesOnOptions() {
        DEVICE.preset('c', 1);
        AudioSenseActivity activity = Harness.startMain();
        assertFalse(activity.joinAllSwitch.isChecked());
        activity.viewPager.setCurrentItem(1);
        Harness.idle();
        // The switch shows the link state of the page it is on, checked here from the seeded c.
        assertTrue(activity.joinAllSwitch.isChecked());
        assertEquals(View.VISIBLE, activity.joinAllSwitch.getVisibility());
        activity.viewPager.setCurrentItem(2);
        Harness.idle();
        // On the options page the switch and its label are INVISIBLE rather than GONE, so they
        // keep their space.
        assertEquals(View.INVISIBLE, activity.joinAllSwitch.getVisibility());
        assertEquals(View.INVISIBLE, activity.joinSwitchTv.getVisibility());
        assertEquals(2, activity.currentPage);
        activity.viewPager.setCurrentItem(0);
        Harness.idle();
        // Back on page 0 the switch shows the main link state again, which is off.
        assertFalse(activity.joinAllSwitch.isChecked());
        assertEquals(View.VISIBLE, activity.joinAllSwitch.getVisibility());
    }
}
