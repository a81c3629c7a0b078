/*
 * Persists FloorBean objects in the FLOOR_BEAN SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, the two bindValues overloads write an entity into a
 * statement, and the two readEntity methods rebuild one from a cursor row. A column's bind index
 * is its Properties ordinal plus one, while its cursor position is the caller's offset plus the
 * ordinal. The _id key is left NULL on insert when unset, written back by updateKeyAfterInsert and
 * read by readKey, getKey and hasKey.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.FloorBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for FloorBean. The rooms of a floor are RoomBean rows with the same FLOOR_ID, not a column here.
 */
public class FloorBeanDao extends AbstractDao<FloorBean, Long> {

    /**
     * The CREATE and DROP statements below spell the name out instead of using this constant, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "FLOOR_BEAN";

    public FloorBeanDao(DaoConfig config) {
        super(config);
    }

    public FloorBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // True turns the statement into a no-op when the table already exists, so it can run on
        // every open; false makes execSQL fail on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"FLOOR_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MESH_ID\" TEXT," + // 2: meshId
                "\"FLOOR_NAME\" TEXT," + // 3: floorName
                "\"FLOOR_ID\" INTEGER NOT NULL ," + // 4: floorId
                "\"ORDER\" INTEGER NOT NULL ," + // 5: order
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 6: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOOR_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FloorBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT key has SQLite pick a new rowid;
        // a set id such as 5 is stored as that key.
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

        String floorName = entity.getFloorName();
        if (floorName != null) {
            stmt.bindString(4, floorName);
        }
        // The int fields widen to long for binding and go into NOT NULL columns, so they need no
        // null check.
        stmt.bindLong(5, entity.getFloorId());
        stmt.bindLong(6, entity.getOrder());
        stmt.bindLong(7, entity.getIsSync() ? 1L : 0L);
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FloorBean entity) {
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

        String floorName = entity.getFloorName();
        if (floorName != null) {
            stmt.bindString(4, floorName);
        }
        stmt.bindLong(5, entity.getFloorId());
        stmt.bindLong(6, entity.getOrder());
        stmt.bindLong(7, entity.getIsSync() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FloorBean readEntity(Cursor cursor, int offset) {
        // The offset lets these columns start inside a wider row: with offset 3, id comes from
        // column 3 and isSync from column 9. isSync reads true for any nonzero stored value.
        FloorBean entity = new FloorBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meshId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // floorName
                cursor.getInt(offset + 4), // floorId
                cursor.getInt(offset + 5), // order
                cursor.getShort(offset + 6) != 0 // isSync
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FloorBean entity, int offset) {
        // Every field is overwritten, id included, so nothing from the instance's earlier state
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFloorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFloorId(cursor.getInt(offset + 4));
        entity.setOrder(cursor.getInt(offset + 5));
        entity.setIsSync(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(FloorBean entity, long rowId) {
        // Called after an insert with SQLite's rowid: an entity inserted with a null id that gets
        // rowid 12 leaves with id 12, so later updates find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FloorBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FloorBean entity) {
        // Unlike getKey, a null entity is dereferenced here and throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True makes greenDAO write the new id back through updateKeyAfterInsert after each
        // insert.
        return true;
    }

    /**
     * Properties of entity FloorBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; Id is
         * the only key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MeshId = new Property(2, String.class, "meshId", false, "MESH_ID");
        public final static Property FloorName = new Property(3, String.class, "floorName", false, "FLOOR_NAME");
        public final static Property FloorId = new Property(4, int.class, "floorId", false, "FLOOR_ID");
        public final static Property Order = new Property(5, int.class, "order", false, "ORDER");
        public final static Property IsSync = new Property(6, boolean.class, "isSync", false, "IS_SYNC");
    }

}
