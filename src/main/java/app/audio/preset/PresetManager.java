package app.audio.preset;

import android.content.Context;
import android.util.Log;

import com.obdavia.threedme.android.R;

import app.audio.storage.DownloadCallbacks;
import app.audio.storage.PreferencesStore;
import app.audio.storage.RangeValidator;
import app.device.CommandSender;

/**
 * Holds the context, stores, callback and device connection used for presets.
 */
public class PresetManager {
    public Context context;
    public RangeValidator store;
    public PreferencesStore settings;
    public DownloadCallbacks.ProgressCallback callback;
    /**
     * The constructor does not set this field. It must be assigned before readValues is called.
     */
    public CommandSender device;

    public PresetManager(Context c, PreferencesStore p, DownloadCallbacks.ProgressCallback i) {
        context = c;
        store = new RangeValidator();
        settings = p;
        callback = i;
    }

    /**
     * Returns the index of the given ambient option, or the array length if it is not found.
     */
    public final int indexOfAmbient(String opts) {
        String[] descriptions = context.getResources().getStringArray(R.array.ambient_array);

        int i;
        // If nothing matches, the result is one past the last index. For example, a 4-item array
        // returns 4, and a null opts always does.
        for (i = 0; i < descriptions.length; i++) {
            if (descriptions[i].equals(opts)) {
                break;
            }
        }
        return i;
    }

    /**
     * A result of -1 means the read failed, and it is still returned to the caller.
     */
    public final int readValues(byte[] deviceCommand) {
        // Sends the command, waits briefly and returns the value read from the 3DME (-1 on failure)
        int result = device.readValue(deviceCommand);
        try {
            // There is a 100 ms pause after every read, even a failed one. If the pause is
            // interrupted, the stack is printed and the wait is cut short.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        if (result == -1) {
            Log.i("READ ERROR- BREAK", "Unable to read some values from 3DME");
        }
        return result;
    }
}
