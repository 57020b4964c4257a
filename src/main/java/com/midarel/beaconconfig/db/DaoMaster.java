/*
 * Creates the settings database and hands out greenDAO sessions over it. DevOpenHelper builds the
 * SECURE_KEY table on first open and, on any version change, drops and rebuilds it, losing every
 * stored key. The DaoMaster constructor registers the DAO class so each new session can copy its
 * configuration.
 */
package com.midarel.beaconconfig.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point to the settings database (schema version 1: the SECURE_KEY table).
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this number makes onUpgrade run on existing databases, which deletes every stored
     * key.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Opens the database; an upgrade drops and re-creates all tables.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs on a new database and right after onUpgrade drops the table, so the table is
            // always absent here.
            SecureKeyDBDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS keeps the drop from failing when the table was never created.
            SecureKeyDBDao.dropTable(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration must come before any newSession call, since DaoSession looks this class up
        // in daoConfigMap.
        registerDaoClass(SecureKeyDBDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses the Session identity scope, so loading the same key twice
        // within it gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
