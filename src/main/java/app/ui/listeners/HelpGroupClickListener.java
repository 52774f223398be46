/*
 * Intercepts taps on help list group headers, and acts only when the tapped title equals "Update
 * Firmware". For that group it restarts the version check, then tests in order for network, an
 * attached device and a finished check. Each failed test shows its own message. When all pass, an
 * outdated firmware goes straight to confirmFirmwareUpdate; otherwise a dialog asks whether to
 * update anyway. For the firmware group the handler returns true, which by ExpandableListView
 * rules consumes the click so that group never expands. Other groups get false and expand
 * normally.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import app.audio.storage.UiHelper;

import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.HelpActivity;

import java.util.List;

public class HelpGroupClickListener implements ExpandableListView.OnGroupClickListener {
    private final HelpActivity activity;

    public HelpGroupClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean retValue = false;
        // groupPosition indexes groupNames directly, so that list must stay in the same order as
        // the groups shown.
        String groupTitle = activity.groupNames.get(groupPosition);

        // An exact, case-sensitive title match; any other title skips all firmware handling.
        if ("Update Firmware".equals(groupTitle)) {
            // Refresh version checking
            activity.firmwareHelper.versionChecker.startVersionCheck();

            // Checks run in order: network, then device count, then version-check completion. The
            // first that fails decides which message is shown.
            if (activity.deviceHelper.isOnline()) {
                // Ensures update is not attempted when no 3DME is connected
                if (UiHelper.attachedDeviceCount > 0) {
                    if (activity.firmwareHelper.isVersionCheckDone()) {
                        Log.d(HelpActivity.TAG,
                                "VersionCheckManager indicates first version check has completed.");

                        // Compares firmware for the activity's usbDevice. Outdated firmware skips
                        // the question dialog and starts the update at once.
                        if (activity.firmwareHelper.isFirmwareOutdated(activity.usbDevice)) {
                            // get list of child elements
                            List<String> children = activity.childrenMap.get(
                                    activity.groupNames.get(groupPosition));

                            activity.confirmFirmwareUpdate();
                        } else {
                            // Stops repeated taps from stacking several dialogs. The flag stays
                            // set until one of the two dialog buttons clears it.
                            if (!activity.updateInProgress) {
                                activity.updateInProgress = true;

                                // Not cancelable, so the dialog closes only through YES or NO.
                                // Both buttons reset updateInProgress, and without that the flag
                                // would stay stuck at true.
                                new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                                        .setCancelable(false)
                                        .setMessage("Your firmware is up to date. "
                                                + "Do you want to update the firmware anyway?")
                                        .setPositiveButton("YES",
                                                new HelpDialogConfirmListener(activity))
                                        .setNegativeButton("NO",
                                                new HelpDialogDismissListener(activity))
                                        .show();
                            }
                        }
                    } else {
                        // This is shown until isVersionCheckDone reports true. Tapping again
                        // after the refresh above may then succeed.
                        activity.showMessage(null,
                                "The latest version information has not "
                                        + "finished downloading. "
                                        + "Try again later.");
                    }
                } else {
                    activity.showMessage(null,
                            "Please connect 3DME device.");
                }
            } else {
                activity.showMessage("No Internet Connection.",
                        "Please check your internet connection and try again.");
            }

            // Set whatever the outcome above, so the firmware group is consumed even when only a
            // message was shown.
            retValue = true;
        }

        return retValue;
    }
}
