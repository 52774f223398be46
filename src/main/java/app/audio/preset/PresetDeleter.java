package app.audio.preset;

import app.data.dao.ProfileDao;
import app.data.dao.ProfileDaoImpl;

import b.p.k;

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
        ProfileDaoImpl dao = (ProfileDaoImpl) profileDao;
        dao.db.b();
        b.q.a.f.f statement = dao.deleteStatement.a();
        // A null name is bound as NULL instead of being passed to bindString.
        if (name == null) {
            statement.b.bindNull(1);
        } else {
            statement.b.bindString(1, name);
        }
        dao.db.c();
        try {
            statement.a();
            dao.db.i();
        } catch (Throwable e) {
            dao.db.e();
            dao.deleteStatement.c(statement);
            throw e;
        }
        // db.e() runs on both the success path and the failure path.
        dao.db.e();
        // Release the shared statement
        k sharedStatement = dao.deleteStatement;
        // The flag is reset only when this statement is the same instance held in the shared
        // holder.
        if (statement == sharedStatement.c) {
            sharedStatement.a.set(false);
        }
    }
}
