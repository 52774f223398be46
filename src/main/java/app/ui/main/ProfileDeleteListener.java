/*
 * Dialog click handler that deletes the preset named in its row. The delete runs through
 * PresetDeleter on AsyncTask's background executor, while the row is removed from the adapter's
 * list at once.
 */
package app.ui.main;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.audio.preset.PresetDeleter;
import app.audio.preset.PresetScreen;

public class ProfileDeleteListener implements DialogInterface.OnClickListener {
    public final PresetAdapter.ViewHolder owner;

    public ProfileDeleteListener(PresetAdapter.ViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PresetScreen screen = owner.adapter.screen;
        String name = owner.nameInput.getText().toString();
        AsyncTask.execute(new PresetDeleter(screen, name));
        // The list changes without waiting for the background delete to finish.
        owner.adapter.presets.remove(owner.adapter.presets.get(owner.getAdapterPosition()));
        owner.adapter.notifyDataSetChanged();
    }
}
