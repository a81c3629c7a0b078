/*
 * Stores LowPowerBleBean objects as rows of LOW_POWER_BLE_BEAN for greenDAO's AbstractDao. Writes
 * go through one of the two bindValues overloads, which fill parameters 1 to 14 in column order,
 * and reads go through readEntity, which takes the same columns at offset plus 0 to 13. Five
 * fields are nullable references (the id and four strings), and nine are ints or booleans held in
 * NOT NULL INTEGER columns. After an insert greenDAO copies the assigned rowid into the entity
 * through updateKeyAfterInsert, and hasKey then reports it as stored.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.LowPowerBleBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for LowPowerBleBean, the low-power devices kept by user, mesh and MAC.
 */
public class LowPowerBleBeanDao extends AbstractDao<LowPowerBleBean, Long> {

    /**
     * The table name is repeated literally in the CREATE and DROP SQL, so it must change there as
     * well.
     */
    public static final String TABLENAME = "LOW_POWER_BLE_BEAN";

    public LowPowerBleBeanDao(DaoConfig config) {
        super(config);
    }

    public LowPowerBleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched, so this can be called on each
        // open; with false a second call fails in execSQL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"LOW_POWER_BLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MESH_ID\" TEXT," + // 2: meshId
                "\"MAC\" TEXT," + // 3: mac
                "\"NAME\" TEXT," + // 4: name
                "\"ROOM_ID\" INTEGER NOT NULL ," + // 5: roomId
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 6: devType
                "\"PRODUCT_ID\" INTEGER NOT NULL ," + // 7: productId
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 8: deviceType
                "\"LOW_POWER\" INTEGER NOT NULL ," + // 9: lowPower
                "\"SWITCHES\" INTEGER NOT NULL ," + // 10: switches
                "\"TIME_SET\" INTEGER NOT NULL ," + // 11: timeSet
                "\"BACKGROUND_BRIGHTNESS\" INTEGER NOT NULL ," + // 12: backgroundBrightness
                "\"GATEWAY_TYPE\" INTEGER NOT NULL );"); // 13: gatewayType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing false makes execSQL fail if the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOW_POWER_BLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LowPowerBleBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        // Leaving a null id unbound keeps parameter 1 NULL, and SQLite then assigns the next rowid
        // from the AUTOINCREMENT key instead of failing.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(3, meshId);
        }

        // An absent MAC or name is stored as NULL, not as an empty string.
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(4, mac);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        // From here every value is a primitive, bound unconditionally because all nine columns are
        // NOT NULL; parameters 7 and 9 hold devType and deviceType, two separate columns from two
        // separate getters.
        stmt.bindLong(6, entity.getRoomId());
        stmt.bindLong(7, entity.getDevType());
        stmt.bindLong(8, entity.getProductId());
        stmt.bindLong(9, entity.getDeviceType());
        // Booleans go in as 1 or 0, since SQLite has no boolean type; lowPower true binds 1 at
        // parameter 10.
        stmt.bindLong(10, entity.getLowPower() ? 1L : 0L);
        stmt.bindLong(11, entity.getSwitches());
        stmt.bindLong(12, entity.getTimeSet() ? 1L : 0L);
        stmt.bindLong(13, entity.getBackgroundBrightness() ? 1L : 0L);
        // gatewayType at parameter 14 is the last column; a new column needs a new index here, in
        // both overloads, in readEntity and in Properties.
        stmt.bindLong(14, entity.getGatewayType());
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LowPowerBleBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(3, meshId);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(4, mac);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getRoomId());
        stmt.bindLong(7, entity.getDevType());
        stmt.bindLong(8, entity.getProductId());
        stmt.bindLong(9, entity.getDeviceType());
        stmt.bindLong(10, entity.getLowPower() ? 1L : 0L);
        stmt.bindLong(11, entity.getSwitches());
        stmt.bindLong(12, entity.getTimeSet() ? 1L : 0L);
        stmt.bindLong(13, entity.getBackgroundBrightness() ? 1L : 0L);
        stmt.bindLong(14, entity.getGatewayType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id at offset + 0 comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LowPowerBleBean readEntity(Cursor cursor, int offset) {
        // Offset shifts every read, so with offset 2 name is column 6 and gatewayType column 15.
        // The three booleans read back true for any nonzero stored value.
        LowPowerBleBean entity = new LowPowerBleBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meshId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mac
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.getInt(offset + 5), // roomId
                cursor.getInt(offset + 6), // devType
                cursor.getInt(offset + 7), // productId
                cursor.getInt(offset + 8), // deviceType
                cursor.getShort(offset + 9) != 0, // lowPower
                cursor.getInt(offset + 10), // switches
                cursor.getShort(offset + 11) != 0, // timeSet
                cursor.getShort(offset + 12) != 0, // backgroundBrightness
                cursor.getInt(offset + 13) // gatewayType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LowPowerBleBean entity, int offset) {
        // Refills an existing instance in column order; NULL columns set the reference fields to
        // null instead of leaving their old values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRoomId(cursor.getInt(offset + 5));
        entity.setDevType(cursor.getInt(offset + 6));
        entity.setProductId(cursor.getInt(offset + 7));
        entity.setDeviceType(cursor.getInt(offset + 8));
        entity.setLowPower(cursor.getShort(offset + 9) != 0);
        entity.setSwitches(cursor.getInt(offset + 10));
        entity.setTimeSet(cursor.getShort(offset + 11) != 0);
        entity.setBackgroundBrightness(cursor.getShort(offset + 12) != 0);
        entity.setGatewayType(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(LowPowerBleBean entity, long rowId) {
        // SQLite's new rowid, say 40, becomes the entity's id so later updates and deletes address
        // that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LowPowerBleBean entity) {
        // A null entity and one never inserted both give null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LowPowerBleBean entity) {
        // Any non-null id counts, whether or not a row with that id exists; a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // With true, greenDAO stores the key into the entity after insert via
        // updateKeyAfterInsert.
        return true;
    }

    /**
     * Properties of entity LowPowerBleBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset in readEntity and is one less than its
         * bind index; Id alone is marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MeshId = new Property(2, String.class, "meshId", false, "MESH_ID");
        public final static Property Mac = new Property(3, String.class, "mac", false, "MAC");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property RoomId = new Property(5, int.class, "roomId", false, "ROOM_ID");
        public final static Property DevType = new Property(6, int.class, "devType", false, "DEV_TYPE");
        public final static Property ProductId = new Property(7, int.class, "productId", false, "PRODUCT_ID");
        public final static Property DeviceType = new Property(8, int.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * LowPower, TimeSet and BackgroundBrightness are boolean properties backed by INTEGER
         * columns holding 1 or 0.
         */
        public final static Property LowPower = new Property(9, boolean.class, "lowPower", false, "LOW_POWER");
        public final static Property Switches = new Property(10, int.class, "switches", false, "SWITCHES");
        public final static Property TimeSet = new Property(11, boolean.class, "timeSet", false, "TIME_SET");
        public final static Property BackgroundBrightness = new Property(12, boolean.class, "backgroundBrightness", false, "BACKGROUND_BRIGHTNESS");
        public final static Property GatewayType = new Property(13, int.class, "gatewayType", false, "GATEWAY_TYPE");
    }

}
