/*
 * Negative-button handler for the firmware dialog. It clears the activity's updateInProgress flag
 * and closes the dialog without starting any update.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.obdavia.threedme.android.ui.HelpActivity;

public class HelpDialogDismissListener implements DialogInterface.OnClickListener {
    private final HelpActivity activity;

    public HelpDialogDismissListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateInProgress = false;
        dialog.dismiss();
    }
}
