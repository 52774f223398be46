/*
 * Supplies Room's open helper, invalidation tracker and DAO for a database with one table.
 * createOpenHelper wraps SchemaOpenHelper in a RoomOpenHelper and builds the SQLite helper from
 * Room's configuration. onOpened stores the opened handle and then starts invalidation tracking on
 * it. profileDao hands out one ProfileDaoImpl per database instance.
 */
package com.obdavia.threedme.android.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.ProfileDao;
import app.data.dao.ProfileDaoImpl;
import app.data.db.SchemaOpenHelper;

import java.util.HashMap;

/**
 * The database in Room's generated shape: SchemaOpenHelper creates and checks the ThreeDMEData
 * table, ProfileDaoImpl reads and writes it.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so a DAO published by one thread is fully seen by another in the unlocked check in
   * profileDao.
   */
  private volatile ProfileDao _profileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // SchemaOpenHelper is given version 1; the string is the identity hash RoomOpenHelper compares
    // with the one stored in the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
            new SchemaOpenHelper(this, 1), "90a015a698a9b869aeb4f33f3939f34a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
            .builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views; ThreeDMEData is the
    // only table watched.
    return new InvalidationTracker(this, new HashMap<String, String>(0),
            new HashMap<String, java.util.Set<String>>(0), "ThreeDMEData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All rows are deleted inside one transaction; if the DELETE throws, endTransaction runs
      // without success having been set, so nothing is committed.
      _db.execSQL("DELETE FROM `ThreeDMEData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  /** Called by the open helper once the database is open. */
  public void onOpened(SupportSQLiteDatabase db) {
    // The handle is stored before the tracker is initialised from it, so both work on the same
    // open database.
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }

  @Override
  public ProfileDao profileDao() {
    // Double-checked: once the DAO exists the lock is skipped, and the second check stops two
    // threads that both saw null from building two DAOs.
    if (_profileDao == null) {
      synchronized (this) {
        if (_profileDao == null) {
          _profileDao = new ProfileDaoImpl(this);
        }
      }
    }
    return _profileDao;
  }
}
