/*
 * Maps BindChildBean objects to the BIND_CHILD_BEAN table through greenDAO's AbstractDao, using
 * the same pattern of static table management, statement binding and cursor reading over one fixed
 * column order. Each row carries a BIND_BLE_ID that points at a BindBleBean row, and
 * _queryBindBleBean_ListChild loads all child rows for a given parent id. That query is built
 * lazily once and then reused for each calling thread with a new parameter. This DAO keeps no
 * session and does not attach one to its entities.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.BindChildBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class BindChildBeanDao extends AbstractDao<BindChildBean, Long> {

    public static final String TABLENAME = "BIND_CHILD_BEAN";
    /**
     * Null until the first relationship lookup builds it; after that, every call on this DAO
     * shares it.
     */
    private Query<BindChildBean> bindBleBean_ListChildQuery;

    public BindChildBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is handed to the base class only; no field keeps it.
     */
    public BindChildBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // BIND_BLE_ID is a plain nullable INTEGER without a REFERENCES clause, so SQLite does not
        // check that the parent row exists; the link rests only on the values the app writes.
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_CHILD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BIND_BLE_ID\" INTEGER," + // 1: bindBleId
                "\"BLE_ID\" TEXT," + // 2: bleId
                "\"BLE_MAC\" TEXT," + // 3: bleMac
                "\"BLE_TYPE\" INTEGER NOT NULL ," + // 4: bleType
                "\"UNIT_INDEX\" INTEGER NOT NULL ," + // 5: unitIndex
                "\"BLE_NAME\" TEXT," + // 6: bleName
                "\"ROOM_ID\" INTEGER NOT NULL );"); // 7: roomId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_CHILD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BindChildBean entity) {
        // Clearing matters because a null bindBleId, bleId, bleMac or bleName is skipped below and
        // must end up NULL rather than keep an earlier value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long bindBleId = entity.getBindBleId();
        if (bindBleId != null) {
            // A null bindBleId stores NULL, which leaves the row without a parent.
            stmt.bindLong(2, bindBleId);
        }

        String bleId = entity.getBleId();
        if (bleId != null) {
            stmt.bindString(3, bleId);
        }

        String bleMac = entity.getBleMac();
        if (bleMac != null) {
            stmt.bindString(4, bleMac);
        }
        // bleType and unitIndex are primitives and are always bound, as 0 when never set.
        stmt.bindLong(5, entity.getBleType());
        stmt.bindLong(6, entity.getUnitIndex());

        String bleName = entity.getBleName();
        if (bleName != null) {
            stmt.bindString(7, bleName);
        }
        // roomId is the last column, at position 8, matching offset + 7 when reading.
        stmt.bindLong(8, entity.getRoomId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BindChildBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long bindBleId = entity.getBindBleId();
        if (bindBleId != null) {
            stmt.bindLong(2, bindBleId);
        }

        String bleId = entity.getBleId();
        if (bleId != null) {
            stmt.bindString(3, bleId);
        }

        String bleMac = entity.getBleMac();
        if (bleMac != null) {
            stmt.bindString(4, bleMac);
        }
        stmt.bindLong(5, entity.getBleType());
        stmt.bindLong(6, entity.getUnitIndex());

        String bleName = entity.getBleName();
        if (bleName != null) {
            stmt.bindString(7, bleName);
        }
        stmt.bindLong(8, entity.getRoomId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BindChildBean readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their index. The nullable ones map SQL NULL to Java
        // null, while bleType, unitIndex and roomId use getInt directly because their columns are
        // NOT NULL.
        BindChildBean entity = new BindChildBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bindBleId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bleId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bleMac
                cursor.getInt(offset + 4), // bleType
                cursor.getInt(offset + 5), // unitIndex
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bleName
                cursor.getInt(offset + 7) // roomId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BindChildBean entity, int offset) {
        // Refills an existing entity using the same offsets, instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBindBleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBleId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBleMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBleType(cursor.getInt(offset + 4));
        entity.setUnitIndex(cursor.getInt(offset + 5));
        entity.setBleName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoomId(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(BindChildBean entity, long rowId) {
        // Writes the new row id back so the entity now has its key; for example, a row inserted as
        // row 12 gets id 12, so later updates and deletes target it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BindChildBean entity) {
        // A null entity returns a null key without throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindChildBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update calls for this entity.
        return true;
    }

    /** Internal query to resolve the "listChild" to-many relationship of BindBleBean. */
    public List<BindChildBean> _queryBindBleBean_ListChild(Long bindBleId) {
        // The lock ensures that only one thread builds the shared query, and later calls skip the
        // build. eq(null) only creates the parameter slot at index 0, which setParameter fills on
        // each call.
        synchronized (this) {
            if (bindBleBean_ListChildQuery == null) {
                QueryBuilder<BindChildBean> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.BindBleId.eq(null));
                bindBleBean_ListChildQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting the parameter
        // here does not disturb a lookup running on another thread at the same time.
        Query<BindChildBean> query = bindBleBean_ListChildQuery.forCurrentThread();
        query.setParameter(0, bindBleId);
        // Runs the query and returns every child row whose BIND_BLE_ID equals the given id, as a
        // list that is empty when there are none.
        return query.list();
    }

    /**
     * Properties of entity BindChildBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The Long type matches the nullable column; this property drives the relationship query
         * above.
         */
        public final static Property BindBleId = new Property(1, Long.class, "bindBleId", false, "BIND_BLE_ID");
        public final static Property BleId = new Property(2, String.class, "bleId", false, "BLE_ID");
        public final static Property BleMac = new Property(3, String.class, "bleMac", false, "BLE_MAC");
        public final static Property BleType = new Property(4, int.class, "bleType", false, "BLE_TYPE");
        public final static Property UnitIndex = new Property(5, int.class, "unitIndex", false, "UNIT_INDEX");
        public final static Property BleName = new Property(6, String.class, "bleName", false, "BLE_NAME");
        public final static Property RoomId = new Property(7, int.class, "roomId", false, "ROOM_ID");
    }

}
