/*
 * Defines a single-table schema for Room's open helper. It creates the ThreeDMEData table together
 * with Room's master table and identity hash, and checks an existing table against the expected
 * column layout. It also drops the table on request and passes open events on to the database
 * object. createAllTables() and onValidateSchema() describe the same 33 columns and must stay in
 * step with each other and with the insert statement in ProfileDaoImpl. RoomOpenHelper decides
 * when each method runs; this class keeps no state beyond the database reference.
 */
package app.data.db;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obdavia.threedme.android.data.database.AppDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class SchemaOpenHelper extends RoomOpenHelper.Delegate {
  /**
   * Database object notified from onOpen(); the helper calls nothing else on it.
   */
  public final AppDatabase_Impl database;

  /**
   * version goes to the Delegate base as the schema version this layout belongs to.
   */
  public SchemaOpenHelper(AppDatabase_Impl database, int version) {
    super(version);
    this.database = database;
  }

  /**
   * IF NOT EXISTS leaves an existing table untouched even if its columns differ; onValidateSchema() is what
   * reports such a mismatch.
   */
  @Override
  public void createAllTables(final SupportSQLiteDatabase db_base) {
    // uid is an AUTOINCREMENT primary key, which the insert's nullif(?, 0) relies on to assign new
    // ids. The five TEXT columns are the only ones without NOT NULL, and booleans live in INTEGER
    // columns.
    db_base.execSQL("CREATE TABLE IF NOT EXISTS `ThreeDMEData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profile_name` TEXT, `left_amb` REAL NOT NULL, `right_amb` REAL NOT NULL, `left_limit` REAL NOT NULL, `right_limit` REAL NOT NULL, `link_all_main_switch` INTEGER NOT NULL, `link_all_EQ_switch` INTEGER NOT NULL, `limiter_on_off` INTEGER NOT NULL, `limiter_link_unlink` INTEGER NOT NULL, `dsp_bypass` INTEGER NOT NULL, `left_60hz` REAL NOT NULL, `left_141hz` REAL NOT NULL, `left_330hz` REAL NOT NULL, `left_775hz` REAL NOT NULL, `left_1800hz` REAL NOT NULL, `left_4260hz` REAL NOT NULL, `left_10Khz` REAL NOT NULL, `right_60hz` REAL NOT NULL, `right_141hz` REAL NOT NULL, `right_330hz` REAL NOT NULL, `right_775hz` REAL NOT NULL, `right_1800hz` REAL NOT NULL, `right_4260hz` REAL NOT NULL, `right_10Khz` REAL NOT NULL, `stepwise_mode` INTEGER NOT NULL, `preset_mode` INTEGER NOT NULL, `left_plus_NP` TEXT, `right_plus_NP` TEXT, `left_minus_NP` TEXT, `right_minus_NP` TEXT, `left_to_right_switch` INTEGER NOT NULL, `right_to_left_switch` INTEGER NOT NULL)");
    SupportSQLiteDatabase db = db_base;
    // Room keeps its schema identity hash in room_master_table; INSERT OR REPLACE with the fixed
    // id 42 overwrites the same row however often this runs.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '90a015a698a9b869aeb4f33f3939f34a')");
  }

  @Override
  public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db_base) {
    // Names, types and NOT NULL flags here mirror the CREATE TABLE in createAllTables(); a column changed in one
    // place must change in the other. The capacity 33 is the column count.
    HashMap<String, TableInfo.Column> _columnsThreeDMEData = new HashMap<String, TableInfo.Column>(33);
    // Column arguments are name, declared type, whether NOT NULL, primary-key position and default
    // value. uid is the only column with position 1, the rest use 0, and none expects a default.
    _columnsThreeDMEData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
    // profile_name expects notNull false, matching its plain TEXT declaration.
    _columnsThreeDMEData.put("profile_name", new TableInfo.Column("profile_name", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("left_amb", new TableInfo.Column("left_amb", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_amb", new TableInfo.Column("right_amb", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_limit", new TableInfo.Column("left_limit", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_limit", new TableInfo.Column("right_limit", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("link_all_main_switch", new TableInfo.Column("link_all_main_switch", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("link_all_EQ_switch", new TableInfo.Column("link_all_EQ_switch", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("limiter_on_off", new TableInfo.Column("limiter_on_off", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("limiter_link_unlink", new TableInfo.Column("limiter_link_unlink", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("dsp_bypass", new TableInfo.Column("dsp_bypass", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("left_60hz", new TableInfo.Column("left_60hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_141hz", new TableInfo.Column("left_141hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_330hz", new TableInfo.Column("left_330hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_775hz", new TableInfo.Column("left_775hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_1800hz", new TableInfo.Column("left_1800hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_4260hz", new TableInfo.Column("left_4260hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_10Khz", new TableInfo.Column("left_10Khz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_60hz", new TableInfo.Column("right_60hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_141hz", new TableInfo.Column("right_141hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_330hz", new TableInfo.Column("right_330hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_775hz", new TableInfo.Column("right_775hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_1800hz", new TableInfo.Column("right_1800hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_4260hz", new TableInfo.Column("right_4260hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_10Khz", new TableInfo.Column("right_10Khz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("stepwise_mode", new TableInfo.Column("stepwise_mode", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("preset_mode", new TableInfo.Column("preset_mode", "INTEGER", true, 0, null, 1));
    // The four text columns expect notNull false, like profile_name.
    _columnsThreeDMEData.put("left_plus_NP", new TableInfo.Column("left_plus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("right_plus_NP", new TableInfo.Column("right_plus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("left_minus_NP", new TableInfo.Column("left_minus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("right_minus_NP", new TableInfo.Column("right_minus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("left_to_right_switch", new TableInfo.Column("left_to_right_switch", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("right_to_left_switch", new TableInfo.Column("right_to_left_switch", "INTEGER", true, 0, null, 1));
    // The expected table has no foreign keys and no indices, matching the CREATE TABLE, which
    // declares none.
    final HashSet<TableInfo.ForeignKey> _foreignKeysThreeDMEData = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesThreeDMEData = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoThreeDMEData = new TableInfo("ThreeDMEData", _columnsThreeDMEData, _foreignKeysThreeDMEData, _indicesThreeDMEData);
    // Read the table as it stands: its columns, foreign keys and indices
    final TableInfo _existingThreeDMEData = TableInfo.read(db_base, "ThreeDMEData");
    // A missing or differing table fails validation. The message prints the expected and found
    // descriptions one after the other, so the column that disagrees can be spotted.
    if (! _infoThreeDMEData.equals(_existingThreeDMEData)) {
      return new RoomOpenHelper.ValidationResult(false, "ThreeDMEData(com.obdavia.threedme.android.data.table.ThreeDMEData).\n"
              + " Expected:\n" + _infoThreeDMEData + "\n"
              + " Found:\n" + _existingThreeDMEData);
    }
    // A matching table passes with no message.
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  public void dropAllTables(SupportSQLiteDatabase db_base) {
    // Only ThreeDMEData is dropped; room_master_table stays, and a following createAllTables()
    // overwrites its hash row.
    db_base.execSQL("DROP TABLE IF EXISTS `ThreeDMEData`");
  }

  /**
   * No extra work after creation; the tables come from createAllTables().
   */
  @Override
  public void onCreate(SupportSQLiteDatabase db_base) {
  }

  @Override
  public void onOpen(SupportSQLiteDatabase db_base) {
    // Passes the opened connection on to the database object; nothing else happens here on open.
    database.onOpened(db_base);
  }
}
