/*
 * Runs the help screen: an expandable list of help groups, click-to-call, and a firmware update
 * flow. On every resume it opens the shared USB CommandSender, reads the serial number and
 * firmware version, and writes them into fixed slots of the About list. An update starts from a
 * confirm dialog that registers downloadReceiver and creates a FirmwareUploader. When the download
 * completes, the receiver copies the image into private storage, prepares the loader's buffers and
 * stream, and runs FirmwareLoadTask on a new thread, whose result comes back in
 * onFirmwareInstalled. The updateInProgress flag keeps at most one of the guarded alerts open.
 */
package com.obdavia.threedme.android.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.R;

import app.ui.main.HelpListAdapter;
import app.firmware.loader.FirmwareLoadTask;
import app.firmware.loader.FirmwareUploader;
import app.audio.storage.DownloadCallbacks;
import app.audio.storage.DownloadTask;
import app.audio.storage.FileUtils;
import app.audio.storage.VersionChecker;
import app.audio.storage.FirmwareUpdater;
import app.audio.storage.NetworkChecker;
import app.audio.storage.UiHelper;
import app.ui.listeners.HelpChildClickListener;
import app.ui.listeners.HelpGroupClickListener;
import app.ui.listeners.HelpGroupCollapseListener;
import app.ui.listeners.HelpGroupExpandListener;
import app.device.CommandSender;
import app.device.command.DeviceCommands;

import com.ftdi.j2xx.D2xxManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class HelpActivity extends AppCompatActivity implements DownloadTask.DownloadFinishedListener, FirmwareUploader.LoadListener, DownloadCallbacks.TextCallback, FirmwareUpdater.UpdateCallback, DownloadCallbacks.ProgressCallback {
    public static final String TAG = HelpActivity.class.getSimpleName();
    @BindView(R.id.expandable_list_view)
    public ExpandableListView expandableListView;
    @BindView(R.id.help_loading_layout)
    public LoadingLayout loadingLayout;
    public NetworkChecker deviceHelper;
    public List<String> groupNames;
    public HashMap<String, List<String>> childrenMap;
    public BaseExpandableListAdapter listAdapter;
    public FirmwareUpdater firmwareHelper;
    /**
     * Holds the number between requestPhoneCall and the permission answer, so
     * onRequestPermissionsResult knows what to dial.
     */
    public String pendingDialNumber;
    public int selectedGroup = -1;
    /**
     * Guards showMessage and confirmFirmwareUpdate so only one of their dialogs is shown at a
     * time; their buttons clear it.
     */
    public boolean updateInProgress;
    /**
     * Filled by onCheckComplete from the version checker and passed to FirmwareUploader when the
     * user confirms an update.
     */
    public String firmwareVersion;
    public String softwareVersion;
    public boolean downloadPending;
    public String serialNumber;
    public long pendingDownloadId;
    public CommandSender usbDevice;
    public FirmwareUploader firmwareLoader;
    /**
     * Reacts to the system's download-complete broadcast; completions whose ID differs from the
     * current loader's downloadId are ignored.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onDownloadComplete!!!");
            runOnUiThread(new StatusRunnable(HelpActivity.this, "Installing Firmware...0%"));

            // Get the downloadId of completed download
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            FirmwareUploader loader = firmwareLoader;
            CommandSender sender = usbDevice;
            // Check the download result and move the image into private storage for loading
            if (loader.downloadId == downloadId) {
                // Reset before the query, so a completion with no matching row counts as
                // unsuccessful with reason 0.
                loader.downloadSuccessful = false;
                loader.failureReason = 0;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = loader.downloadManager.query(query);
                // The cursor can be empty; then only the file-existence check below decides
                // whether loading can go ahead.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String[] columnNames = cursor.getColumnNames();
                    StringBuilder columns = new StringBuilder();
                    for (int i = 0; i < columnNames.length; i++) {
                        if (i > 0) {
                            columns.append(", ");
                        }
                        columns.append(columnNames[i]);
                    }
                    Log.d("b", "Download Manager Query Result Columns: " + columns.toString());
                    Log.d("b", "Download Manager Query Result Count: " + cursor.getCount());
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Log.d("b", "Download Completion Status = " + status);
                    // Only STATUS_SUCCESSFUL counts as success; the reason column is read only for
                    // other statuses.
                    loader.downloadSuccessful = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    Log.d("b", "Download Successful: " + loader.downloadSuccessful);
                    if (!loader.downloadSuccessful) {
                        loader.failureReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        Log.d("b", "Download Manager Query Reason Code: " + loader.failureReason);
                    }
                }
                cursor.close();
                try {
                    Log.d("b", "FW_LOADER:INIT - Firmware file name " + loader.fileName);
                    // The download sits in the app's external files directory, while the loader
                    // reads a copy in internal storage; any old copy is deleted first so the new
                    // image replaces it.
                    File downloaded = new File(context.getExternalFilesDir(null), loader.fileName);
                    File privateCopy = new File(context.getFilesDir(), loader.fileName);
                    if (privateCopy.exists()) {
                        Log.d("b", "Deleting private copy of existing firmware ROM image file: " + privateCopy.getAbsolutePath());
                        privateCopy.delete();
                    }
                    Log.d("b", "FW_LOAD: FW Download file destination: " + privateCopy.getAbsolutePath().toString());
                    if (downloaded.exists()) {
                        Log.d("b", "Downloaded FW image file size: " + String.format("%d", downloaded.length()));
                        FileUtils.copyFile(downloaded.getAbsolutePath(), new File(context.getFilesDir(), loader.fileName).getAbsolutePath());
                        downloaded.delete();
                        loader.transport = sender;
                        // Subtracts 48 bytes and counts whole 128-byte blocks, truncated to short;
                        // for example, a 16432-byte file gives (16432 - 48) / 128 = 128 blocks,
                        // and a remainder under 128 bytes adds no block.
                        loader.blockCount = (short) ((privateCopy.length() - 48L) / 128L);
                        loader.buffer = new byte[129];
                        loader.readBuffer = new byte[17];
                        loader.inputStream = new FileInputStream(privateCopy);
                        loader.inputStream.mark((int) privateCopy.length() + 1);
                    } else {
                        // With no downloaded file, failure is reported through the loader's
                        // listener, which must be a HelpActivity for this cast.
                        Log.d("b", "Unable to download firmware file!");
                        ((HelpActivity) loader.listener).onFirmwareInstalled(false);
                    }
                } catch (Exception e) {
                    Log.e("b", "Firmware file not found", e);
                    ((HelpActivity) loader.listener).onFirmwareInstalled(false);
                }
                // FirmwareLoadTask runs on its own thread, so the UI thread stays free, and it
                // gets this activity as its second argument.
                new Thread(new FirmwareLoadTask(firmwareLoader, HelpActivity.this)).start();
            }
        }
    };

    public HelpActivity() {
        new ArrayList<>();
    }

    // Called from the list listeners; asks for the call permission first on API 23+
    public static void requestPhoneCall(HelpActivity activity, String number) {
        // Runtime permissions start at API 23, so the number is stored and request code 1000 links
        // the answer back to onRequestPermissionsResult; older versions place the call at once.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.pendingDialNumber = number;
            activity.requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 1000);
        } else {
            activity.dialNumber(number);
        }
    }

    //Alert dialog
    public final void showMessage(String title, String message) {
        // Does nothing while another guarded dialog is open; the dialog cannot be cancelled, so
        // only OK closes it and clears the flag.
        if (!updateInProgress) {
            updateInProgress = true;
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateInProgress = false;
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    public final void confirmFirmwareUpdate() {
        if (!updateInProgress) {
            // YES shows the loading overlay, registers downloadReceiver for DownloadManager
            // completions and then creates the FirmwareUploader with the stored firmwareVersion;
            // NO only clears the flag.
            updateInProgress = true;

            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setCancelable(false)
                    .setMessage("While updating, do not disconnect the 3DME or unload the Example Company app. All devices should be charged more than 30%. Do you want to update the firmware?")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateInProgress = false;
                            runOnUiThread(new ShowLoadingRunnable(HelpActivity.this, "Downloading Firmware..."));
                            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                            firmwareLoader = new FirmwareUploader(HelpActivity.this, HelpActivity.this, firmwareVersion, HelpActivity.this);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateInProgress = false;
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void showStatus(final String status) {
        // Each callback posts its view change through runOnUiThread so it can be called from any
        // thread; showStatus makes the overlay visible, showProgress only changes its text.
        runOnUiThread(new ShowLoadingRunnable(this, status));
    }

    @Override
    public void hideLayout() {
        runOnUiThread(new HideLoadingRunnable(this));
    }

    @Override
    public void showProgress(String status) {
        runOnUiThread(new StatusRunnable(this, status));
    }

    //Handle version response
    @Override
    public void onCheckComplete(boolean isConnected) {
        // Each version is copied while holding the checker's monitor; when not connected, the
        // earlier values are kept.
        if (isConnected) {
            VersionChecker checker = firmwareHelper.versionChecker;
            synchronized (checker) {
                softwareVersion = checker.softwareVersion;
            }
            synchronized (checker) {
                firmwareVersion = checker.firmwareVersion;
            }
        }
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    //Post Load Callback
    public void onFirmwareInstalled(final boolean result) {
        // The outcome is shown on the UI thread. Success shows the reconnect steps; failure goes
        // through showMessage, which shows nothing if updateInProgress is already set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getDoneStatus!!! " + result);
                if (result == true) {
                    runOnUiThread(new StatusRunnable(HelpActivity.this, "Firmware is installed successfully!"));
                    hideLayout();
                    new AlertDialog.Builder(HelpActivity.this, R.style.AlertDialogTheme)
                            .setTitle("Please follow the following steps before using the 3DME device.")
                            .setItems(new String[]{"Disconnect the device", "Turn off the device", "Turn on the device again", "Re-connect the device"}, null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    runOnUiThread(new StatusRunnable(HelpActivity.this, "Error in installing Firmware!"));
                    hideLayout();
                    showMessage("Firmware Loader", "Error in installing the firmware. Please try again later.");
                }
            }
        });
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught, so a repeat here or in onDestroy does not crash.
            this.unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        updateInProgress = false;
        // Must run before the adapter is built, because the adapter receives groupNames and
        // childrenMap.
        prepareListData();
        listAdapter = new HelpListAdapter(this, groupNames, childrenMap);
        expandableListView.setAdapter(listAdapter);
        deviceHelper = new NetworkChecker(this);
        firmwareHelper = new FirmwareUpdater(this, this);

        expandableListView.setOnGroupExpandListener(new HelpGroupExpandListener(HelpActivity.this));

        expandableListView.setOnGroupClickListener(new HelpGroupClickListener(this));

        expandableListView.setOnGroupCollapseListener(new HelpGroupCollapseListener(HelpActivity.this));

        expandableListView.setOnChildClickListener(new HelpChildClickListener(HelpActivity.this));
    }

    private void prepareListData() {
        // A LinkedHashMap keeps insertion order, so groupNames lists the groups in the order they
        // are put here. The About list stays mutable, because onResume overwrites its first three
        // entries.
        LinkedHashMap<String, List<String>> data = new LinkedHashMap();
        List<String> userGuideList = new ArrayList<>();
        List<String> FAQs = new ArrayList<>();
        List<String> supportInfo = new ArrayList<>();
        supportInfo.add("customerservice@vendor.example");
        supportInfo.add("Toll Free(US Only): 833-555-0100");
        supportInfo.add("International and Local: +1 216-555-0101");
        supportInfo.add("https://vendor.example/pages/support");

        List<String> updateFirmware = new ArrayList<>();
        List<String> about = new ArrayList<>();
        about.add("Application Info");
        about.add("3DME Serial Number");
        about.add("3DME Firmware Version: ---");
        about.add("Example Company, Inc.");
        about.add("Terms of Use");
        about.add("Privacy Policy");
        about.add("Copyright 2019-2020");
        about.add("Warranty Registration");
        about.add("Feedback");
        about.add("Update Software");

        data.put("User Guide", userGuideList);
        data.put("FAQs", FAQs);
        data.put("Support Information", supportInfo);
        data.put("Update Firmware", updateFirmware);
        data.put("About", about);

        childrenMap = data;
        groupNames = new ArrayList<String>((childrenMap.keySet()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 1000 from requestPhoneCall is handled. A grant places the call
        // directly; a denial or a cancelled request, which gives empty arrays, falls back to
        // ACTION_DIAL, which only opens the dialer.
        switch (requestCode) {
            case 1000:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber(pendingDialNumber);
                } else {
                    startIntentOrWarn(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pendingDialNumber)));
                }
                return;
        }
    }

    public final void dialNumber(String number) {
        startIntentOrWarn(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public final void startIntentOrWarn(Intent intent) {
        // resolveActivity returns null when no app can handle the intent, so the alert is shown
        // instead of startActivity throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Click to Call is not supported on this device.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // One CommandSender is shared through the static instance and reused across resumes;
            // it is opened here and closed in onPause. A D2xx failure sets attachedDeviceCount to
            // zero, so the device reads below are skipped.
            D2xxManager ftD2xx = D2xxManager.getInstance(this);

            Context appContext = getApplicationContext();
            if (CommandSender.instance == null) {
                CommandSender.instance = new CommandSender(appContext, ftD2xx, this, this);
            }
            usbDevice = CommandSender.instance;
            usbDevice.open();
        } catch (D2xxManager.D2xxException ex) {
            Log.e(TAG, "USB TEST: D2xx error", ex);
            UiHelper.attachedDeviceCount = 0;
        }

        //Begin App Information
        List<String> listAbout = childrenMap.get("About");
        if (listAbout != null) {
            listAbout.set(0, getString(R.string.application_info)
                    .replace("{app_name}", getString(R.string.app_name))
                    .replace("{app_version}", "2.5.10"));
            listAdapter.notifyDataSetChanged();
        }
        //End App Information

        //Begin 3DME Serial Number
        String sn = "3DME Serial Number: -----------";
        // The serial read needs an attached device. The command is sent and then a ValuesReader
        // thread is joined, so this method waits for the reply.
        if (UiHelper.attachedDeviceCount > 0) {
            usbDevice.send(DeviceCommands.commandCode26);
            int[] rb_sn;
            final CommandSender.ValuesReader ReadVal = usbDevice.new ValuesReader();
            final Thread Read = new Thread(ReadVal);
            Read.start();
            try {
                Read.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            rb_sn = ReadVal.readBytes;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A null reply is treated as the device being off or unplugged; a reply of the wrong
            // length is only logged and the dashes stay.
            if (rb_sn != null) {
                // Five bytes are expected: the first three form one value printed as six decimal
                // digits, and bytes 3 and 4 follow as two decimal digits each. Example: bytes 01
                // E2 40 07 0C give hex 01E240, which is decimal 123456, so the serial ends in
                // 1234560712.
                if (rb_sn.length == 5) {
                    StringBuilder hexString = new StringBuilder();
                    for (int kk = 0; kk < 3; kk++) {
                        hexString.append(String.format("%02X", (rb_sn[kk] & 0xFF)));
                    }
                    String sn_hex = hexString.toString();
                    int sn_dec = Integer.parseInt(hexString.toString(), 16);
                    String sn_dec_final = String.format(Locale.getDefault(), "%06d", sn_dec);
                    sn = "3DME Serial Number: " + sn_dec_final
                            + String.format(Locale.getDefault(), "%02d", rb_sn[3])
                            + String.format(Locale.getDefault(), "%02d", rb_sn[4]);
                    serialNumber = sn;
                    Log.d(TAG, "TEST!! Serial Number - Hex: " + sn_hex);
                    Log.d(TAG, "TEST!! Serial Number - Decimal: " + sn_dec);
                    Log.d(TAG, "TEST!! Serial Number - Decimal Final: " + sn_dec_final);
                    Log.d(TAG, "TEST!! Serial Number - Decimal Final Final: " + sn);
                } else {
                    Log.i("READ ERROR- BREAK", "Unable to read some values from 3DME");
                }
            } else {
                String errMesg = "Please turn on connected 3DME device or reconnect USB cable.";
                onMessage(errMesg);
            }
        }

        List<String> listAbout2 = childrenMap.get("About");
        if (listAbout2 != null) {
            // Slot 1 is always written, so a failed or skipped read replaces any earlier serial
            // with the placeholder.
            listAbout2.set(1, sn);
            listAdapter.notifyDataSetChanged();
        }
        //End 3DME Serial Number

        //Begin 3DME Firmware Version
        StringBuilder fw_ver = new StringBuilder("3DME Firmware Version");
        if (UiHelper.attachedDeviceCount > 0) {
            int fwVer = firmwareHelper.readFirmwareVersion(usbDevice);
            String outMessage = "";
            // A negative value means the read failed. Otherwise the version is shown with one
            // decimal place: 25 becomes 2.5 and 103 becomes 10.3.
            if (fwVer >= 0) {
                fw_ver.append(": ");
                fw_ver.append(fwVer / 10);
                fw_ver.append('.');
                fw_ver.append(fwVer % 10);
                outMessage = "TEST!! FW Version Number: " + fw_ver.toString();
                Log.d(TAG, outMessage);
            } else {
                fw_ver.append(": ---");
                outMessage = "Please turn on connected 3DME device or reconnect USB cable.";
                onMessage(outMessage);
            }
        } else {
            fw_ver.append(": ---");
        }

        List<String> listAbout3 = childrenMap.get("About");
        if (listAbout3 != null) {
            listAbout3.set(2, fw_ver.toString());
            listAdapter.notifyDataSetChanged();
        }
        //End 3DME Firmware Version
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading overlay is visible, so the screen cannot be left
        // during a download or install.
        if (loadingLayout.getLayoutVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The device is closed and the count is zeroed, so onResume must reopen it before the next
        // read.
        if (usbDevice != null) {
            usbDevice.close();
        }
        UiHelper.attachedDeviceCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is registered only after an update is confirmed, so this may throw; the
            // exception is caught as in onFirmwareInstalled.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the file name and the calling screen as extras to PdfViewActivity.
     */
    public static void openPdfViewer(HelpActivity activity, String filename) {
        Intent intent = new Intent(activity, PdfViewActivity.class);
        intent.putExtra("pdf_file_name", filename);
        intent.putExtra("from", "helpActivity");
        activity.startActivity(intent);
    }

    /**
     * Makes the overlay visible through its touch-blocking setter and then sets its text; it
     * touches views, so it is posted with runOnUiThread.
     */
    public static class ShowLoadingRunnable implements Runnable {
        public String message;
        public HelpActivity activity;

        public ShowLoadingRunnable(HelpActivity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            activity.loadingLayout.setVisibilityWithTouchBlock(activity, View.VISIBLE);
            activity.loadingLayout.setLoadingStatus(message);
        }
    }

    /**
     * Hides the overlay through the same touch-blocking setter.
     */
    public static class HideLoadingRunnable implements Runnable {
        public HelpActivity activity;

        public HideLoadingRunnable(HelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.loadingLayout.setVisibilityWithTouchBlock(activity, View.GONE);
        }
    }
}
