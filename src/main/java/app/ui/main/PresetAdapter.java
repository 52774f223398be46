/*
 * Lists PresetData rows in a RecyclerView and turns a row tap into a full preset load. apply first
 * copies every preset field into the shared preferences and commits once. It then rebuilds the
 * device state as one batch of frames sent over the activity's USB link, records the name,
 * refreshes the join-all switch, dismisses the list dialog and hides the loading layout. A delete
 * tap opens a confirmation dialog whose Yes handler is a ProfileDeleteListener given the tapped
 * holder.
 */
package app.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;

import app.audio.JoinAllUpdater;
import app.audio.preset.PresetManager;
import app.audio.preset.PresetScreen;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.data.model.PresetData;
import app.device.command.DeviceCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved presets, a row each with its name and a delete control. Tapping a row applies that
 * preset to the preferences, the device and the current page.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {
    /**
     * Held by reference, so changes to the list must be followed by RecyclerView's usual change
     * notifications; click positions index it directly.
     */
    public final List<PresetData> presets;
    public final AudioSenseActivity activity;
    public final Listener listener;
    public final PresetScreen screen;

    /** Shows and hides the loading layout around applying a preset. */
    public interface Listener {
        void showStatus(String status);

        void hideLayout();
    }

    public PresetAdapter(List<PresetData> presets, AudioSenseActivity activity, Listener listener, PresetScreen screen) {
        this.presets = presets;
        this.activity = activity;
        this.listener = listener;
        this.screen = screen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.preset_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound here; clicks are handled by the holder.
        holder.nameInput.setText(presets.get(position).name);
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    /**
     * Stores the preset's values, sends them to the device, refreshes the current page and its
     * join switch, then closes the list; hideLayout shows "<name> loaded.".
     */
    public void apply(PresetData preset) {
        // The status is shown before the preference and device writes, and hideLayout clears it
        // only after all of them.
        listener.showStatus("Loading " + preset.name + "...");
        PreferencesStore p = activity.preferences;
        p.editor.putFloat("leftAmbience", preset.leftAmbience);
        p.editor.putFloat("rightAmbience", preset.rightAmbience);
        p.editor.putFloat("leftLimit", preset.leftLimit);
        p.editor.putFloat("rightLimit", preset.rightLimit);
        p.editor.putBoolean("linkAllMainSwitch", preset.linkAllMainSwitch);
        p.editor.putBoolean("linkAllEQSwitch", preset.linkAllEqSwitch);
        p.editor.putBoolean("limiterOnOffSwitch", preset.limiterOnOffSwitch);
        p.editor.putBoolean("limiterLinkUnlinkSwitch", preset.limiterLinkUnlinkSwitch);
        p.editor.putBoolean("flatSwitch", preset.flatSwitch);
        p.editor.putFloat("leftEqualizer60", preset.leftEqualizer60);
        p.editor.putFloat("leftEqualizer141", preset.leftEqualizer141);
        p.editor.putFloat("leftEqualizer330", preset.leftEqualizer330);
        p.editor.putFloat("leftEqualizer775", preset.leftEqualizer775);
        p.editor.putFloat("leftEqualizer1800", preset.leftEqualizer1800);
        p.editor.putFloat("leftEqualizer4260", preset.leftEqualizer4260);
        p.editor.putFloat("leftEqualizer10000", preset.leftEqualizer10000);
        p.editor.putFloat("rightEqualizer60", preset.rightEqualizer60);
        p.editor.putFloat("rightEqualizer141", preset.rightEqualizer141);
        p.editor.putFloat("rightEqualizer330", preset.rightEqualizer330);
        p.editor.putFloat("rightEqualizer775", preset.rightEqualizer775);
        p.editor.putFloat("rightEqualizer1800", preset.rightEqualizer1800);
        p.editor.putFloat("rightEqualizer4260", preset.rightEqualizer4260);
        p.editor.putFloat("rightEqualizer10000", preset.rightEqualizer10000);
        p.editor.putBoolean("stepwiseMode", preset.stepwiseMode);
        p.editor.putBoolean("presetMode", preset.presetMode);
        p.editor.putString("leftUpPmTv", preset.leftUpPmTv);
        p.editor.putString("rightUpPmTv", preset.rightUpPmTv);
        p.editor.putString("leftDownPmTv", preset.leftDownPmTv);
        p.editor.putString("rightDownPmTv", preset.rightDownPmTv);
        p.editor.putBoolean("leftToRightSwitch", preset.leftToRightSwitch);
        p.editor.putBoolean("rightToLeftSwitch", preset.rightToLeftSwitch);
        // A single commit after all the puts, so the stored values change together; they are the
        // raw readings the pages also store.
        p.editor.commit();

        // The same letters and scales the pages send: right ambience B, left C, right limit D,
        // left E (8 with the limiter on), and the 16-byte frame for the 14 bands.
        List<byte[]> commands = new ArrayList<>();
        // Ambience values are divided by UiHelper.seekBarRatio; for example, a stored 50 with a
        // ratio of 5.0 sends 10.0.
        commands.add(DeviceCommands.buildSingleValueCommand('B', preset.rightAmbience / UiHelper.seekBarRatio));
        commands.add(DeviceCommands.buildSingleValueCommand('C', preset.leftAmbience / UiHelper.seekBarRatio));
        // The stored limit is used only when limiterOnOffSwitch is false, scaled by
        // seekBarRatioWide; for example, 60 with a ratio of 3.0 sends 20.0.
        commands.add(DeviceCommands.buildSingleValueCommand('D', preset.limiterOnOffSwitch ? 8 : preset.rightLimit / UiHelper.seekBarRatioWide));
        commands.add(DeviceCommands.buildSingleValueCommand('E', preset.limiterOnOffSwitch ? 8 : preset.leftLimit / UiHelper.seekBarRatioWide));
        commands.add(DeviceCommands.buildSingleValueCommand('F', preset.limiterLinkUnlinkSwitch ? 1 : 0));
        // Flat on sends 0 and flat off sends 1, the opposite polarity to the F and c frames.
        commands.add(DeviceCommands.buildSingleValueCommand('U', preset.flatSwitch ? 0 : 1));
        // Read once so all fourteen bands share the same narrow ratio: the one the equalizer
        // listeners last set on touch.
        float ratio = UiHelper.seekBarRatioNarrow;
        // Arguments are positional: left 60 through 10000, then right 60 through 10000.
        commands.add(DeviceCommands.buildBandCommand(preset.leftEqualizer60 / ratio, preset.leftEqualizer141 / ratio,
                preset.leftEqualizer330 / ratio, preset.leftEqualizer775 / ratio, preset.leftEqualizer1800 / ratio,
                preset.leftEqualizer4260 / ratio, preset.leftEqualizer10000 / ratio, preset.rightEqualizer60 / ratio,
                preset.rightEqualizer141 / ratio, preset.rightEqualizer330 / ratio, preset.rightEqualizer775 / ratio,
                preset.rightEqualizer1800 / ratio, preset.rightEqualizer4260 / ratio, preset.rightEqualizer10000 / ratio));
        commands.add(DeviceCommands.buildSingleValueCommand('c', preset.linkAllEqSwitch ? 1 : 0));
        commands.add(DeviceCommands.buildSingleValueCommand('f', preset.presetMode ? 1 : 0));
        // Left-to-right wins when both switches are set: it gives 1, otherwise right-to-left gives
        // 2, otherwise 0.
        commands.add(DeviceCommands.buildSingleValueCommand('X', preset.leftToRightSwitch ? 1 : preset.rightToLeftSwitch ? 2 : 0));
        PresetManager manager = activity.presetController;
        // Each ambient label is sent as the index the preset manager finds for it, not as text.
        commands.add(DeviceCommands.buildSingleValueCommand('g', manager.indexOfAmbient(preset.leftUpPmTv)));
        commands.add(DeviceCommands.buildSingleValueCommand('h', manager.indexOfAmbient(preset.rightUpPmTv)));
        commands.add(DeviceCommands.buildSingleValueCommand('i', manager.indexOfAmbient(preset.leftDownPmTv)));
        commands.add(DeviceCommands.buildSingleValueCommand('j', manager.indexOfAmbient(preset.rightDownPmTv)));
        // One batch, in the order built above.
        activity.usbConnection.sendCommands(commands);

        // Set before the join switch refresh and before hideLayout.
        activity.pendingPresetName = preset.name;
        // run() is called directly, so the refresh happens on the current thread before the dialog
        // is dismissed.
        new JoinAllUpdater(activity, preset).run();
        activity.loadListDialog.dismiss();
        listener.hideLayout();
    }

    /**
     * A single holder serves both the row tap and the delete button, telling them apart by
     * comparing which view was clicked.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final PresetAdapter adapter;
        public final TextView nameInput;
        public final Button deleteButton;

        public ViewHolder(PresetAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            nameInput = itemView.findViewById(R.id.preset_name);
            deleteButton = itemView.findViewById(R.id.preset_delete);
            // The row and the button share this listener; onClick checks for the button by
            // identity.
            itemView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == deleteButton) {
                new AlertDialog.Builder(adapter.activity)
                        .setMessage("Delete " + nameInput.getText() + "?")
                        .setPositiveButton("Yes", new ProfileDeleteListener(this))
                        .setNegativeButton("No", null)
                        .show();
            } else {
                // The position is read at click time, so it reflects inserts and removals made
                // since binding.
                adapter.apply(adapter.presets.get(getAdapterPosition()));
            }
        }
    }
}
