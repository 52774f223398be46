/*
 * Builds three reusable SQL statements over one Room database for preset rows in the ThreeDMEData
 * table. The first is an insert that binds every field of a PresetData to the table's 33 columns.
 * The other two are a delete by profile name and a rename by uid. The constructor only creates
 * them and keeps each in a public field; no method here runs them.
 */
package app.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.PresetData;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDaoImpl implements ProfileDao {
  // Database the statements were created for; each statement object is tied to it.
  public final RoomDatabase db;

  // Insert adapter: createQuery() supplies the SQL and bind() fills its 33 placeholders from one
  // PresetData.
  public final EntityInsertionAdapter<PresetData> __insertionAdapterOfPresetData;

  // Rename statement; binds the new name at index 1 and the uid at index 2.
  public final SharedSQLiteStatement __preparedStmtOfRename;

  public final SharedSQLiteStatement deleteStatement;

  public ProfileDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfPresetData = new EntityInsertionAdapter<PresetData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a conflicting row, such as an existing uid, fail the statement.
        // nullif(?, 0) turns uid 0 into NULL so the AUTOINCREMENT key picks a fresh id: uid 0 gets
        // a new number, while uid 7 is stored as 7. The column list and the bind() indices 1 to 33
        // must stay in the same order.
        return "INSERT OR ABORT INTO `ThreeDMEData` (`uid`,`profile_name`,`left_amb`,`right_amb`,`left_limit`,`right_limit`,`link_all_main_switch`,`link_all_EQ_switch`,`limiter_on_off`,`limiter_link_unlink`,`dsp_bypass`,`left_60hz`,`left_141hz`,`left_330hz`,`left_775hz`,`left_1800hz`,`left_4260hz`,`left_10Khz`,`right_60hz`,`right_141hz`,`right_330hz`,`right_775hz`,`right_1800hz`,`right_4260hz`,`right_10Khz`,`stepwise_mode`,`preset_mode`,`left_plus_NP`,`right_plus_NP`,`left_minus_NP`,`right_minus_NP`,`left_to_right_switch`,`right_to_left_switch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PresetData value) {
        stmt.bindLong(1, value.uid);
        // profile_name is the only nullable column up to index 27, so a null name is bound as SQL
        // NULL.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.leftAmbience);
        stmt.bindDouble(4, value.rightAmbience);
        stmt.bindDouble(5, value.leftLimit);
        stmt.bindDouble(6, value.rightLimit);
        final int _tmp;
        // Booleans go into INTEGER columns as 1 for true and 0 for false; every switch below uses
        // the same pattern.
        _tmp = value.linkAllMainSwitch ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.linkAllEqSwitch ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.limiterOnOffSwitch ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.limiterLinkUnlinkSwitch ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        final int _tmp_4;
        // flatSwitch is written to the dsp_bypass column at index 11.
        _tmp_4 = value.flatSwitch ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        // Indices 12 to 18 hold the seven left bands and 19 to 25 the seven right bands, lowest
        // frequency first, matching the column order.
        stmt.bindDouble(12, value.leftEqualizer60);
        stmt.bindDouble(13, value.leftEqualizer141);
        stmt.bindDouble(14, value.leftEqualizer330);
        stmt.bindDouble(15, value.leftEqualizer775);
        stmt.bindDouble(16, value.leftEqualizer1800);
        stmt.bindDouble(17, value.leftEqualizer4260);
        stmt.bindDouble(18, value.leftEqualizer10000);
        stmt.bindDouble(19, value.rightEqualizer60);
        stmt.bindDouble(20, value.rightEqualizer141);
        stmt.bindDouble(21, value.rightEqualizer330);
        stmt.bindDouble(22, value.rightEqualizer775);
        stmt.bindDouble(23, value.rightEqualizer1800);
        stmt.bindDouble(24, value.rightEqualizer4260);
        stmt.bindDouble(25, value.rightEqualizer10000);
        final int _tmp_5;
        _tmp_5 = value.stepwiseMode ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.presetMode ? 1 : 0;
        stmt.bindLong(27, _tmp_6);
        // The four text fields at 28 to 31 may each be null. leftUpPmTv and rightUpPmTv go to the
        // *_plus_NP columns, and leftDownPmTv and rightDownPmTv go to the *_minus_NP columns.
        if (value.leftUpPmTv == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.leftUpPmTv);
        }
        if (value.rightUpPmTv == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.rightUpPmTv);
        }
        if (value.leftDownPmTv == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.leftDownPmTv);
        }
        if (value.rightDownPmTv == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.rightDownPmTv);
        }
        final int _tmp_7;
        _tmp_7 = value.leftToRightSwitch ? 1 : 0;
        stmt.bindLong(32, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.rightToLeftSwitch ? 1 : 0;
        stmt.bindLong(33, _tmp_8);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches the lower-case table name to the same table. Only the row with exactly
        // this name is removed.
        final String _query = "DELETE FROM threedmedata WHERE profile_name = ?";
        return _query;
      }
    };
    // Only the row whose uid matches is renamed; a uid with no row changes nothing.
    this.__preparedStmtOfRename = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE threedmedata SET profile_name = ? WHERE uid = ?";
      }
    };
    new AtomicBoolean(false);
  }
}
