/*
 * Bundles the device link and the preference store that the equalizer's flat switch works on; both
 * fields are set once in the constructor and are final.
 */
package app.audio.preset;

import app.audio.storage.PreferencesStore;
import app.device.CommandSender;

/**
 * The device link and the stored settings the equalizer's flat switch works on.
 */
public class EqualizerController {
    public final CommandSender device;
    public final PreferencesStore settings;

    public EqualizerController(CommandSender device, PreferencesStore settings) {
        this.device = device;
        this.settings = settings;
    }
}
