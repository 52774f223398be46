package app.audio;

import com.obdavia.threedme.android.AudioSenseActivity;

import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.device.command.DeviceCommands;

/**
 * Reads the battery level from the device, stores it and updates the battery bars.
 */
public class BatteryUpdater implements Runnable {
    public final AudioSenseActivity activity;

    public BatteryUpdater(AudioSenseActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        // While attachedDeviceCount is zero, the device is not read and the bars are not updated.
        if (UiHelper.attachedDeviceCount != 0) {
            int pendingSerialTimer = activity.usbConnection.readValue(DeviceCommands.commandCode25);
            // A result of -1 means the read failed. The stored level is left as it was, but the
            // bars are still updated.
            if (pendingSerialTimer != -1) {
                PreferencesStore p = activity.preferences;
                p.editor.putInt("battery", pendingSerialTimer);
                p.editor.commit();
            }
            // The bars are views, so they change on the UI thread.
            activity.runOnUiThread(activity::updateBatteryBars);
        }
    }
}
