/*
 * Maps RoomBean objects to rows of the ROOM_BEAN SQLite table and back for greenDAO's AbstractDao,
 * which calls these overrides to create and drop the table, bind an entity's fields into
 * statements and rebuild entities from cursor rows. Columns are addressed only by position: column
 * n is bind index n+1, cursor column offset+n and Properties ordinal n, so all three must move
 * together with createTable. The key is the Long id in _id; it stays null until an insert, after
 * which updateKeyAfterInsert writes the new row id back into the object. The session given to the
 * two-argument constructor is only passed up and never handed to entities.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.RoomBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for RoomBean. isOnline and bleCount are not stored.
 */
public class RoomBeanDao extends AbstractDao<RoomBean, Long> {

    /**
     * Table name for callers; createTable and dropTable hard-code the same quoted name instead of
     * using this constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "ROOM_BEAN";

    public RoomBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Usual constructor when DAOs come from a DaoSession; the session goes to AbstractDao only and
     * is not kept in a field here.
     */
    public RoomBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "ROOM_BEAN", so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"ROOM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MESH_ID\" TEXT," + // 2: meshId
                "\"ROOM_NAME\" TEXT," + // 3: roomName
                "\"ROOM_ID\" INTEGER NOT NULL ," + // 4: roomId
                "\"VERSION\" INTEGER NOT NULL ," + // 5: version
                "\"FLOOR_ID\" INTEGER NOT NULL ," + // 6: floorId
                "\"ORDER\" INTEGER NOT NULL ," + // 7: order
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 8: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example ifExists true gives DROP TABLE IF EXISTS "ROOM_BEAN", which succeeds when
        // the table is absent; with false SQLite raises an error in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROOM_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills the nine placeholders in column order, each at column position plus one because SQLite
     * bind indexes start at 1. A null id leaves parameter 1 unset, so on insert the AUTOINCREMENT
     * key gives the row the next id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RoomBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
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

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(4, roomName);
        }
        stmt.bindLong(5, entity.getRoomId());
        stmt.bindLong(6, entity.getVersion());
        stmt.bindLong(7, entity.getFloorId());
        stmt.bindLong(8, entity.getOrder());
        // SQLite has no boolean type, so isSync is stored as 1 or 0; readEntity maps any non-zero
        // value back to true.
        stmt.bindLong(9, entity.getIsSync() ? 1L : 0L);
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RoomBean entity) {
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

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(4, roomName);
        }
        stmt.bindLong(5, entity.getRoomId());
        stmt.bindLong(6, entity.getVersion());
        stmt.bindLong(7, entity.getFloorId());
        stmt.bindLong(8, entity.getOrder());
        stmt.bindLong(9, entity.getIsSync() ? 1L : 0L);
    }

    /**
     * Reads only the _id column at the given offset, so AbstractDao can get a row's key without
     * building the whole entity; a NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset is the cursor column where this entity's columns begin, non-zero when they follow
     * other columns in the same row; with offset 3, roomId is read from column 7 and isSync from
     * column 11. String and id columns are checked with isNull so NULL comes back as null, while
     * int columns are read directly.
     */
    @Override
    public RoomBean readEntity(Cursor cursor, int offset) {
        RoomBean entity = new RoomBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meshId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // roomName
                cursor.getInt(offset + 4), // roomId
                cursor.getInt(offset + 5), // version
                cursor.getInt(offset + 6), // floorId
                cursor.getInt(offset + 7), // order
                cursor.getShort(offset + 8) != 0 // isSync
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the row, so callers holding that object
     * see the stored values; nothing from its old state survives.
     */
    @Override
    public void readEntity(Cursor cursor, RoomBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoomName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRoomId(cursor.getInt(offset + 4));
        entity.setVersion(cursor.getInt(offset + 5));
        entity.setFloorId(cursor.getInt(offset + 6));
        entity.setOrder(cursor.getInt(offset + 7));
        entity.setIsSync(cursor.getShort(offset + 8) != 0);
    }

    /**
     * Runs after an insert with the row id SQLite assigned; e.g. inserting a RoomBean whose id is
     * null and that lands in row 12 leaves getId() returning 12, so later updates and deletes can
     * find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(RoomBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Gives null both for a null entity and for one never inserted, so the result alone cannot
     * tell these apart.
     */
    @Override
    public Long getKey(RoomBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Precondition: entity must not be null, because getId() is called on it directly.
     */
    @Override
    public boolean hasKey(RoomBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true allows update and refresh calls for RoomBean.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity RoomBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal must equal the column's position in createTable, e.g. RoomId is 4 and
         * ROOM_ID is the fifth column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MeshId = new Property(2, String.class, "meshId", false, "MESH_ID");
        public final static Property RoomName = new Property(3, String.class, "roomName", false, "ROOM_NAME");
        public final static Property RoomId = new Property(4, int.class, "roomId", false, "ROOM_ID");
        public final static Property Version = new Property(5, int.class, "version", false, "VERSION");
        public final static Property FloorId = new Property(6, int.class, "floorId", false, "FLOOR_ID");
        /**
         * ORDER is an SQL keyword; createTable quotes every column name, which is what lets it be
         * used as a column here.
         */
        public final static Property Order = new Property(7, int.class, "order", false, "ORDER");
        /**
         * Declared boolean while the column is INTEGER; rows written by bindValues hold 1 or 0 in
         * it.
         */
        public final static Property IsSync = new Property(8, boolean.class, "isSync", false, "IS_SYNC");
    }

}
