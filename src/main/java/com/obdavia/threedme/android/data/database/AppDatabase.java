/*
 * Declares the Room database whose only data access is the profile DAO.
 */
package com.obdavia.threedme.android.data.database;

import androidx.room.RoomDatabase;

import app.data.dao.ProfileDao;

/**
 * The preset database; Room builds its AppDatabase_Impl.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract ProfileDao profileDao();
}
