/*
 * Room migration between the given start and end versions whose migrate step runs no SQL, leaving
 * tables unchanged.
 */
package app.data.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SchemaMigration extends Migration {
	public SchemaMigration(int start_version, int end_version) {
		super(start_version, end_version);
	}

	@Override
	public void migrate(SupportSQLiteDatabase database) {
	}
}
