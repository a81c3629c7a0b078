/*
 * Maps SceneBean objects to rows of the SCENE_BEAN table and back for greenDAO's AbstractDao,
 * which drives the create, drop, bind and read methods here. Column position links createTable,
 * the bind indexes, the cursor offsets and the Properties ordinals, so a column change must be
 * made in all of them. Unlike a plain mapping DAO it keeps the DaoSession and gives it to each
 * entity passing through attachEntity, so a SceneBean can later reach its child SceneBleBean rows
 * through that session. A DAO built with the one-argument constructor has a null session and hands
 * that null to its entities.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.SceneBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for SceneBean. Its devices are SceneBleBean rows whose SCENE_ID is this row's id; MESH_ID is numeric here.
 */
public class SceneBeanDao extends AbstractDao<SceneBean, Long> {

    public static final String TABLENAME = "SCENE_BEAN";
    /**
     * Set only by the two-argument constructor and read only by attachEntity; stays null after the
     * one-argument constructor.
     */
    private DaoSession daoSession;

    public SceneBeanDao(DaoConfig config) {
        super(config);
    }

    public SceneBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE becomes a no-op on a database that already has
        // SCENE_BEAN, instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MESH_ID\" INTEGER NOT NULL ," + // 2: meshId
                "\"MESH_SCENE_ID\" INTEGER NOT NULL ," + // 3: meshSceneId
                "\"SCENE_NAME\" TEXT," + // 4: sceneName
                "\"SCENE_TYPE\" INTEGER NOT NULL ," + // 5: sceneType
                "\"ORDER\" INTEGER NOT NULL );"); // 6: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Seven placeholders in column order; meshId, meshSceneId, sceneType and order are ints and
     * always bound, so the NOT NULL columns always get a value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SceneBean entity) {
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
        // MESH_ID is stored as an integer here, unlike the TEXT MESH_ID columns of ROOM_BEAN and
        // SCENE_ROOM_BEAN.
        stmt.bindLong(3, entity.getMeshId());
        stmt.bindLong(4, entity.getMeshSceneId());

        String sceneName = entity.getSceneName();
        if (sceneName != null) {
            stmt.bindString(5, sceneName);
        }
        stmt.bindLong(6, entity.getSceneType());
        stmt.bindLong(7, entity.getOrder());
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SceneBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getMeshId());
        stmt.bindLong(4, entity.getMeshSceneId());

        String sceneName = entity.getSceneName();
        if (sceneName != null) {
            stmt.bindString(5, sceneName);
        }
        stmt.bindLong(6, entity.getSceneType());
        stmt.bindLong(7, entity.getOrder());
    }

    /**
     * Called for SceneBean objects this DAO loads or inserts, so each of them carries the session
     * afterwards; the super call keeps AbstractDao's own handling first.
     */
    @Override
    protected final void attachEntity(SceneBean entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session, which its to-many getter needs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * With offset 0, userId comes from column 1, sceneName from column 4 and order from column 6;
     * only the id and the two string columns are checked with isNull, since the int columns are
     * declared NOT NULL.
     */
    @Override
    public SceneBean readEntity(Cursor cursor, int offset) {
        SceneBean entity = new SceneBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.getInt(offset + 2), // meshId
                cursor.getInt(offset + 3), // meshSceneId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sceneName
                cursor.getInt(offset + 5), // sceneType
                cursor.getInt(offset + 6) // order
        );
        return entity;
    }

    /**
     * Refreshes every column-backed field of the given object in place; the session set by
     * attachEntity is not touched.
     */
    @Override
    public void readEntity(Cursor cursor, SceneBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshId(cursor.getInt(offset + 2));
        entity.setMeshSceneId(cursor.getInt(offset + 3));
        entity.setSceneName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSceneType(cursor.getInt(offset + 5));
        entity.setOrder(cursor.getInt(offset + 6));
    }

    /**
     * Writes the id SQLite assigned back into the entity; child SceneBleBean rows are then matched
     * against this value through their SCENE_ID.
     */
    @Override
    protected final Long updateKeyAfterInsert(SceneBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneBean entity) {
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
    public boolean hasKey(SceneBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity SceneBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * Declared int.class to match the INTEGER column, whereas the MeshId properties of
         * RoomBean and SceneRoomBean are String.
         */
        public final static Property MeshId = new Property(2, int.class, "meshId", false, "MESH_ID");
        public final static Property MeshSceneId = new Property(3, int.class, "meshSceneId", false, "MESH_SCENE_ID");
        public final static Property SceneName = new Property(4, String.class, "sceneName", false, "SCENE_NAME");
        public final static Property SceneType = new Property(5, int.class, "sceneType", false, "SCENE_TYPE");
        public final static Property Order = new Property(6, int.class, "order", false, "ORDER");
    }

}
