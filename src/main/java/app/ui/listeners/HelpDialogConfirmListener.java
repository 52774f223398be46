/*
 * Positive-button handler for the firmware dialog. It clears the activity's updateInProgress flag
 * so the dialog can be offered again, then starts confirmFirmwareUpdate.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.obdavia.threedme.android.ui.HelpActivity;

public class HelpDialogConfirmListener implements DialogInterface.OnClickListener {
    private final HelpActivity activity;

    public HelpDialogConfirmListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateInProgress = false;
        activity.confirmFirmwareUpdate();
    }
}
