package app.data.dao;

import b.p.g;
import b.p.k;
import b.q.a.f.f;

import app.data.model.PresetData;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDaoImpl implements ProfileDao {
  public final g __db;

  public final b.p.b_2<PresetData> __insertionAdapterOfPresetData;

  public final k __preparedStmtOfRename;

  public final k __preparedStmtOfDelete;

  public ProfileDaoImpl(g __db) {
    this.__db = __db;
    this.__insertionAdapterOfPresetData = new b.p.b_2<PresetData>(__db) {
      @Override
      public String b() {
        // nullif(?, 0) turns a uid of 0 into NULL so AUTOINCREMENT assigns a fresh key; any other
        // uid is stored as given, and OR ABORT fails the insert if that uid already exists. The
        // column order here fixes the bind indexes below.
        return "INSERT OR ABORT INTO `ThreeDMEData` (`uid`,`profile_name`,`left_amb`,`right_amb`,`left_limit`,`right_limit`,`link_all_main_switch`,`link_all_EQ_switch`,`limiter_on_off`,`limiter_link_unlink`,`dsp_bypass`,`left_60hz`,`left_141hz`,`left_330hz`,`left_775hz`,`left_1800hz`,`left_4260hz`,`left_10Khz`,`right_60hz`,`right_141hz`,`right_330hz`,`right_775hz`,`right_1800hz`,`right_4260hz`,`right_10Khz`,`stepwise_mode`,`preset_mode`,`left_plus_NP`,`right_plus_NP`,`left_minus_NP`,`right_minus_NP`,`left_to_right_switch`,`right_to_left_switch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(f stmt, PresetData value) {
        // Indexes 1 to 33 must follow the column list above; booleans are stored as 1 or 0, and
        // null strings are bound as NULL because only those columns allow it.
        stmt.b.bindLong(1, value.uid);
        if (value.profileName == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.profileName);
        }
        stmt.b.bindDouble(3, value.leftAmb);
        stmt.b.bindDouble(4, value.rightAmb);
        stmt.b.bindDouble(5, value.leftLimit);
        stmt.b.bindDouble(6, value.rightLimit);
        final int _tmp;
        _tmp = value.linkAllMainSwitch ? 1 : 0;
        stmt.b.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.linkAllEqSwitch ? 1 : 0;
        stmt.b.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.limiterOnOff ? 1 : 0;
        stmt.b.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.limiterLinkUnlink ? 1 : 0;
        stmt.b.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.dspBypass ? 1 : 0;
        stmt.b.bindLong(11, _tmp_4);
        stmt.b.bindDouble(12, value.left60hz);
        stmt.b.bindDouble(13, value.left141hz);
        stmt.b.bindDouble(14, value.left330hz);
        stmt.b.bindDouble(15, value.left775hz);
        stmt.b.bindDouble(16, value.left1800hz);
        stmt.b.bindDouble(17, value.left4260hz);
        stmt.b.bindDouble(18, value.left10khz);
        stmt.b.bindDouble(19, value.right60hz);
        stmt.b.bindDouble(20, value.right141hz);
        stmt.b.bindDouble(21, value.right330hz);
        stmt.b.bindDouble(22, value.right775hz);
        stmt.b.bindDouble(23, value.right1800hz);
        stmt.b.bindDouble(24, value.right4260hz);
        stmt.b.bindDouble(25, value.right10khz);
        final int _tmp_5;
        _tmp_5 = value.stepwiseMode ? 1 : 0;
        stmt.b.bindLong(26, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.presetMode ? 1 : 0;
        stmt.b.bindLong(27, _tmp_6);
        if (value.leftPlusNP == null) {
          stmt.b.bindNull(28);
        } else {
          stmt.b.bindString(28, value.leftPlusNP);
        }
        if (value.rightPlusNP == null) {
          stmt.b.bindNull(29);
        } else {
          stmt.b.bindString(29, value.rightPlusNP);
        }
        if (value.leftMinusNP == null) {
          stmt.b.bindNull(30);
        } else {
          stmt.b.bindString(30, value.leftMinusNP);
        }
        if (value.rightMinusNP == null) {
          stmt.b.bindNull(31);
        } else {
          stmt.b.bindString(31, value.rightMinusNP);
        }
        final int _tmp_7;
        _tmp_7 = value.leftToRightSwitch ? 1 : 0;
        stmt.b.bindLong(32, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.rightToLeftSwitch ? 1 : 0;
        stmt.b.bindLong(33, _tmp_8);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDelete = new k(__db) {
      @Override
      public String b() {
        // SQLite matches the lower-case table name to the same table. LIKE ignores ASCII case and
        // treats % and _ in the name as wildcards, so one call can remove several rows.
        final String _query = "DELETE FROM threedmedata WHERE profile_name LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfRename = new k(__db) {
      @Override
      public String b() {
        // The new name binds first, then the uid.
        return "UPDATE threedmedata SET profile_name = ? WHERE uid = ?";
      }
    };
    new AtomicBoolean(false);
  }
}
