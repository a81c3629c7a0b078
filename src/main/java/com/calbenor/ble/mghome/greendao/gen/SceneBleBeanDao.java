/*
 * Maps SceneBleBean objects to the sixteen-column SCENE_BLE_BEAN table and back for greenDAO's
 * AbstractDao, using the same position-based link between createTable, bind indexes, cursor
 * offsets and Properties ordinals as the other DAOs in this package. Besides the plain mapping it
 * provides the query that resolves SceneBean's to-many sceneChild list: all rows whose SCENE_ID
 * equals a given scene id. That query is built lazily inside a block locked on this DAO and then
 * kept in a field. Each lookup takes the calling thread's copy and sets the scene id on it before
 * listing, so parallel lookups for different scenes keep their own parameter values.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.SceneBleBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for SceneBleBean. SCENE_ID holds the id of the owning SceneBean row.
 */
public class SceneBleBeanDao extends AbstractDao<SceneBleBean, Long> {

    public static final String TABLENAME = "SCENE_BLE_BEAN";
    /**
     * Built once on first use and shared. Each call then works on a per-thread copy.
     */
    private Query<SceneBleBean> sceneBean_SceneChildQuery;

    public SceneBleBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed to AbstractDao only; this DAO keeps no reference to it and does not
     * attach it to entities.
     */
    public SceneBleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // SCENE_ID is the only INTEGER column that allows NULL, so a row can exist without a
        // scene; HOT and HUMIDITY are REAL to hold the double fields.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_BLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BLE_NAME\" TEXT," + // 1: bleName
                "\"S_BLE_ID\" TEXT," + // 2: sBleId
                "\"S_BLE_MAC\" TEXT," + // 3: sBleMac
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 4: isOpen
                "\"DEV_APP_ID\" INTEGER NOT NULL ," + // 5: devAppId
                "\"BLE_TYPE\" INTEGER NOT NULL ," + // 6: bleType
                "\"UNIT_INDEX\" INTEGER NOT NULL ," + // 7: unitIndex
                "\"LIGHTNESS\" INTEGER NOT NULL ," + // 8: lightness
                "\"TEMPERATURE\" INTEGER NOT NULL ," + // 9: temperature
                "\"COLOR\" TEXT," + // 10: color
                "\"OPEN_PERCENT\" INTEGER NOT NULL ," + // 11: openPercent
                "\"HOT\" REAL NOT NULL ," + // 12: hot
                "\"HUMIDITY\" REAL NOT NULL ," + // 13: humidity
                "\"MESH_SCENE_ID\" INTEGER NOT NULL ," + // 14: meshSceneId
                "\"SCENE_ID\" INTEGER);"); // 15: sceneId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_BLE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Sixteen placeholders in column order. Besides id, five columns can end up NULL: bleName,
     * sBleId, sBleMac, color and sceneId; every int, boolean and double field is always bound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SceneBleBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bleName = entity.getBleName();
        if (bleName != null) {
            stmt.bindString(2, bleName);
        }

        String sBleId = entity.getSBleId();
        if (sBleId != null) {
            stmt.bindString(3, sBleId);
        }

        String sBleMac = entity.getSBleMac();
        if (sBleMac != null) {
            stmt.bindString(4, sBleMac);
        }
        // SQLite has no boolean type, so isOpen is stored as 1 or 0; readEntity reads any non-zero
        // value as true.
        stmt.bindLong(5, entity.getIsOpen() ? 1L : 0L);
        stmt.bindLong(6, entity.getDevAppId());
        stmt.bindLong(7, entity.getBleType());
        stmt.bindLong(8, entity.getUnitIndex());
        stmt.bindLong(9, entity.getLightness());
        stmt.bindLong(10, entity.getTemperature());

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(11, color);
        }
        stmt.bindLong(12, entity.getOpenPercent());
        // hot and humidity are bound as doubles into REAL columns, which SQLite keeps as 8-byte
        // floats, and read back with getDouble, so the values come back unchanged.
        stmt.bindDouble(13, entity.getHot());
        stmt.bindDouble(14, entity.getHumidity());
        stmt.bindLong(15, entity.getMeshSceneId());

        // A null sceneId leaves SCENE_ID NULL; such a row is returned by no child query, because
        // SCENE_ID = ? is never true when the column is NULL.
        Long sceneId = entity.getSceneId();
        if (sceneId != null) {
            stmt.bindLong(16, sceneId);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SceneBleBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bleName = entity.getBleName();
        if (bleName != null) {
            stmt.bindString(2, bleName);
        }

        String sBleId = entity.getSBleId();
        if (sBleId != null) {
            stmt.bindString(3, sBleId);
        }

        String sBleMac = entity.getSBleMac();
        if (sBleMac != null) {
            stmt.bindString(4, sBleMac);
        }
        stmt.bindLong(5, entity.getIsOpen() ? 1L : 0L);
        stmt.bindLong(6, entity.getDevAppId());
        stmt.bindLong(7, entity.getBleType());
        stmt.bindLong(8, entity.getUnitIndex());
        stmt.bindLong(9, entity.getLightness());
        stmt.bindLong(10, entity.getTemperature());

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(11, color);
        }
        stmt.bindLong(12, entity.getOpenPercent());
        stmt.bindDouble(13, entity.getHot());
        stmt.bindDouble(14, entity.getHumidity());
        stmt.bindLong(15, entity.getMeshSceneId());

        Long sceneId = entity.getSceneId();
        if (sceneId != null) {
            stmt.bindLong(16, sceneId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * With offset 0, color comes from column 10, hot from 12 and sceneId from 15. Only the id, the
     * four strings and sceneId are checked with isNull; a NULL SCENE_ID gives sceneId null rather
     * than 0.
     */
    @Override
    public SceneBleBean readEntity(Cursor cursor, int offset) {
        SceneBleBean entity = new SceneBleBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bleName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sBleId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sBleMac
                cursor.getShort(offset + 4) != 0, // isOpen
                cursor.getInt(offset + 5), // devAppId
                cursor.getInt(offset + 6), // bleType
                cursor.getInt(offset + 7), // unitIndex
                cursor.getInt(offset + 8), // lightness
                cursor.getInt(offset + 9), // temperature
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // color
                cursor.getInt(offset + 11), // openPercent
                cursor.getDouble(offset + 12), // hot
                cursor.getDouble(offset + 13), // humidity
                cursor.getInt(offset + 14), // meshSceneId
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // sceneId
        );
        return entity;
    }

    /**
     * Overwrites all sixteen fields of the given object from the row, including sceneId, so a row
     * moved to another scene is reflected after the refresh.
     */
    @Override
    public void readEntity(Cursor cursor, SceneBleBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBleName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSBleId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSBleMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsOpen(cursor.getShort(offset + 4) != 0);
        entity.setDevAppId(cursor.getInt(offset + 5));
        entity.setBleType(cursor.getInt(offset + 6));
        entity.setUnitIndex(cursor.getInt(offset + 7));
        entity.setLightness(cursor.getInt(offset + 8));
        entity.setTemperature(cursor.getInt(offset + 9));
        entity.setColor(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOpenPercent(cursor.getInt(offset + 11));
        entity.setHot(cursor.getDouble(offset + 12));
        entity.setHumidity(cursor.getDouble(offset + 13));
        entity.setMeshSceneId(cursor.getInt(offset + 14));
        entity.setSceneId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
    }

    /**
     * Stores the new row's own key; sceneId, the link to the owning scene, keeps whatever value
     * was bound on insert.
     */
    @Override
    protected final Long updateKeyAfterInsert(SceneBleBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneBleBean entity) {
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
    public boolean hasKey(SceneBleBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "sceneChild" to-many relationship of SceneBean. */
    public List<SceneBleBean> _querySceneBean_SceneChild(Long sceneId) {
        // Locking on the DAO makes the first build happen once even when several threads make
        // their first call together; without it each could build a query and overwrite the field.
        synchronized (this) {
            if (sceneBean_SceneChildQuery == null) {
                // The builder starts from all SCENE_BLE_BEAN rows; the where condition below
                // narrows them to one scene.
                QueryBuilder<SceneBleBean> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the owner id is set on each call below.
                queryBuilder.where(Properties.SceneId.eq(null));
                // build() fixes the SQL text once; later calls only change the bound value.
                sceneBean_SceneChildQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy, so setting parameter 0 here
        // cannot change a query another thread is running.
        Query<SceneBleBean> query = sceneBean_SceneChildQuery.forCurrentThread();
        // sceneId is the owning SceneBean's id; with null, no row matches, since SCENE_ID = NULL
        // is never true in SQL, and the result is an empty list.
        query.setParameter(0, sceneId);
        // list() runs the query and loads every matching row at once; the builder adds no ORDER
        // BY, so the order of the list is not fixed.
        return query.list();
    }

    /**
     * Properties of entity SceneBleBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable, e.g. Color is 10 and COLOR
         * is the eleventh column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BleName = new Property(1, String.class, "bleName", false, "BLE_NAME");
        public final static Property SBleId = new Property(2, String.class, "sBleId", false, "S_BLE_ID");
        public final static Property SBleMac = new Property(3, String.class, "sBleMac", false, "S_BLE_MAC");
        public final static Property IsOpen = new Property(4, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property DevAppId = new Property(5, int.class, "devAppId", false, "DEV_APP_ID");
        public final static Property BleType = new Property(6, int.class, "bleType", false, "BLE_TYPE");
        public final static Property UnitIndex = new Property(7, int.class, "unitIndex", false, "UNIT_INDEX");
        public final static Property Lightness = new Property(8, int.class, "lightness", false, "LIGHTNESS");
        public final static Property Temperature = new Property(9, int.class, "temperature", false, "TEMPERATURE");
        public final static Property Color = new Property(10, String.class, "color", false, "COLOR");
        public final static Property OpenPercent = new Property(11, int.class, "openPercent", false, "OPEN_PERCENT");
        public final static Property Hot = new Property(12, double.class, "hot", false, "HOT");
        public final static Property Humidity = new Property(13, double.class, "humidity", false, "HUMIDITY");
        public final static Property MeshSceneId = new Property(14, int.class, "meshSceneId", false, "MESH_SCENE_ID");
        /**
         * The column the child query filters on; typed Long so a row can carry no scene.
         */
        public final static Property SceneId = new Property(15, Long.class, "sceneId", false, "SCENE_ID");
    }

}
