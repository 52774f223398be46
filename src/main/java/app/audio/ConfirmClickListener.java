/*
 * Dialog click handler that, for any button index, calls the static stop routine for the task's
 * activity and then starts reading on that same activity.
 */
package app.audio;

import android.content.DialogInterface;

import com.obdavia.threedme.android.AudioSenseActivity;

/**
 * Proceeds to reading settings.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final AudioSenseActivity.ReadDataTask outer;

    public ConfirmClickListener(AudioSenseActivity.ReadDataTask task) {
        outer = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AudioSenseActivity.stopReadingStatic(outer.activity);
        outer.activity.startReadingOrShowTerms();
    }
}
