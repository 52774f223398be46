/*
 * Inserts one preset row inside a database transaction when run, reaching the insertion adapter
 * through the concrete DAO type held by the screen.
 */
package app.audio.preset;

import app.data.dao.ProfileDaoImpl;
import app.data.model.PresetData;

/**
 * Task to insert a preset.
 */
public class PresetSaver implements Runnable {
    public final PresetScreen screen;
    public final PresetData preset;

    public PresetSaver(PresetScreen screen, PresetData preset) {
        this.screen = screen;
        this.preset = preset;
    }

    @Override
    public void run() {
        ProfileDaoImpl dao = (ProfileDaoImpl) screen.profileDao;
        dao.db.assertNotSuspendingTransaction();
        // The finally block ends the transaction on every path, and setTransactionSuccessful runs
        // only after insert returns, so an insert that throws is not committed.
        dao.db.beginTransaction();
        try {
            dao.__insertionAdapterOfPresetData.insert(preset);
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }
    }
}
