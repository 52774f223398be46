/*
 * Checks presets end to end: the save menu and its name dialog store the current preferences under
 * a name, the load menu opens a list dialog filled from storage, picking a row writes the preset
 * back into the preferences and sends it to the device, and the delete button removes one entry
 * after a confirmation. The helpers drive menus and dialogs as a user would and read results from
 * the dialog's adapter and view holders. Each test gets a freshly reset preference store and a
 * started main screen.
 */
package com.obdavia.threedme.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obdavia.threedme.android.ui.LoadListViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.model.PresetData;
import app.ui.main.PresetAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Presets saved in the Room database, listed, applied and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PresetTest {
    SharedPreferences prefs;
    AudioSenseActivity activity;

    @Before
    public void setUp() {
        prefs = Harness.reset();
        activity = Harness.startMain();
    }

    @After
    public void tearDown() {
        Harness.finish();
    }

    /**
     * Idling after the positive click runs work posted back to the main looper before the test
     * goes on.
     */
    void save(String name) {
        shadowOf(activity).clickMenuItem(R.id.action_save_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.profile_name_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
    }

    LoadListViewDialog load() {
        // Cleared first so the wait below only sees a dialog opened by this call.
        activity.loadListDialog = null;
        shadowOf(activity).clickMenuItem(R.id.action_load_settings);
        // The dialog appears only after work that takes real time, so this polls up to 200 times
        // with 10 ms sleeps, about two seconds, idling each time.
        for (int i = 0; i < 200 && activity.loadListDialog == null; i++) {
            Harness.sleep(10);
            Harness.idle();
        }
        // A further 100 ms of looper time lets the list lay out its rows for row(); the result is
        // null if the dialog never appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.loadListDialog;
    }

    static List<String> names(LoadListViewDialog dialog) {
        List<String> names = new ArrayList<>();
        for (Object preset : dialog.adapter.presets) {
            names.add(((PresetData) preset).name);
        }
        return names;
    }

    /**
     * Returns null for a position that has not been laid out yet.
     */
    static PresetAdapter.ViewHolder row(LoadListViewDialog dialog, int position) {
        RecyclerView list = dialog.recyclerView;
        return (PresetAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void savedPresetsAreListedByNameAndPickingOneAppliesIt() {
        // Loud holds left ambience 75, right limit 4 steps, right 4260 equalizer 100, left up "12"
        // and flat off.
        prefs.edit().putFloat("leftAmbience", 75f).putFloat("rightLimit", 4 * 14.2857f)
                .putFloat("rightEqualizer4260", 100f).putString("leftUpPmTv", "12").putBoolean("flatSwitch", false).commit();
        save("Loud");
        assertEquals("Saved as Loud.", Harness.snackbar(activity));
        prefs.edit().putFloat("leftAmbience", 12.5f).putFloat("rightEqualizer4260", 0f).putBoolean("flatSwitch", true).commit();
        save("Calm");

        LoadListViewDialog dialog = load();
        // Loud was saved before Calm, so the list is not in save order; here and in the delete
        // test the order fits sorting by name with capitals first.
        assertEquals(List.of("Calm", "Loud"), names(dialog));
        assertEquals("Loud", row(dialog, 1).nameInput.getText().toString());

        // Harness.frames is cumulative, so its size before the click marks where this preset's
        // frames start.
        int before = Harness.frames().size();
        row(dialog, 1).itemView.performClick();
        Harness.idle();
        assertEquals(75f, prefs.getFloat("leftAmbience", -1), 0f);
        assertEquals(100f, prefs.getFloat("rightEqualizer4260", -1), 0f);
        assertEquals("12", prefs.getString("leftUpPmTv", null));
        assertFalse(prefs.getBoolean("flatSwitch", true));
        List<String> sent = Harness.frames().subList(before, Harness.frames().size());
        // Contains rather than equals, since applying sends many frames; C12 is 75 / 6.25 and D4
        // is the right limit step.
        assertTrue(sent.toString(), sent.contains("!C12"));
        assertTrue(sent.toString(), sent.contains("!D4"));
        assertTrue(sent.toString(), sent.contains("!U1"));
        // The 100 on the 4260 band appears as 12 at that band's place in the m list.
        assertTrue(sent.toString(), sent.contains("!m0,0,0,0,0,0,0,0,0,0,0,0,12,0"));
        // The stored left up "12" goes out as g7, twice 7 minus 2.
        assertTrue(sent.toString(), sent.contains("!g7"));
        assertEquals(75f, activity.mainFragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e(), 0f);
        assertFalse(dialog.isShowing());
        assertEquals("Loud loaded.", Harness.snackbar(activity));
        assertNull(activity.pendingPresetName);
    }

    @Test
    public void anEmptyNameSavesNothing() {
        // A name made only of blanks is treated as empty.
        save("   ");
        assertEquals("Enter the unique preset name.", Harness.snackbar(activity));
        assertTrue(names(load()).isEmpty());
    }

    @Test
    public void deleteAsksThenRemovesOnlyThatPresetAndDoneCloses() {
        save("Alpha");
        save("Beta");
        // a name that differs only in case is another preset and stays
        save("alpha");
        LoadListViewDialog dialog = load();
        // Row 0 holds "Alpha".
        row(dialog, 0).deleteButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(List.of("Beta", "alpha"), names(dialog));

        dialog.doneButton.performClick();
        assertFalse(dialog.isShowing());
        // Reloading from storage shows the delete lasted beyond the open dialog's adapter.
        assertEquals(List.of("Beta", "alpha"), names(load()));
    }
}
