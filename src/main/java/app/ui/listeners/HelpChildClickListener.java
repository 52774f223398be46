/*
 * Handles taps on child rows of the help screen's expandable list. The tapped label is found
 * through the activity's groupNames and childrenMap and must match one of the fixed strings
 * exactly. A match opens a web page, an email chooser, a bundled PDF or a phone call request, or
 * runs the software update check; any other label does nothing. Everything it reads or writes
 * lives on the HelpActivity passed in, including the serial number, the device and firmware
 * helpers and the pending download fields.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.audio.storage.SoftwareUpdater;
import app.audio.storage.UrlOpener;

import com.obdavia.threedme.android.ui.HelpActivity;

import java.util.List;

public class HelpChildClickListener implements ExpandableListView.OnChildClickListener {

    /**
     * Activity whose fields supply the list data and helpers, and which receives the update
     * download state.
     */
    public final HelpActivity activity;

    public HelpChildClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Entries of the raw list are cast to String. A group name with no entry in childrenMap
        // makes the tap do nothing.
        List groupList = this.activity.childrenMap.get(this.activity.groupNames.get(groupPosition));
        if (groupList != null) {
            Log.d(HelpActivity.TAG, this.activity.groupNames.get(groupPosition) + " -> " + ((String) groupList.get(childPosition)));
            String item = (String) groupList.get(childPosition);
            boolean showDialog = true;
            String phoneNumber = null;
            UrlOpener opener;

            switch (item) {
                case "Warranty Registration":
                    StringBuilder url = new StringBuilder("https://vendor.example/pages/warranty-registration");
                    String sn = this.activity.serialNumber;
                    // Without a known serial the page opens with no query string; with serial "A1"
                    // the address ends in "?value=A1".
                    if (sn != null) {
                        url.append("?value=").append(sn);
                    }
                    opener = new UrlOpener();
                    HelpActivity helpActivity = this.activity;
                    opener.openUrlOrWarn(helpActivity.deviceHelper, helpActivity, url.toString());
                    break;
                case "customerservice@vendor.example":
                    Activity context = this.activity;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type, with the recipient array in EXTRA_EMAIL, narrows
                    // the chooser to apps that handle mail and prefills the address.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"customerservice@vendor.example"});
                    // If no app can take the intent, startActivity throws
                    // ActivityNotFoundException and a short toast is shown instead.
                    try {
                        context.startActivity(Intent.createChooser(intent, "Send Email..."));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "Toll Free(US Only): 833-555-0100":
                    // Keeps the text after ": ", e.g. "833-555-0100". Dialing happens after the
                    // switch, and only these two cases set phoneNumber.
                    phoneNumber = "Toll Free(US Only): 833-555-0100".split(": ")[1];
                    break;
                case "International and Local: +1 216-555-0101":
                    phoneNumber = "International and Local: +1 216-555-0101".split(": ")[1];
                    break;
                case "https://vendor.example/pages/support":
                    opener = new UrlOpener();
                    HelpActivity helpActivity2 = this.activity;
                    opener.openUrlOrWarn(helpActivity2.deviceHelper, helpActivity2, "https://vendor.example/pages/support");
                    break;
                case "Feedback":
                    opener = new UrlOpener();
                    HelpActivity helpActivity3 = this.activity;
                    opener.openUrlOrWarn(helpActivity3.deviceHelper, helpActivity3, "https://vendor.example/pages/feedback");
                    break;
                case "Terms of Use":
                    HelpActivity.openPdfViewer(this.activity, "Terms_of_Use.pdf");
                    break;
                case "Privacy Policy":
                    HelpActivity.openPdfViewer(this.activity, "Privacy_Policy.pdf");
                    break;
                case "Update Software":
                    HelpActivity activity = this.activity;
                    // The version check is started on every tap, even when offline. If it has not
                    // finished when isVersionCheckDone is read, the user is asked to try again.
                    activity.firmwareHelper.versionChecker.startVersionCheck();
                    if (activity.deviceHelper.isOnline()) {
                        String title = null;
                        String message = null;
                        if (activity.firmwareHelper.isVersionCheckDone()) {
                            if (activity.firmwareHelper.isSoftwareOutdated()) {
                                // downloadPending stops repeated taps from starting a second
                                // download. While it is set, a tap with outdated software shows
                                // nothing.
                                if (!activity.downloadPending) {
                                    activity.downloadPending = true;
                                    Log.d(HelpActivity.TAG, "TEST!! Updating software!");
                                    // The id from the updater's downloader is kept on the activity
                                    // as pendingDownloadId.
                                    activity.pendingDownloadId = new SoftwareUpdater(activity, activity.softwareVersion, activity, activity).downloader.downloadId;
                                }
                                showDialog = false;
                            } else {
                                // Only the message is set here, so showMessage receives a null
                                // title.
                                message = "Your software is up to date.";
                            }
                        } else {
                            message = "The available version information has not finished downloading. Try again later.";
                            title = "Version Check Manager";
                        }
                        // showDialog is false only when the software is outdated, whether or not a
                        // new download began on this tap.
                        if (showDialog) {
                            activity.showMessage(title, message);
                            break;
                        }
                    } else {
                        activity.showMessage("No Internet Connection.", "Please check your internet connection and try again.");
                        break;
                    }
                    break;
            }
            if (phoneNumber != null) {
                HelpActivity.requestPhoneCall(this.activity, phoneNumber);
            }
        }
        // Returning false, for every label, tells ExpandableListView the click was not consumed.
        return false;
    }
}
