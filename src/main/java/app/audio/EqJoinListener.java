/*
 * Guards the equalizer join-all switch behind a confirmation. Turning it on opens a dialog that
 * cannot be cancelled. Turning it off calls setEqualizerLinkAll at once. "No" puts the switch back
 * without firing this listener again, and "Yes" applies the checked state.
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
 * Listens on the EQ page when a join is turned on, and prompts user for confirmation of change.
 */
/*this listener shows alert to the user before confirming selected option*/
public class EqJoinListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioSenseActivity activity;

    public EqJoinListener(AudioSenseActivity p) {
        activity = p;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        // Only enabling asks first; the else branch passes false straight through.
        if (isChecked) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setView(dialogView);
            // Back presses and outside taps cannot close the dialog, so it ends only through Yes
            // or No and the switch is never left on with nothing decided.
            builder.setCancelable(false);
            builder.setTitle("Some settings may be lost. Are you sure you want to join?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The listener is detached so that setChecked does not re-enter
                    // onCheckedChanged and open another dialog, and a new EqJoinListener is
                    // attached after. isChecked is true here, so !isChecked unchecks the switch.
                    activity.joinAllSwitch.setOnCheckedChangeListener(null);
                    activity.joinAllSwitch.setChecked(!isChecked);
                    activity.joinAllSwitch.setOnCheckedChangeListener(new EqJoinListener(activity));
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // isChecked is always true on this path, since the dialog is only built when
                    // the switch was turned on.
                    AudioSenseActivity.setEqualizerLinkAll(activity, isChecked);
                }
            });
            builder.create().show();

        } else
            AudioSenseActivity.setEqualizerLinkAll(activity, isChecked);
    }

}
