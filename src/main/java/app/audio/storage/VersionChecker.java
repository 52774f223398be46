/*
 * Keeps one shared instance that downloads a small version list through DownloadManager. It
 * registers a broadcast receiver just before each download and removes it when the matching
 * download finishes. The receiver reads the file's lines under the instance lock and hands them to
 * processVersionList, which stores the firmware and software values. When a read succeeds, it
 * marks the check done and tells the listener's callback. The checkInProgress flag is set when a
 * download starts and cleared when its completion is handled, so only one download runs at a time.
 */
package app.audio.storage;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VersionChecker {

    public Context context;

    /**
     * Holds the ID returned by startDownload, and -1 before any download starts; the receiver
     * ignores completion broadcasts carrying a different ID.
     */
    public long downloadId;

    public AtomicBoolean checkInProgress;
    public AtomicBoolean checkDone;

    /**
     * Becomes true only when the whole file was read without an IOException; processVersionList
     * uses it to decide whether to report completion.
     */
    public boolean versionsLoaded;

    public String softwareVersion;
    public String firmwareVersion;

    public DownloadTask downloader;

    public static VersionChecker instance = null;

    public VersionListener listener;

    /**
     * Synchronized on the class so that two threads cannot each create an instance; the context
     * from the first call is the one kept.
     */
    public static synchronized VersionChecker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new VersionChecker(context);
        }

        return instance;
    }

    public VersionChecker(Context context)
    {
        this.context = context;

        downloadId = -1;

        softwareVersion = null;
        firmwareVersion = null;

        versionsLoaded = false;

        checkDone = new AtomicBoolean(false);
        checkInProgress = new AtomicBoolean(false);

        downloader = new DownloadTask(context);

        // The check starts at construction, so a later startVersionCheck call does nothing while
        // this download is still pending.
        startVersionCheck();
    }

    public void startVersionCheck()
    {
        // getAndSet returns the previous value, so only a caller that finds the flag false starts
        // a download.
        if(!checkInProgress.getAndSet(true))
        {
            versionsLoaded = false;
            // The receiver is registered before the download starts so that the completion
            // broadcast cannot arrive unheard.
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Log.d("l", "Starting Download of latestversions.txt");
            downloadId = downloader.startDownload(
                    context,
                    "https://downloads.vendor.example/latestversions.txt",
                    "latestversions.txt",
                    "Checking latest Versions for Vendor ",
                    DownloadManager.Request.VISIBILITY_HIDDEN);
        }

    }


    /**
     * receiver for DownloadManager.Request.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("l", "Executing OnDownloadComplete.");
            long tempDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (tempDownloadId == downloadId)
            {
                Log.d("l", "Download Manager download ID matched. Proceeding with version information check.");
                Log.d("l", "Version check download completed");

                // Uses the same lock as the synchronized getters, so a reader waits until parsing
                // has finished.
                synchronized (VersionChecker.this)
                {
                    List<String> result_list = new ArrayList<String>();

                    final File file = new File(VersionChecker.this.context.getExternalFilesDir(null), "latestversions.txt");

                    try
                    {

                        if (downloadId == tempDownloadId)
                        {
                            BufferedReader buffreader = new BufferedReader(new FileReader(file));

                            String line;

                            while ((line = buffreader.readLine()) != null)
                            {
                                result_list.add(line);
                            }

                            buffreader.close();
                            versionsLoaded = true;
                        }

                    }
                    catch (IOException ex)
                    {
                        Log.d("l", "Error processing version information!", ex);
                    }
                    finally
                    {
                        // Because this runs in finally, lines read before an IOException are still
                        // parsed, but versionsLoaded stays false and the check is not marked done.
                        processVersionList(result_list);

                        if (file.exists())
                        {
                            // Deleting the file means the next check reads only a freshly
                            // downloaded copy.
                            file.delete();
                        }

                        // Clearing the flag lets the next startVersionCheck begin a new download;
                        // a flag that was already false is only logged.
                        if(!checkInProgress.getAndSet(false))
                        {
                            Log.d("l", "checkInProgress has an invalid State of false while check was in progress!!!");
                        }

                    }
                }

                // Unregistered after its own download, so each startVersionCheck registers the
                // receiver again.
                context.unregisterReceiver(downloadReceiver);
            }
        }
    };

    /**
     * Splits each line on ':' and keeps the second piece, so "firmware:42" stores "42" and
     * "software:2:5" stores "2". Lines with other prefixes are skipped, and a later matching line
     * overwrites an earlier one.
     */
    public final void processVersionList(List<String> list)
    {
        for(String version : list)
        {
            String line[] = version.split(":");

            if(version.startsWith("firmware"))
            {
                firmwareVersion = line[1];
                Log.d("l", TextUtils.newBuilder("TEST: Firmware Version: ")
                        .append(firmwareVersion)
                        .toString());
            }
            else if (version.startsWith("software"))
            {
                softwareVersion = line[1];
                Log.d("l", TextUtils.newBuilder("TEST: Application Version: ")
                        .append(softwareVersion)
                        .toString());
            }
        }

        if(versionsLoaded)
        {
            Log.d("l", TextUtils.newBuilder("Version check has completed. Latest Firmware: ")
                    .append(this.getFirmwareVersion())
                    .append(" Latest Software Version: ")
                    .append(this.getSoftwareVersion()).toString());
            checkDone.set(true);

            // The listener is set by FirmwareUpdater.isVersionCheckDone and is cast back to
            // FirmwareUpdater to reach its callback.
            if (listener != null)
            {
                ((FirmwareUpdater) listener).callback.onCheckComplete(true);
            }

        }

    }

    /**
     * Synchronized so that readers see the values written inside the receiver's locked block.
     */
    public synchronized String getSoftwareVersion()
    {
        return softwareVersion;
    }

    public synchronized String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public interface VersionListener
    {

    }
}
