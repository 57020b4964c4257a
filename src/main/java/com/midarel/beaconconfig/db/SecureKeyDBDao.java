/*
 * Maps SecureKey objects to rows of the SECURE_KEY table for greenDAO, with the key id as a text
 * primary key. greenDAO calls bindValues to fill insert and update statements, readKey and
 * readEntity to build objects from query cursors, and getKey to find an entity's row. The column
 * order is fixed by the Properties ordinals 0 to 2 and must match the CREATE TABLE statement, the
 * cursor offsets and the bind indexes 1 to 3.
 */
package com.midarel.beaconconfig.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SECURE_KEY (KEY_ID text primary key, TAG, SECRET).
 */
public class SecureKeyDBDao extends AbstractDao<SecureKey, String> {

    public static final String TABLENAME = "SECURE_KEY";

    public static class Properties {
        /**
         * Each property's ordinal and column name must agree with the readEntity offsets and the
         * bindValues indexes.
         */
        public final static Property KeyId = new Property(0, String.class, "keyId", true, "KEY_ID");
        public final static Property Tag = new Property(1, String.class, "tag", false, "TAG");
        public final static Property Secret = new Property(2, String.class, "secret", false, "SECRET");
    }

    public SecureKeyDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY_ID is NOT NULL, so inserting a SecureKey without a keyId fails.
        db.execSQL("CREATE TABLE " + constraint + "\"SECURE_KEY\" (" +
                "\"KEY_ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"TAG\" TEXT," +
                "\"SECRET\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECURE_KEY\"");
    }

    /**
     * Always a modifiable ArrayList (greenDAO gives an immutable empty list when there are no
     * rows); the key list screen casts it and removes rows from it.
     */
    @Override
    public List<SecureKey> loadAll() {
        return new ArrayList<SecureKey>(super.loadAll());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SecureKey entity) {
        // Clearing first matters because bindString skips nulls: a column left unbound then binds
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        bindString(stmt, 1, entity.getKeyId());
        bindString(stmt, 2, entity.getTag());
        bindString(stmt, 3, entity.getSecret());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is its first
        // column.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected SecureKey readEntity(Cursor cursor, int offset) {
        SecureKey entity = new SecureKey();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SecureKey entity, int offset) {
        // Columns are read at offset, offset + 1 and offset + 2 in the Properties order, and a
        // NULL column gives a null field.
        entity.setKeyId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSecret(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(SecureKey entity, long rowId) {
        // The SQLite row id is ignored, because the key is the text keyId the entity already
        // holds.
        return entity.getKeyId();
    }

    @Override
    protected String getKey(SecureKey entity) {
        return entity != null ? entity.getKeyId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
