/*
 * Guards the main page's join-all switch. Turning it on shows a confirmation dialog that cannot be
 * cancelled. Turning it off calls setMainLinkAll immediately. On "No" the switch is reverted with
 * this listener detached; on "Yes" the join is applied.
 */
package app.audio;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;

/**
 * Listen on the main join switch, and if turned on, prompt user for confirmation of change.
 */
public class MainJoinListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioSenseActivity activity;

    /*this listener shows alert to the user before confirming selected option*/
    public MainJoinListener(AudioSenseActivity state) {
        activity = state;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        // Only turning the switch on needs confirmation; turning it off is applied without a
        // prompt.
        if (isChecked) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setView(dialogView);
            // Without this, dismissing the dialog by back press would leave the switch on while
            // setMainLinkAll was never called.
            builder.setCancelable(false);
            builder.setTitle("Some settings may be lost. Are you sure you want to join?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // setChecked would otherwise call onCheckedChanged and, if it were called with
                    // true, open the dialog again. A fresh MainJoinListener is reattached once the
                    // switch is back off.
                    activity.joinAllSwitch.setOnCheckedChangeListener(null);
                    activity.joinAllSwitch.setChecked(!isChecked);
                    activity.joinAllSwitch.setOnCheckedChangeListener(new MainJoinListener(activity));

                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Reached only after the switch was turned on, so this always passes true.
                    AudioSenseActivity.setMainLinkAll(activity, isChecked);
                }
            });
            builder.create().show();

        } else
            AudioSenseActivity.setMainLinkAll(activity, isChecked);
    }
}
