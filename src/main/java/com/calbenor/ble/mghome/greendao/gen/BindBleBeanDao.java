/*
 * Maps BindBleBean objects to rows of the BIND_BLE_BEAN SQLite table through greenDAO's
 * AbstractDao. The static createTable and dropTable manage the table, bindValues writes an
 * entity's fields into a statement, and the readEntity methods rebuild entities from cursor rows.
 * All of these rely on one shared column order, which Properties also records for queries.
 * Entities passed through attachEntity are given the DaoSession this DAO was built with.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.BindBleBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BindBleBeanDao extends AbstractDao<BindBleBean, Long> {

    public static final String TABLENAME = "BIND_BLE_BEAN";
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    public BindBleBeanDao(DaoConfig config) {
        super(config);
    }

    public BindBleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order is the contract for the whole class: statement positions follow it
        // counting from 1, and cursor offsets follow it counting from 0. For example, TYPE_CODE is
        // bound at position 6 and read at offset + 5. Int fields get NOT NULL columns, while
        // object fields are nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_BLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"BIND_ID\" TEXT," + // 2: bindId
                "\"BIND_NAME\" TEXT," + // 3: bindName
                "\"TYPE_NAME\" TEXT," + // 4: typeName
                "\"TYPE_CODE\" INTEGER NOT NULL ," + // 5: typeCode
                "\"ROOM_ID\" INTEGER NOT NULL ," + // 6: roomId
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 7: groupId
                "\"MESH_ID\" TEXT);"); // 8: meshId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_BLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BindBleBean entity) {
        // Null object fields are skipped below rather than bound, so clearing first makes them go
        // in as NULL instead of keeping values left from the previous entity on a reused
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so on insert SQLite's AUTOINCREMENT picks the _id.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String bindId = entity.getBindId();
        if (bindId != null) {
            stmt.bindString(3, bindId);
        }

        String bindName = entity.getBindName();
        if (bindName != null) {
            stmt.bindString(4, bindName);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(5, typeName);
        }
        // The int fields are bound unconditionally; a field that was never set is stored as 0.
        stmt.bindLong(6, entity.getTypeCode());
        stmt.bindLong(7, entity.getRoomId());
        stmt.bindLong(8, entity.getGroupId());

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(9, meshId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BindBleBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String bindId = entity.getBindId();
        if (bindId != null) {
            stmt.bindString(3, bindId);
        }

        String bindName = entity.getBindName();
        if (bindName != null) {
            stmt.bindString(4, bindName);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(5, typeName);
        }
        stmt.bindLong(6, entity.getTypeCode());
        stmt.bindLong(7, entity.getRoomId());
        stmt.bindLong(8, entity.getGroupId());

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(9, meshId);
        }
    }

    @Override
    protected final void attachEntity(BindBleBean entity) {
        // The base class registers the entity first, and then the entity receives this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BindBleBean readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its index, so the entity's columns can begin anywhere
        // in the cursor row; object columns are checked with isNull so that SQL NULL becomes Java
        // null.
        BindBleBean entity = new BindBleBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bindId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bindName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // typeName
                cursor.getInt(offset + 5), // typeCode
                cursor.getInt(offset + 6), // roomId
                cursor.getInt(offset + 7), // groupId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // meshId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BindBleBean entity, int offset) {
        // Refills an existing instance instead of allocating a new one, using the same offsets as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBindId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBindName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTypeName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTypeCode(cursor.getInt(offset + 5));
        entity.setRoomId(cursor.getInt(offset + 6));
        entity.setGroupId(cursor.getInt(offset + 7));
        entity.setMeshId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(BindBleBean entity, long rowId) {
        // The insert's row id becomes the entity's key. For example, an entity inserted with a
        // null id that lands in row 7 now has id 7, so later update or delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BindBleBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindBleBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on this entity type.
        return true;
    }

    /**
     * Properties of entity BindBleBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal matches the cursor offset, and the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property BindId = new Property(2, String.class, "bindId", false, "BIND_ID");
        public final static Property BindName = new Property(3, String.class, "bindName", false, "BIND_NAME");
        public final static Property TypeName = new Property(4, String.class, "typeName", false, "TYPE_NAME");
        public final static Property TypeCode = new Property(5, int.class, "typeCode", false, "TYPE_CODE");
        public final static Property RoomId = new Property(6, int.class, "roomId", false, "ROOM_ID");
        public final static Property GroupId = new Property(7, int.class, "groupId", false, "GROUP_ID");
        public final static Property MeshId = new Property(8, String.class, "meshId", false, "MESH_ID");
    }

}
