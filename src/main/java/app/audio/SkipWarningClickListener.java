/*
 * Dialog click handler that writes skipWarning as true only when the checkbox is ticked. An
 * unticked box writes nothing, so a value stored earlier is left as it was, and the button index
 * is ignored.
 */
package app.audio;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.obdavia.threedme.android.AudioSenseActivity;

import app.audio.storage.PreferencesStore;

/**
 * Stores the skip-warning flag when the 'Don't show again' checkbox is checked.
 */
public class SkipWarningClickListener implements DialogInterface.OnClickListener {
    public final AudioSenseActivity activity;
    public final CheckBox checkBox;

    public SkipWarningClickListener(AudioSenseActivity a, CheckBox c) {
        activity = a;
        checkBox = c;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The box is read when the button is clicked, not when the listener was created.
        if (checkBox.isChecked()) {
            PreferencesStore p = activity.preferences;
            p.editor.putBoolean("skipWarning", true);
            p.editor.commit();
        }
    }
}
