/*
 * Stores LowPowerGroupBean rows, each linking one group number to the MAC of one low-power device
 * within a mesh, in the LOW_POWER_GROUP_BEAN table. greenDAO calls bindValues to write an object's
 * fields as statement parameters 1 to 4. It calls readEntity to build or refresh an object from
 * cursor columns offset to offset plus 3. The CREATE statement, the bind indexes, the cursor
 * offsets and the Properties ordinals therefore form one column layout. The nullable id is the
 * key; it is unset until insert and is then filled from the row id by updateKeyAfterInsert.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.LowPowerGroupBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for LowPowerGroupBean. LOW_MAC holds the MAC of the low-power device the group row belongs to.
 */
public class LowPowerGroupBeanDao extends AbstractDao<LowPowerGroupBean, Long> {

    public static final String TABLENAME = "LOW_POWER_GROUP_BEAN";

    public LowPowerGroupBeanDao(DaoConfig config) {
        super(config);
    }

    public LowPowerGroupBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes table creation harmless when the table already exists; with false it
        // fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"LOW_POWER_GROUP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESH_ID\" TEXT," + // 1: meshId
                "\"LOW_MAC\" TEXT," + // 2: lowMac
                "\"GROUP_ID\" INTEGER NOT NULL );"); // 3: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOW_POWER_GROUP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LowPowerGroupBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        // When id is null, parameter 1 stays unbound and SQLite assigns the next AUTOINCREMENT key
        // on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // MESH_ID and LOW_MAC are created without NOT NULL, so a null in either goes in as SQL
        // NULL and the database stores the row.
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }

        String lowMac = entity.getLowMac();
        if (lowMac != null) {
            stmt.bindString(3, lowMac);
        }
        // GROUP_ID is a primitive int, so it is always bound; a group number of 0 is stored as 0,
        // not NULL.
        stmt.bindLong(4, entity.getGroupId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LowPowerGroupBean entity) {
        // Same binding as the DatabaseStatement overload above; the two must keep the same
        // parameter numbers.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }

        String lowMac = entity.getLowMac();
        if (lowMac != null) {
            stmt.bindString(3, lowMac);
        }
        stmt.bindLong(4, entity.getGroupId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0; a NULL there gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LowPowerGroupBean readEntity(Cursor cursor, int offset) {
        // Builds a fresh object; the two text columns go through isNull so NULL reads back as
        // null, while GROUP_ID is read straight as an int.
        LowPowerGroupBean entity = new LowPowerGroupBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // meshId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lowMac
                cursor.getInt(offset + 3) // groupId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LowPowerGroupBean entity, int offset) {
        // Overwrites every field of an existing object from the row, in the same column order as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLowMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LowPowerGroupBean entity, long rowId) {
        // Copies the new row id into the object, so a later update or delete of the same object
        // finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LowPowerGroupBean entity) {
        // A null entity gives a null key here, whereas hasKey below would throw on one.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LowPowerGroupBean entity) {
        // True only after insert or load; an object with no id has no row to address by key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update existing rows of this table.
        return true;
    }

    /**
     * Properties of entity LowPowerGroupBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        /**
         * LowMac is the property to filter on to get all groups of one device, for example
         * queryBuilder().where(Properties.LowMac.eq(mac)), while MeshId narrows the rows to one
         * mesh.
         */
        public final static Property LowMac = new Property(2, String.class, "lowMac", false, "LOW_MAC");
        public final static Property GroupId = new Property(3, int.class, "groupId", false, "GROUP_ID");
    }

}
