/*
 * Declares a single callback that a caller invokes when something is dismissed.
 */
package app.audio.storage;

public interface ActionCallback {
	void onDismiss();
}
