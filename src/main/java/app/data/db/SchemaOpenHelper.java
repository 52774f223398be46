package app.data.db;

import android.database.Cursor;

import b.p.h;
import b.p.m.c_2;

import com.obdavia.threedme.android.data.database.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates the preset table on a fresh database and checks, when asked, that an existing one still
 * has the expected columns, foreign keys and indices.
 */
public class SchemaOpenHelper extends h.a_2 {
  public final AppDatabase_Impl database;

  public SchemaOpenHelper(AppDatabase_Impl database, int version) {
    super(version);
    this.database = database;
  }

  /**
   * IF NOT EXISTS leaves an existing table untouched even if its columns differ; b() is what
   * reports such a mismatch.
   */
  @Override
  public void a(final b.q.a.b_2 db_base) {
    ((b.q.a.f.a_2) db_base).b.execSQL("CREATE TABLE IF NOT EXISTS `ThreeDMEData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profile_name` TEXT, `left_amb` REAL NOT NULL, `right_amb` REAL NOT NULL, `left_limit` REAL NOT NULL, `right_limit` REAL NOT NULL, `link_all_main_switch` INTEGER NOT NULL, `link_all_EQ_switch` INTEGER NOT NULL, `limiter_on_off` INTEGER NOT NULL, `limiter_link_unlink` INTEGER NOT NULL, `dsp_bypass` INTEGER NOT NULL, `left_60hz` REAL NOT NULL, `left_141hz` REAL NOT NULL, `left_330hz` REAL NOT NULL, `left_775hz` REAL NOT NULL, `left_1800hz` REAL NOT NULL, `left_4260hz` REAL NOT NULL, `left_10Khz` REAL NOT NULL, `right_60hz` REAL NOT NULL, `right_141hz` REAL NOT NULL, `right_330hz` REAL NOT NULL, `right_775hz` REAL NOT NULL, `right_1800hz` REAL NOT NULL, `right_4260hz` REAL NOT NULL, `right_10Khz` REAL NOT NULL, `stepwise_mode` INTEGER NOT NULL, `preset_mode` INTEGER NOT NULL, `left_plus_NP` TEXT, `right_plus_NP` TEXT, `left_minus_NP` TEXT, `right_minus_NP` TEXT, `left_to_right_switch` INTEGER NOT NULL, `right_to_left_switch` INTEGER NOT NULL)");
    b.q.a.f.a_2 db = (b.q.a.f.a_2) db_base;
    db.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

    // INSERT OR REPLACE keeps a single row with id 42, so running this again overwrites the stored
    // hash rather than adding a row.
    db.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '90a015a698a9b869aeb4f33f3939f34a')");
  }

  @Override
  public h.b_2 b(b.q.a.b_2 db_base) {
    // Names, types and NOT NULL flags here mirror the CREATE TABLE in a(); a column changed in one
    // place must change in the other. The capacity 33 is the column count.
    HashMap<String, c_2.a_2> _columnsThreeDMEData = new HashMap<String, c_2.a_2>(33);
    _columnsThreeDMEData.put("uid", new c_2.a_2("uid", "INTEGER", true, 1, null, 1));
    _columnsThreeDMEData.put("profile_name", new c_2.a_2("profile_name", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("left_amb", new c_2.a_2("left_amb", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_amb", new c_2.a_2("right_amb", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_limit", new c_2.a_2("left_limit", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_limit", new c_2.a_2("right_limit", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("link_all_main_switch", new c_2.a_2("link_all_main_switch", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("link_all_EQ_switch", new c_2.a_2("link_all_EQ_switch", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("limiter_on_off", new c_2.a_2("limiter_on_off", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("limiter_link_unlink", new c_2.a_2("limiter_link_unlink", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("dsp_bypass", new c_2.a_2("dsp_bypass", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("left_60hz", new c_2.a_2("left_60hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_141hz", new c_2.a_2("left_141hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_330hz", new c_2.a_2("left_330hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_775hz", new c_2.a_2("left_775hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_1800hz", new c_2.a_2("left_1800hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_4260hz", new c_2.a_2("left_4260hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("left_10Khz", new c_2.a_2("left_10Khz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_60hz", new c_2.a_2("right_60hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_141hz", new c_2.a_2("right_141hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_330hz", new c_2.a_2("right_330hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_775hz", new c_2.a_2("right_775hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_1800hz", new c_2.a_2("right_1800hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_4260hz", new c_2.a_2("right_4260hz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("right_10Khz", new c_2.a_2("right_10Khz", "REAL", true, 0, null, 1));
    _columnsThreeDMEData.put("stepwise_mode", new c_2.a_2("stepwise_mode", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("preset_mode", new c_2.a_2("preset_mode", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("left_plus_NP", new c_2.a_2("left_plus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("right_plus_NP", new c_2.a_2("right_plus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("left_minus_NP", new c_2.a_2("left_minus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("right_minus_NP", new c_2.a_2("right_minus_NP", "TEXT", false, 0, null, 1));
    _columnsThreeDMEData.put("left_to_right_switch", new c_2.a_2("left_to_right_switch", "INTEGER", true, 0, null, 1));
    _columnsThreeDMEData.put("right_to_left_switch", new c_2.a_2("right_to_left_switch", "INTEGER", true, 0, null, 1));
    final HashSet<c_2.b_2> _foreignKeysThreeDMEData = new HashSet<c_2.b_2>(0);
    final HashSet<c_2.d_2> _indicesThreeDMEData = new HashSet<c_2.d_2>(0);
    final c_2 _infoThreeDMEData = new c_2("ThreeDMEData", _columnsThreeDMEData, _foreignKeysThreeDMEData, _indicesThreeDMEData);
    b.q.a.f.a_2 db = (b.q.a.f.a_2) db_base;

    // Read the table's current columns
    final HashMap<String, c_2.a_2> _existingColumns = new HashMap<String, c_2.a_2>();
    Cursor _cursor = db.b(new b.q.a.a_2("PRAGMA table_info(`ThreeDMEData`)"));
    try {
      // A missing table gives no rows, so the map stays empty and the comparison below fails.
      if (_cursor.getColumnCount() > 0) {
        int _nameIndex = _cursor.getColumnIndex("name");
        int _typeIndex = _cursor.getColumnIndex("type");
        int _notNullIndex = _cursor.getColumnIndex("notnull");
        int _pkIndex = _cursor.getColumnIndex("pk");
        int _defaultValueIndex = _cursor.getColumnIndex("dflt_value");
        while (_cursor.moveToNext()) {
          String _name = _cursor.getString(_nameIndex);
          String _type = _cursor.getString(_typeIndex);
          // notnull is 0 or 1; pk is the column's 1-based place in the primary key, 0 otherwise,
          // so uid reads 1.
          boolean _notNull = _cursor.getInt(_notNullIndex) != 0;
          int _primaryKeyPosition = _cursor.getInt(_pkIndex);
          String _defaultValue = _cursor.getString(_defaultValueIndex);
          _existingColumns.put(_name, new c_2.a_2(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
        }
      }
    } finally {
      _cursor.close();
    }

    // Read the table's current foreign keys
    final HashSet<c_2.b_2> _existingForeignKeys = new HashSet<c_2.b_2>();
    _cursor = db.b(new b.q.a.a_2("PRAGMA foreign_key_list(`ThreeDMEData`)"));
    try {
      int _idIndex = _cursor.getColumnIndex("id");
      int _seqIndex = _cursor.getColumnIndex("seq");
      int _tableIndex = _cursor.getColumnIndex("table");
      int _onDeleteIndex = _cursor.getColumnIndex("on_delete");
      int _onUpdateIndex = _cursor.getColumnIndex("on_update");
      List<c_2.c_3> _mappings = c_2.a(_cursor);
      int _count = _cursor.getCount();
      for (int _position = 0; _position < _count; _position++) {
        _cursor.moveToPosition(_position);
        if (_cursor.getInt(_seqIndex) != 0) {
          continue;
        }
        int _id = _cursor.getInt(_idIndex);
        ArrayList<String> _fromColumns = new ArrayList<String>();
        ArrayList<String> _toColumns = new ArrayList<String>();
        for (c_2.c_3 _mapping : _mappings) {
          if (_mapping.b == _id) {
            _fromColumns.add(_mapping.d);
            _toColumns.add(_mapping.e);
          }
        }
        _existingForeignKeys.add(new c_2.b_2(_cursor.getString(_tableIndex), _cursor.getString(_onDeleteIndex),
                _cursor.getString(_onUpdateIndex), _fromColumns, _toColumns));
      }
    } finally {
      _cursor.close();
    }

    // Read the table's current indices; null when they cannot be read
    HashSet<c_2.d_2> _existingIndices = null;
    _cursor = db.b(new b.q.a.a_2("PRAGMA index_list(`ThreeDMEData`)"));
    try {
      int _nameIndex = _cursor.getColumnIndex("name");
      int _originIndex = _cursor.getColumnIndex("origin");
      int _uniqueIndex = _cursor.getColumnIndex("unique");
      if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
        _existingIndices = new HashSet<c_2.d_2>();
        while (_cursor.moveToNext()) {
          // Origin c marks indices made by CREATE INDEX; those made for PRIMARY KEY or UNIQUE
          // constraints are skipped.
          if (!"c".equals(_cursor.getString(_originIndex))) {
            continue;
          }
          c_2.d_2 _index = c_2.b(db, _cursor.getString(_nameIndex), _cursor.getInt(_uniqueIndex) == 1);
          // One unreadable index drops the whole set to null rather than leaving a partial one.
          if (_index == null) {
            _existingIndices = null;
            break;
          }
          _existingIndices.add(_index);
        }
      }
    } finally {
      _cursor.close();
    }

    final c_2 _existingThreeDMEData = new c_2("ThreeDMEData", _existingColumns, _existingForeignKeys, _existingIndices);
    // The message names the table and prints expected then found, each on its own lines.
    if (! _infoThreeDMEData.equals(_existingThreeDMEData)) {
      return new h.b_2(false, "ThreeDMEData(com.obdavia.threedme.android.data.table.ThreeDMEData).\n"
              + " Expected:\n" + _infoThreeDMEData + "\n"
              + " Found:\n" + _existingThreeDMEData);
    }
    return new h.b_2(true, null);
  }
}
