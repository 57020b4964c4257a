/*
 * Maps CloudRecord objects to and from the Beacon SQLite table through greenDAO's AbstractDao,
 * using 18 columns keyed by the device id string. Properties fixes each column's ordinal, which is
 * the offset added to the cursor position in the read methods and, plus one, the statement index
 * in bindEntityValues. Reads go through createEntity for a new object or readEntityFields to
 * refill an existing one; writes go from bindValues to bindEntityValues. Nullable columns come
 * back as null on read and are left unbound, so NULL, on write.
 */
package com.midarel.cloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * Reads and writes CloudRecord objects by column position against the Beacon table.
 */
class BeaconDBDao extends AbstractDao {

    public static final String TABLENAME = "Beacon";

    /**
     * Column descriptors with arguments ordinal, Java type, property name, primary-key flag and
     * column name. Only sn is the primary key; ordinals 0 to 17 must stay in step with the read
     * and bind code below.
     */
    public static class Properties {
        public final static Property sn = new Property(0, String.class, "sn",
                true, "SN");

        /**
         * The three time columns and power use primitive types, so they are read with no null
         * check and always bound.
         */
        public final static Property foundTime = new Property(1, long.class,
                "foundTime", false, "FOUND_TIME");

        public final static Property updateTime = new Property(2, long.class,
                "updateTime", false, "UPDATE_TIME");

        public final static Property uploadTime = new Property(3, long.class,
                "uploadTime", false, "UPLOAD_TIME");

        public final static Property power = new Property(4, int.class, "power",
                false, "POWER");

        /**
         * Boxed and String types from here on mark columns that may hold NULL.
         */
        public final static Property light = new Property(5, Double.class,
                "light", false, "LIGHT");

        public final static Property temperature = new Property(6,
                Integer.class, "temperature", false, "TEMPERATURE");

        public final static Property accelerometer = new Property(7,
                Integer.class, "accelerometer", false, "ACCELEROMETER");

        public final static Property firmwareVersion = new Property(8,
                String.class, "firmwareVersion", false, "FIRMWARE_VERSION");

        public final static Property workMode = new Property(9, Integer.class,
                "workMode", false, "WORK_MODE");

        public final static Property transmitPower = new Property(10,
                Integer.class, "transmitPower", false, "TRANSMIT_POWER");

        public final static Property antennaType = new Property(11,
                Integer.class, "antennaType", false, "ANTENNA_TYPE");

        public final static Property advertisingInterval = new Property(12,
                Double.class, "advertisingInterval", false,
                "ADVERTISING_INTERVAL");

        /**
         * Both boolean columns are stored as integers 1 and 0.
         */
        public final static Property hasPassword = new Property(13,
                Boolean.class, "hasPassword", false, "HAS_PASSWORD");

        public final static Property isEncrypt = new Property(14, Boolean.class,
                "isEncrypt", false, "IS_ENCRYPT");

        public final static Property lat = new Property(15, Double.class,
                "lat", false, "LAT");

        public final static Property lon = new Property(16, Double.class,
                "lon", false, "LON");

        /**
         * The property name is UMM, while the entity accessors are getUmm and setUmm.
         */
        public final static Property umm = new Property(17, String.class,
                "UMM", false, "UMM");
    }

    protected BeaconDBDao() {
        super(null);
    }

    /**
     * Tells greenDAO that existing entities can be refilled in place, which readEntity(Cursor,
     * Object, int) provides.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public String readSnKey(Cursor cursor, int offset) {/* deviceId */
        // Same read as readKey, but typed as String.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {/* deviceId */
        // The key is the string in the first column at offset; a SQL NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Refills an existing entity. offset shifts every column, e.g. offset 3 reads the key at
     * column 3 and the UMM at column 20.
     */
    public void readEntityFields(Cursor cursor, CloudRecord tempEntity,
                                 int offset) {/* deviceId */
        // Each setter reads offset plus the property's ordinal; nullable columns are tested with
        // isNull first so a SQL NULL becomes a null field.
        tempEntity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor
                .getString(offset + 0));/* foundTime */
        // The time and power columns are read directly, with no isNull check, into primitive
        // setters.
        tempEntity.setFoundTime(cursor.getLong(offset + 1));/* updateTime */
        tempEntity.setUpdateTime(cursor.getLong(offset + 2));/* uploadTime */
        tempEntity.setUploadTime(cursor.getLong(offset + 3));/* power */
        tempEntity.setPower(cursor.getInt(offset + 4));/* light */
        tempEntity.setLight(cursor.isNull(offset + 5) ? null : cursor
                .getDouble(offset + 5));/* temperature */
        tempEntity.setTemperature(cursor.isNull(offset + 6) ? null : cursor
                .getInt(offset + 6));/* accelerometer */
        tempEntity.setAccelerometer(cursor.isNull(offset + 7) ? null : cursor
                .getInt(offset + 7));/* firmwareVersion */
        tempEntity.setFirmwareVersion(cursor.isNull(offset + 8) ? null : cursor
                .getString(offset + 8));/* workMode */
        tempEntity.setWorkMode(cursor.isNull(offset + 9) ? null : cursor
                .getInt(offset + 9));/* transmitPower */
        tempEntity.setTransmitPower(cursor.isNull(offset + 10) ? null : cursor
                .getInt(offset + 10));/* antennaType */
        tempEntity.setAntennaType(cursor.isNull(offset + 11) ? null : cursor
                .getInt(offset + 11));/* advertisingInterval */
        tempEntity.setAdvertisingInterval(cursor.isNull(offset + 12) ? null : cursor
                .getDouble(offset + 12));/* hasPassword */
        // Any nonzero short reads as true, zero as false and NULL as null; for example a stored 1
        // gives true.
        tempEntity.setHasPassword(cursor.isNull(offset + 13) ? null : cursor
                .getShort(offset + 13) != 0);
        // Same mapping as hasPassword written as a nested ternary: NULL gives null, 0 gives false,
        // anything else true.
        tempEntity.setIsEncrypt(cursor.isNull(offset + 14) ? null : cursor
                .getShort(offset + 14) == 0 ? false : true);/* lat */
        tempEntity.setLat(cursor.isNull(offset + 15) ? null : cursor
                .getDouble(offset + 15));/* lon */
        tempEntity.setLon(cursor.isNull(offset + 16) ? null : cursor
                .getDouble(offset + 16));/* umm */
        tempEntity.setUmm(cursor.isNull(offset + 17) ? null : cursor
                .getString(offset + 17));
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Builds a fresh object instead of refilling one.
        return createEntity(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        // Refill path for an existing object; the entity must be a CloudRecord or the cast throws.
        this.readEntityFields(cursor, (CloudRecord) entity, offset);
    }

    public CloudRecord createEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 17, so the CloudRecord constructor's parameter order
        // must match Properties; with offset 0, for example, light comes from column 5 and umm
        // from column 17.
        return new CloudRecord(/* deviceId */
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), /* foundTime */
                cursor.getLong(offset + 1), /* updateTime */
                cursor.getLong(offset + 2), /* uploadTime */
                cursor.getLong(offset + 3), /* power */
                cursor.getInt(offset + 4), /* light */
                cursor.isNull(offset + 5) ? null : cursor
                        .getDouble(offset + 5), /* temperature */
                cursor.isNull(offset + 6) ? null : cursor
                        .getInt(offset + 6), /* accelerometer */
                cursor.isNull(offset + 7) ? null : cursor
                        .getInt(offset + 7), /* firmwareVersion */
                cursor.isNull(offset + 8) ? null : cursor
                        .getString(offset + 8), /* workMode */
                cursor.isNull(offset + 9) ? null : cursor
                        .getInt(offset + 9), /* transmitPower */
                cursor.isNull(offset + 10) ? null : cursor
                        .getInt(offset + 10), /* antennaType */
                cursor.isNull(offset + 11) ? null : cursor
                        .getInt(offset + 11), /* advertisingInterval */
                cursor.isNull(offset + 12) ? null : cursor
                        .getDouble(offset + 12), /* hasPassword */
                cursor.isNull(offset + 13) ? null : cursor
                        .getShort(offset + 13) != 0, /* isEncrypt */
                cursor.isNull(offset + 14) ? null : cursor
                        .getShort(offset + 14) != 0, /* lat */
                cursor.isNull(offset + 15) ? null : cursor
                        .getDouble(offset + 15), /* lon */
                cursor.isNull(offset + 16) ? null : cursor
                        .getDouble(offset + 16), /* umm */
                cursor.isNull(offset + 17) ? null : cursor
                        .getString(offset + 17)

        );
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Entry point greenDAO uses for inserts and updates; the entity must be a CloudRecord.
        this.bindEntityValues(stmt, (CloudRecord) entity);
    }

    protected void bindEntityValues(SQLiteStatement statement, CloudRecord mEntity) {
        // The statement is reused across rows, so old bindings are cleared first; cleared slots
        // count as NULL, and without this a null field below would keep the previous entity's
        // value.
        statement.clearBindings();
        /* deviceId */
        String deviceId = mEntity.getDeviceId();
        if (deviceId != null) {
            // SQLite parameters are 1-based, so each index is the property ordinal plus one;
            // light, ordinal 5, binds at 6, and umm, ordinal 17, at 18.
            statement.bindString(1, deviceId);
        } /* foundTime */
        // Primitive getters are bound every time, with no null test.
        statement.bindLong(2, mEntity.getFoundTime()); /* updateTime */
        statement.bindLong(3, mEntity.getUpdateTime()); /* uploadTime */
        statement.bindLong(4, mEntity.getUploadTime()); /* power */
        statement.bindLong(5, mEntity.getPower()); /* light */
        Double light = mEntity.getLight();
        if (light != null) {
            statement.bindDouble(6, light);
        } /* temperature */
        Integer temperature = mEntity.getTemperature();
        if (temperature != null) {
            statement.bindLong(7, temperature);
        } /* accelerometer */
        Integer accelerometer = mEntity.getAccelerometer();
        if (accelerometer != null) {
            statement.bindLong(8, accelerometer);
        } /* firmwareVersion */
        String firmwareVersion = mEntity.getFirmwareVersion();
        if (firmwareVersion != null) {
            statement.bindString(9, firmwareVersion);
        } /* workMode */
        Integer workMode = mEntity.getWorkMode();
        if (workMode != null) {
            statement.bindLong(10, workMode);
        } /* transmitPower */
        Integer transmitPower = mEntity.getTransmitPower();
        if (transmitPower != null) {
            statement.bindLong(11, transmitPower);
        } /* antennaType */
        Integer antennaType = mEntity.getAntennaType();
        if (antennaType != null) {
            statement.bindLong(12, antennaType);
        } /* advertisingInterval */
        Double advertisingInterval = mEntity.getAdvertisingInterval();
        if (advertisingInterval != null) {
            statement.bindDouble(13, advertisingInterval);
        } /* hasPassword */
        Boolean hasPassword = mEntity.getHasPassword();
        if (hasPassword != null) {
            // Booleans go in as 1 or 0, which the read side turns back with a nonzero test.
            statement.bindLong(14, hasPassword ? 1l : 0l);
        }
        Boolean isEncrypt = mEntity.getIsEncrypt();
        if (isEncrypt != null) {
            statement.bindLong(15, isEncrypt ? 1l : 0l);
        } /* lat */
        Double lat = mEntity.getLat();
        if (lat != null) {
            statement.bindDouble(16, lat);
        } /* lon */
        Double lon = mEntity.getLon();
        if (lon != null) {
            statement.bindDouble(17, lon);
        } /* umm */
        String umm = mEntity.getUmm();
        if (umm != null) {
            statement.bindString(18, umm);
        }
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // The key after insert is still the device id from getKeyWithId, not the SQLite row id.
        return getKeyWithId((CloudRecord) entity, rowId);
    }

    protected String getKeyWithId(CloudRecord entity, long id) {
        // The id argument is not read; a record's key comes only from its device id.
        return entity.getDeviceId();
    }

    @Override
    public Object getKey(Object entity) {
        // Same key as extractKey, reached from an untyped entity.
        return extractKey((CloudRecord) entity);
    }

    public String extractKey(CloudRecord entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getDeviceId() /* deviceId */
                : null;
    }
}
