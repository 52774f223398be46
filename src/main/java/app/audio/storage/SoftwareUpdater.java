/*
 * Downloads an application package for a given version and, once it completes, launches the system
 * installer on it. The constructor deletes any .apk files left in the external files directory,
 * then starts the download through a DownloadTask, which also reports progress. The task's
 * receiver and installReceiver both listen for the same completion broadcast. installReceiver
 * checks the download status itself and takes the file location from the task's downloadFile. The
 * installer intent it builds depends on the platform version.
 */
package app.audio.storage;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.audio.storage.DownloadCallbacks.ProgressCallback;

import java.io.File;

public class SoftwareUpdater {
	public DownloadManager downloadManager;
	public DownloadTask downloader;
	public long downloadId;
	public String apkPath;

	public SoftwareUpdater(Context context, String latestVersion, DownloadTask.DownloadFinishedListener listener, ProgressCallback progressCallback) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloader = new DownloadTask(context, listener, progressCallback,
				"Acme Application Update", "Application Update Download");
		// Registered before the download is enqueued, so a completion broadcast cannot arrive
		// while nothing is listening.
		context.registerReceiver(installReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The version string replaces the placeholder in both the download path and the local file
		// name.
		String downloadPath = "https://downloads.vendor.example/app-{version_number}.apk"
				.replace("{version_number}", latestVersion);
		apkPath = "com.obdavia.threedme.android-{version_number}.apk".replace("{version_number}", latestVersion);
		// Runs before startDownload creates the new destination, so only older .apk files are
		// removed.
		FileUtils.deleteFilesWithExtension(context.getExternalFilesDir(null).getAbsolutePath(), ".apk");
		Log.d("j", "SOFTWARE_UPDATER - Attempting to download " + apkPath);
		// The id is kept here as well, so installReceiver can match broadcasts against it.
		downloadId = downloader.startDownload(context, downloadPath, apkPath, "Download latest Acme application",
				DownloadManager.Request.VISIBILITY_VISIBLE);
		Log.d("j", "SOFTWARE_UPDATER - Download Manager assigned download ID = " + String.format("%d", downloadId));
	}

	public BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Uri install;

			Log.d("j", "SOFTWARE_UPDATER - onDownloadComplete!!!");
			long downloadId = arg1.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Log.d("j", "SOFTWARE_UPDATER - Download Manager Intent download ID = " + String.format("%d", downloadId));
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(SoftwareUpdater.this.downloadId);
			// The query runs for every broadcast, but its row is used only when the intent's id
			// matches this update's id.
			Cursor cursor = downloadManager.query(query);
			boolean downloaded = false;
			if (SoftwareUpdater.this.downloadId == downloadId && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int downloadErrorCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				Log.d("j", "SOFTWARE_UPDATER - Download Manager Cursor size = " + String.format("%d", cursor.getCount()));
				Log.d("j", "SOFTWARE_UPDATER - Download Manager download status code = " + String.format("%d", downloadStatus));
				Log.d("j", "SOFTWARE_UPDATER - Download Manager download status reason code = " + String.format("%d", downloadErrorCode));
				// Only STATUS_SUCCESSFUL leads to installation; the reason code is only logged.
				downloaded = downloadStatus == DownloadManager.STATUS_SUCCESSFUL;
			}
			cursor.close();
			// Unregistered only on its own broadcast, so completions of other downloads leave it
			// listening.
			if (SoftwareUpdater.this.downloadId == downloadId) {
				arg0.unregisterReceiver(installReceiver);
			}
			if (downloaded) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					File apkFile;
					if (downloader.downloadFile != null) {
						apkFile = downloader.downloadFile;
					} else {
						apkFile = null;
					}
					Uri apkURI = FileProvider.getUriForFile(arg0, "com.obdavia.threedme.android.fileprovider", apkFile);
					Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					intent.setData(apkURI);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					arg0.startActivity(intent);
				} else {
					// Older versions take a plain file URI with the package archive MIME type;
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a receiver context that
					// is not an activity.
					Intent promptInstall = new Intent(Intent.ACTION_VIEW);
					if (downloader.downloadFile != null) {
						install = Uri.fromFile(downloader.downloadFile);
					} else {
						install = null;
					}
					promptInstall.setDataAndType(install, "application/vnd.android.package-archive");
					promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					arg0.startActivity(promptInstall);
				}
			}
		}
	};
}
