/*
 * Covers the screens around the main one: the terms PDF reached on first use or from help, the
 * startup warning and its skip box, the seal-test button and its web page, the seal-test tone
 * players, and what back does on each screen. Tests build activities directly with Robolectric and
 * check started intents, finishing, task moves and stored preferences. Network state is faked
 * through the connectivity shadow and media lengths through the media-player shadow.
 */
package com.obdavia.threedme.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.obdavia.threedme.android.ui.HelpActivity;
import com.obdavia.threedme.android.ui.PdfViewActivity;
import com.obdavia.threedme.android.ui.SealTestActivity;
import com.obdavia.threedme.android.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Terms screen, startup warning, seal-test link and screen, back keys. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = Harness.reset();
    }

    @After
    public void tearDown() {
        Harness.finish();
    }

    /**
     * The from extra tells PdfViewActivity where it was opened, which decides whether agree and
     * reject are shown.
     */
    static Intent terms(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), PdfViewActivity.class)
                .putExtra("pdf_file_name", "Terms_of_Use.pdf").putExtra("from", from);
    }

    /**
     * Sets a connected Wi-Fi network as active, or none when false, for the seal-test button to
     * check.
     */
    static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void termsAgreeStoresTheDefaultsAndOpensTheMainScreenRejectGoesBack() {
        // Clearing everything gives a first run with no stored settings.
        prefs.edit().clear().commit();
        PdfViewActivity reject = Robolectric.buildActivity(PdfViewActivity.class, terms("firstUse")).setup().get();
        assertEquals(View.VISIBLE, reject.agreeButton.getVisibility());
        reject.rejectButton.performClick();
        // Reject moves the task to the back without starting anything or writing a preference.
        assertTrue(shadowOf(reject).isTaskMovedToBack());
        assertNull(shadowOf(reject).getNextStartedActivity());
        assertTrue(prefs.getAll().isEmpty());

        PdfViewActivity agree = Robolectric.buildActivity(PdfViewActivity.class, terms("firstUse")).setup().get();
        agree.agreeButton.performClick();
        // Agree stores firstUse false plus defaults, sampled here as link on, right 10000
        // equalizer at 50 and right down threshold "0".
        assertFalse(prefs.getBoolean("firstUse", true));
        assertTrue(prefs.getBoolean("linkAllMainSwitch", false));
        assertEquals(50f, prefs.getFloat("rightEqualizer10000", -1), 0f);
        assertEquals("0", prefs.getString("rightDownPmTv", null));
        assertEquals(AudioSenseActivity.class.getName(),
                shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
        // After starting the main screen the terms screen finishes itself.
        assertTrue(agree.isFinishing());
    }

    @Test
    public void fromHelpTheTermsAreViewOnlyAndUpCloses() {
        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, terms("helpActivity")).setup().get();
        // Opened from help both buttons are gone and the toolbar home item closes the screen.
        assertEquals(View.GONE, pdf.agreeButton.getVisibility());
        assertEquals(View.GONE, pdf.rejectButton.getVisibility());
        shadowOf(pdf).clickMenuItem(android.R.id.home);
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void startupWarningShowsUntilItsBoxIsCheckedOnOk() {
        prefs.edit().putBoolean("skipWarning", false).commit();
        Harness.startMain();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // OK with the box unchecked leaves the flag false, so the warning comes again.
        assertFalse(prefs.getBoolean("skipWarning", false));

        Harness.startMain();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different dialog object shows the second start opened its own warning.
        assertTrue(again != warning && again.isShowing());
        ((CheckBox) again.findViewById(R.id.skipCheckBox)).setChecked(true);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertTrue(prefs.getBoolean("skipWarning", false));

        Harness.startMain();
        // The third start opens no dialog, so the latest is still the second one.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void sealTestButtonOpensTheWebPageOnlineElseSaysNoInternet() {
        AudioSenseActivity activity = Harness.startMain();
        // The clickable button lives inside the seal-test menu item's action view.
        View button = activity.toolbar.getMenu().findItem(R.id.action_seal_test).getActionView()
                .findViewById(R.id.seal_test_button);
        online(true);
        button.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen loads exactly the url extra it was given.
        assertEquals(web.getStringExtra("url"), shadowOf(page.webView).getLastLoadedUrl());

        online(false);
        button.performClick();
        // Offline, nothing is started and a titled alert is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sealTestButtonsPlayOneToneAtATime() {
        // Every media source reports a length of 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<SealTestActivity> controller = Robolectric.buildActivity(SealTestActivity.class).setup();
        SealTestActivity seal = controller.get();
        seal.altSealTestButton.performClick();
        assertTrue(seal.altPlaying);
        assertTrue(seal.altPlayer.isPlaying());
        // The progress bar max is in seconds, so 3000 ms gives 3.
        assertEquals(3f, seal.altSeekBar.max, 0f);
        assertEquals(R.drawable.ic_stop_white_24dp, shadowOf(seal.altSealTestButton.getBackground()).getCreatedFromResId());

        // Starting the other tone stops the first and puts its icon back to play.
        seal.simSealTestButton.performClick();
        assertTrue(seal.simPlayer.isPlaying());
        assertFalse(seal.altPlaying);
        assertFalse(seal.altPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(seal.altSealTestButton.getBackground()).getCreatedFromResId());

        seal.simSealTestButton.performClick();
        assertFalse(seal.simPlayer.isPlaying());

        // a tone at its end stops the ticks; closing the screen releases both players
        seal.altSealTestButton.performClick();
        // Seeking to the 3000 ms end and letting two seconds of looper time pass ends the tone,
        // clearing altPlaying and taking the progress updater off the handler.
        seal.altPlayer.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(seal.altPlaying);
        assertFalse(seal.handler.hasCallbacks(seal.progressUpdater));
        // Taking the activity through pause, stop and destroy leaves both players in END, the
        // state after release.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(seal.altPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(seal.simPlayer).getState());
    }

    @Test
    public void backSendsTheMainScreenToTheBackgroundAndHelpIgnoresItWhileLoading() {
        AudioSenseActivity main = Harness.startMain();
        // Back on the main screen moves the task to the back and keeps the activity alive.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, terms("firstUse")).setup().get();
        // With firstUse true, back on the terms screen also moves the task to the back.
        prefs.edit().putBoolean("firstUse", true).commit();
        pdf.onBackPressed();
        assertTrue(shadowOf(pdf).isTaskMovedToBack());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // While the loading layout is visible back is ignored; once it is gone back finishes the
        // help screen.
        help.loadingLayout.setLayoutVisibility(View.VISIBLE);
        help.onBackPressed();
        assertFalse(help.isFinishing());
        help.loadingLayout.setLayoutVisibility(View.GONE);
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
