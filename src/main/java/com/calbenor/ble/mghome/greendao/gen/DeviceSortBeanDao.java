/*
 * Maps DeviceSortBean objects to rows of the DEVICE_SORT_BEAN table, and greenDAO calls these
 * methods on insert, update, load and delete. On write, bindValues puts each field at the bind
 * index one above its column position. On read, readEntity takes the same column from the cursor
 * at offset plus that position, so a column, its bind index and its Properties ordinal must always
 * move together. The row key is the nullable id, which is absent until insert, when SQLite assigns
 * it and updateKeyAfterInsert copies it back onto the object.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.DeviceSortBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for DeviceSortBean, the stored display order of each device unit (mac + unit index).
 */
public class DeviceSortBeanDao extends AbstractDao<DeviceSortBean, Long> {

    public static final String TABLENAME = "DEVICE_SORT_BEAN";

    public DeviceSortBeanDao(DaoConfig config) {
        super(config);
    }

    public DeviceSortBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the statement can run against a database that already has the table without
        // error; with false the CREATE fails if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_SORT_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_MAC\" TEXT," + // 1: devMac
                "\"UNIT_INDEX\" INTEGER NOT NULL ," + // 2: unitIndex
                "\"ORDER\" INTEGER NOT NULL );"); // 3: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_SORT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceSortBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so SQLite fills the AUTOINCREMENT key itself; a
        // non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String devMac = entity.getDevMac();
        if (devMac != null) {
            stmt.bindString(2, devMac);
        }
        // Bind index is column position plus one: UNIT_INDEX is column 2 and parameter 3, ORDER is
        // column 3 and parameter 4.
        stmt.bindLong(3, entity.getUnitIndex());
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceSortBean entity) {
        // Same binding as the DatabaseStatement overload; greenDAO uses whichever matches the
        // statement type it holds, so both must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String devMac = entity.getDevMac();
        if (devMac != null) {
            stmt.bindString(2, devMac);
        }
        stmt.bindLong(3, entity.getUnitIndex());
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is non-zero when the
        // row comes with other columns before it; with offset 0 the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceSortBean readEntity(Cursor cursor, int offset) {
        // Builds a new object from the row; the id and devMac columns are checked with isNull so
        // that SQL NULL comes back as null.
        DeviceSortBean entity = new DeviceSortBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // devMac
                cursor.getInt(offset + 2), // unitIndex
                cursor.getInt(offset + 3) // order
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceSortBean entity, int offset) {
        // Refreshes an existing object in place, reading the columns in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnitIndex(cursor.getInt(offset + 2));
        entity.setOrder(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceSortBean entity, long rowId) {
        // rowId is the row id SQLite gave the insert; because _id is an INTEGER PRIMARY KEY, it
        // equals the stored id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceSortBean entity) {
        // Returns null for a null entity, whereas hasKey below would throw on one.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceSortBean entity) {
        // False means the object was never inserted or loaded, so there is no row to update or
        // delete by its key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes back to existing rows instead of treating the
        // entity as read-only.
        return true;
    }

    /**
     * Properties of entity DeviceSortBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the column ordinal, the field type, the field name, whether it is the
         * primary key, and the SQL column name; queries use these, for example Properties.DevMac
         * with Properties.UnitIndex to find one unit's row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevMac = new Property(1, String.class, "devMac", false, "DEV_MAC");
        public final static Property UnitIndex = new Property(2, int.class, "unitIndex", false, "UNIT_INDEX");
        public final static Property Order = new Property(3, int.class, "order", false, "ORDER");
    }

}
