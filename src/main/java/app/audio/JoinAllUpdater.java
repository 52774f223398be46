package app.audio;

import com.obdavia.threedme.android.AudioSenseActivity;

import app.data.model.PresetData;

/**
 * Applies a loaded preset to the controls of the current page and restores that page's join-all switch.
 */
public class JoinAllUpdater implements Runnable {
    public final AudioSenseActivity activity;
    public final PresetData preset;

    public JoinAllUpdater(AudioSenseActivity state, PresetData appPreset) {
        activity = state;
        preset = appPreset;
    }

    /**
     * Page 0 refreshes the main page and its join switch, page 1 the left, right and equalizer
     * pages and the EQ join switch, page 2 the options page.
     */
    @Override
    public void run() {
        // Detach the listener so setting the switch does not prompt the user
        activity.joinAllSwitch.setOnCheckedChangeListener(null);
        if (activity.currentPage == 0) {
            activity.mainPageBinder.onDismiss();
            // The switch is set while it has no listener, so loading a preset never opens the join
            // confirmation dialog.
            activity.joinAllSwitch.setChecked(preset.linkAllMainSwitch);

            // The listener is attached only after the checked state is set.
            activity.joinAllSwitch.setOnCheckedChangeListener(new MainJoinListener(activity));

            // The link state is applied directly because no listener ran for the change above.
            AudioSenseActivity.setMainLinkAll(activity, preset.linkAllMainSwitch);
        } else if (activity.currentPage == 1) {
            activity.leftPageBinder.onDismiss();
            activity.rightPageBinder.onDismiss();
            activity.equalizerPageBinder.onDismiss();

            // The EQ page uses its own saved switch value and its own listener.
            activity.joinAllSwitch.setChecked(preset.linkAllEqSwitch);

            activity.joinAllSwitch.setOnCheckedChangeListener(new EqJoinListener(activity));

            AudioSenseActivity.setEqualizerLinkAll(activity, preset.linkAllEqSwitch);
        } else if (activity.currentPage == 2) {
            activity.optionsPageBinder.onDismiss();
        }
    }
}
