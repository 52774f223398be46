/*
 * Deletes presets whose name matches by binding the name to the DAO's shared delete statement and
 * running it inside a transaction on the calling thread. If the update throws, the transaction
 * ends without being marked successful, so it rolls back. The statement is released and the error
 * rethrown.
 */
package app.audio.preset;

import app.data.dao.ProfileDao;
import app.data.dao.ProfileDaoImpl;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Task to delete a preset.
 */
public class PresetDeleter implements Runnable {
    public final PresetScreen screen;
    public final String presetName;

    public PresetDeleter(PresetScreen source, String name) {
        screen = source;
        presetName = name;
    }

    @Override
    public void run() {
        ProfileDao profileDao = screen.profileDao;
        String name = presetName;
        // The cast requires screen.profileDao to be a ProfileDaoImpl; any other implementation
        // throws ClassCastException here.
        ProfileDaoImpl dao = (ProfileDaoImpl) profileDao;
        dao.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = dao.deleteStatement.acquire();
        // A null name binds SQL NULL to the first parameter.
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        dao.db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.db.setTransactionSuccessful();
        } catch (Throwable e) {
            dao.db.endTransaction();
            dao.deleteStatement.release(statement);
            throw e;
        }
        // endTransaction runs on both the success path and the failure path.
        dao.db.endTransaction();
        // Release the shared statement
        dao.deleteStatement.release(statement);
    }
}
