/*
 * Groups two nested callback interfaces: one for progress text, status text and hiding a layout,
 * and one for plain messages.
 */
package app.audio.storage;

public interface DownloadCallbacks<T> {
	interface ProgressCallback {
		void showProgress(String progress);

		void hideLayout();

		void showStatus(String status);
	}

	interface TextCallback {
		void onMessage(String message);
	}
}
