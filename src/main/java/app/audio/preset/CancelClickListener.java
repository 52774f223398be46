package app.audio.preset;

import android.content.DialogInterface;

/**
 * Simply dismisses the save-preset dialog when CANCEL button is clicked.
 */
public class CancelClickListener implements DialogInterface.OnClickListener{
    public CancelClickListener(PresetManager pm) {
    }

    /**
     * Nothing is needed here because the platform closes the dialog after any button click.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
            // Allows the dialog box to be closed
    }
}
