/*
 * Replaces Robolectric's DownloadManager shadow so the cursor returned by query also reports
 * column names. HelpTest registers it through its config.
 */
package com.obdavia.threedme.android;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/** Robolectric's DownloadManager, whose result cursor also names its columns. */
@Implements(DownloadManager.class)
public class DownloadServer extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public String[] getColumnNames() {
                // Always the same four names, whatever the wrapped cursor holds; every other call
                // goes to the wrapped cursor.
                return new String[] {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
            }
        };
    }
}
