/*
 * Keeps MeshMsgBean rows in MESH_MSG_BEAN through greenDAO's AbstractDao, with a generated _id,
 * three nullable text columns and a required 64-bit TIME. bindValues writes the fields as
 * parameters 1 to 5, readEntity reads them at offset plus 0 to 4, and updateKeyAfterInsert copies
 * the rowid SQLite assigns into the entity so later updates and deletes reach the same row.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.MeshMsgBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for MeshMsgBean, the log of messages sent to the mesh; TIME is in milliseconds.
 */
public class MeshMsgBeanDao extends AbstractDao<MeshMsgBean, Long> {

    /**
     * Must agree with the name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "MESH_MSG_BEAN";

    public MeshMsgBeanDao(DaoConfig config) {
        super(config);
    }

    public MeshMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // True lets this run on a database that already has the table; false fails in execSQL in
        // that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"MESH_MSG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MESH_ID\" TEXT," + // 2: meshId
                "\"MSG\" TEXT," + // 3: msg
                "\"TIME\" INTEGER NOT NULL );"); // 4: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // False makes execSQL fail if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESH_MSG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeshMsgBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        // Unset ids stay NULL so the AUTOINCREMENT key assigns one on insert.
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

        // A null msg is stored as SQL NULL and reads back as null, distinct from an empty message.
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(4, msg);
        }
        // time is bound as a full long and read with getLong, so values above 2147483647 survive
        // the round trip.
        stmt.bindLong(5, entity.getTime());
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MeshMsgBean entity) {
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

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(4, msg);
        }
        stmt.bindLong(5, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the key column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MeshMsgBean readEntity(Cursor cursor, int offset) {
        // With offset 4 the columns are read from 4 to 8, time last.
        MeshMsgBean entity = new MeshMsgBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meshId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msg
                cursor.getLong(offset + 4) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MeshMsgBean entity, int offset) {
        // Every field is reassigned, so an entity reused for another row keeps nothing of the
        // earlier one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(MeshMsgBean entity, long rowId) {
        // An entity inserted with a null id leaves holding the new rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MeshMsgBean entity) {
        // Null for a null entity or one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeshMsgBean entity) {
        // Decides only by the id being set; a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True is what makes greenDAO call updateKeyAfterInsert after insert.
        return true;
    }

    /**
     * Properties of entity MeshMsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 to 4 is each column's cursor position and one less than its bind index; Time
         * is typed long to match getLong.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MeshId = new Property(2, String.class, "meshId", false, "MESH_ID");
        public final static Property Msg = new Property(3, String.class, "msg", false, "MSG");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
    }

}
