/*
 * Dialog button handler that only dismisses the dialog; the constructor's argument is not kept.
 */
package app.audio.storage;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener(UrlOpener opener) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
