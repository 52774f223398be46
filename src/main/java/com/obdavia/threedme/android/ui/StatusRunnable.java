/*
 * Changes only the overlay's text and leaves its visibility as it is, unlike ShowLoadingRunnable;
 * callers post it with runOnUiThread.
 */
package com.obdavia.threedme.android.ui;

/**
 * Shows a status message on the help screen's loading layout.
 */
public class StatusRunnable implements Runnable {
    public final HelpActivity activity;
    public final String message;

    public StatusRunnable(HelpActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadingLayout.setLoadingStatus(message);
    }
}
