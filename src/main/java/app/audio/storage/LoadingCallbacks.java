/*
 * Declares start and finish callbacks that a caller invokes around some loading work.
 */
package app.audio.storage;

public interface LoadingCallbacks {
	void onFinish();

	void onStart();
}
