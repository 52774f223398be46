/*
 * Enqueues one file download with the Android DownloadManager and reports its progress and
 * completion. Construction registers downloadReceiver for the system download-complete broadcast,
 * and startDownload stores the id that the receiver later matches. When a ProgressCallback is
 * present, startDownload runs this Runnable on a one-thread executor that polls the manager every
 * 500 ms. The shared AtomicBoolean finished is set by the receiver and ends that polling loop. The
 * receiver also shuts the executor down, unregisters itself, clears the listener's pending flag
 * and hides the layout.
 */
package app.audio.storage;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obdavia.threedme.android.ui.HelpActivity;

import app.audio.storage.DownloadCallbacks.ProgressCallback;

import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadTask implements Runnable {
	public static final String TAG = SoftwareUpdater.class.getSimpleName();
	public File downloadFile;
	public String title;
	public DownloadFinishedListener finishedListener;
	public DownloadManager downloadManager;
	/**
	 * Stays -1 until startDownload stores the id returned by enqueue; both the receiver and run()
	 * filter on this value.
	 */
	public long downloadId;
	public String label;
	public ProgressCallback progressCallback;
	/**
	 * Shared between the receiver and the polling thread; once set, run() leaves its loop at its
	 * next check.
	 */
	public AtomicBoolean finished;
	public ScheduledThreadPoolExecutor progressExecutor;
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every completed download on the device triggers this receiver, so the id from the
			// intent is compared with this task's id before anything else is done.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(DownloadTask.this.downloadId);
			if (DownloadTask.this.downloadId == downloadId) {
				boolean complete = false;
				Cursor c = downloadManager.query(query);
				Log.d(TAG, "DOWNLOAD_MANAGER - onDownloadComplete received matching download ID.");
				// Set before the executor is shut down, because shutdown() does not interrupt a
				// running task; the polling loop ends on its own within one more 500 ms sleep.
				finished.set(true);
				if (progressExecutor != null) {
					progressExecutor.shutdown();
				}
				if ((c != null)) {
					if (c.getCount() > 0) {
						Log.d(TAG, "DOWNLOAD_MANAGER - onDownloadComplete: cursor count OK.");
						// Get the download status
						c.moveToFirst();
						int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						// Only STATUS_SUCCESSFUL sets complete; any other status leaves it false,
						// so the 100% text is skipped below.
						if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
							complete = true;
						} else {
							c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
						}
					}
					c.close();
				}
				Log.d(TAG, "DOWNLOAD_MANAGER - onDownloadComplete: unregistering from Download Manager.");
				// Unregistering here means this receiver handles at most one matching broadcast
				// for the task.
				context.unregisterReceiver(downloadReceiver);
				Log.d(TAG, "DOWNLOAD_MANAGER - onDownloadComplete: calling downloadFinished().");
				if (finishedListener != null) {
					HelpActivity activity = (HelpActivity) finishedListener;
					// The pending flag is cleared only when the activity's pending id is this
					// task's id, so an older download finishing does not clear a newer pending
					// one.
					if (DownloadTask.this.downloadId == activity.pendingDownloadId && activity.downloadPending) {
						activity.downloadPending = false;
					}
				}
				if (progressCallback != null) {
					Log.d(TAG, "DOWNLOAD_MANAGER - onDownloadComplete: calling updateProgressOnLoadingLayout().");
					if (complete) {
						progressCallback.showProgress(formatProgress(100));
					}
					Log.d(TAG, "DOWNLOAD_MANAGER - onDownloadComplete: calling hideLoadingLayout().");
					// The layout is hidden on success and on failure alike; only success first
					// shows the label with 100%.
					progressCallback.hideLayout();
				}
			}
		}
	};

	/**
	 * Builds a task with no callbacks, so no progress polling starts and the receiver only sets
	 * finished and unregisters.
	 */
	public DownloadTask(Context context) {
		downloadId = -1;
		finished = new AtomicBoolean(false);
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		progressCallback = null;
		finishedListener = null;
		label = null;
		title = null;
		progressExecutor = null;
	}

	public DownloadTask(Context context, DownloadFinishedListener dfl,
	                    ProgressCallback progressCallback, String title, String label) {
		downloadId = -1;
		finished = new AtomicBoolean(false);
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		this.progressCallback = progressCallback;
		finishedListener = dfl;
		this.label = label;
		this.title = title;
		progressExecutor = null;
	}

	public final String formatProgress(int progress) {
		// Example: label "Update" and progress 42 give "Update 42%".
		return new StringBuilder(label).append(' ').append(String.format("%d", progress)).append('%').toString();
	}

	public long startDownload(Context context, String urlString, String fileName, String description, int visibility) {
		Uri uri = Uri.parse(urlString);
		// The target lives in the app's external files directory; SoftwareUpdater later reads this
		// same File to start installation.
		downloadFile = new File(context.getExternalFilesDir(null), fileName);
		if (title == null) {
			title = "Acme";
		}
		DownloadManager.Request request = (new DownloadManager.Request(uri))
				.setTitle(title)
				.setDescription(description)
				.setNotificationVisibility(visibility)
				.setDestinationUri(Uri.fromFile(downloadFile))
				.setAllowedOverMetered(true)
				.setAllowedOverRoaming(true);
		downloadId = downloadManager.enqueue(request);
		if (progressCallback != null) {
			// start updating download progress
			final int corePoolSize = 1;
			// One thread is enough because only this polling task is ever submitted; the shutdown
			// policies drop any delayed or periodic work once the receiver calls shutdown().
			progressExecutor = new ScheduledThreadPoolExecutor(corePoolSize);
			progressExecutor.setRemoveOnCancelPolicy(true);
			progressExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
			progressExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			progressExecutor.execute(this);
		}
		return downloadId;
	}

	@Override
	public void run() {
		try {
			Log.d(TAG, "DOWNLOAD_MANAGER - Runnable: Starting Runnable.");
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			// The flag is checked only after each sleep, so completion is noticed within about 500
			// ms.
			while (true) {
				Cursor c = downloadManager.query(query);
				if (c.getCount() > 0) {
					Log.d(TAG, "DOWNLOAD_MANAGER - Runnable: Cursor count OK.");
					c.moveToFirst();
					// Every poll shows the label with 0% as status, then the computed percentage
					// as progress.
					progressCallback.showStatus(label + " " + "0" + "%");
					long total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					int downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					// Example: 3,000 of 12,000 bytes gives (3000 / 12000) * 100 = 25; a total of
					// zero or less gives 0 instead of dividing by it.
					int bytesDownloaded = total > 0 ? (int) (((double) downloaded / (double) total) * 100) : 0;
					Log.d(TAG, "DOWNLOAD_MANAGER - Runnable: Calling updateProgressOnLoadingLayout() using bytesDownloaded = " + String.format("%d", bytesDownloaded));
					progressCallback.showProgress(formatProgress(bytesDownloaded));
				}
				c.close();
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				if (finished.get()) {
					break;
				}
			}
			Log.d(TAG, "DOWNLOAD_MANAGER - Exiting Runnable.");
		} catch (Exception e) {
			// Any exception, for example from a null cursor, ends polling with only this log line.
			Log.d(TAG, "DOWNLOAD_MANAGER - Runnable: Exception!!!\\r\\n" + e.getMessage());
		}
	}

	public interface DownloadFinishedListener {

	}
}
