/*
 * Maps SceneRoomBean objects to rows of the SCENE_ROOM_BEAN table and back for greenDAO's
 * AbstractDao, which calls these overrides to create and drop the table, bind fields into
 * statements and rebuild objects from cursor rows. Each row holds two int ids, SCENE_MESH_ID and
 * ROOM_MESH_ID, with a room name, floor id, user id and a TEXT mesh id. As in the other DAOs here,
 * column position links createTable, the bind indexes, the cursor offsets and the Properties
 * ordinals, and the Long id stays null until an insert fills it in. It defines no relation queries
 * and does not give its session to entities.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.SceneRoomBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for SceneRoomBean, the links between scenes and rooms by their mesh ids.
 */
public class SceneRoomBeanDao extends AbstractDao<SceneRoomBean, Long> {

    public static final String TABLENAME = "SCENE_ROOM_BEAN";

    public SceneRoomBeanDao(DaoConfig config) {
        super(config);
    }

    public SceneRoomBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE is a no-op on a database that already has
        // SCENE_ROOM_BEAN, instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_ROOM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SCENE_MESH_ID\" INTEGER NOT NULL ," + // 1: sceneMeshId
                "\"ROOM_MESH_ID\" INTEGER NOT NULL ," + // 2: roomMeshId
                "\"ROOM_NAME\" TEXT," + // 3: roomName
                "\"FLOOR_ID\" INTEGER NOT NULL ," + // 4: floorId
                "\"USER_ID\" TEXT," + // 5: userId
                "\"MESH_ID\" TEXT);"); // 6: meshId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_ROOM_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Seven placeholders in column order; sceneMeshId, roomMeshId and floorId are ints and always
     * bound, while roomName, userId and meshId can stay NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SceneRoomBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSceneMeshId());
        stmt.bindLong(3, entity.getRoomMeshId());

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(4, roomName);
        }
        // floorId sits between string columns at index 5, so a new column has to take the next
        // free index, 8, in both overloads, readEntity and Properties, not be slotted in by name.
        stmt.bindLong(5, entity.getFloorId());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(7, meshId);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SceneRoomBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSceneMeshId());
        stmt.bindLong(3, entity.getRoomMeshId());

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(4, roomName);
        }
        stmt.bindLong(5, entity.getFloorId());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(7, meshId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * With offset 0, a row (7, 3, 12, NULL, 1, 'u', 'm') becomes id 7, sceneMeshId 3, roomMeshId
     * 12, roomName null, floorId 1, userId "u" and meshId "m".
     */
    @Override
    public SceneRoomBean readEntity(Cursor cursor, int offset) {
        SceneRoomBean entity = new SceneRoomBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // sceneMeshId
                cursor.getInt(offset + 2), // roomMeshId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // roomName
                cursor.getInt(offset + 4), // floorId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // meshId
        );
        return entity;
    }

    /**
     * Overwrites all seven fields of the given object from the row in place.
     */
    @Override
    public void readEntity(Cursor cursor, SceneRoomBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneMeshId(cursor.getInt(offset + 1));
        entity.setRoomMeshId(cursor.getInt(offset + 2));
        entity.setRoomName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFloorId(cursor.getInt(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMeshId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Writes the id SQLite assigned back into the entity, so later updates and deletes by key find
     * the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(SceneRoomBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneRoomBean entity) {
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
    public boolean hasKey(SceneRoomBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity SceneRoomBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * SceneMeshId and RoomMeshId are int, matching INTEGER columns, while MeshId below is
         * String, matching the TEXT MESH_ID column.
         */
        public final static Property SceneMeshId = new Property(1, int.class, "sceneMeshId", false, "SCENE_MESH_ID");
        public final static Property RoomMeshId = new Property(2, int.class, "roomMeshId", false, "ROOM_MESH_ID");
        public final static Property RoomName = new Property(3, String.class, "roomName", false, "ROOM_NAME");
        public final static Property FloorId = new Property(4, int.class, "floorId", false, "FLOOR_ID");
        public final static Property UserId = new Property(5, String.class, "userId", false, "USER_ID");
        public final static Property MeshId = new Property(6, String.class, "meshId", false, "MESH_ID");
    }

}
