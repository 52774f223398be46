package app.data.db;

/**
 * Passes both version numbers to its base and adds nothing else.
 */
public final class SchemaMigration extends b.p.l.a_2 {
	public SchemaMigration(int start_version, int end_version) {
		super(start_version, end_version);
	}
}
