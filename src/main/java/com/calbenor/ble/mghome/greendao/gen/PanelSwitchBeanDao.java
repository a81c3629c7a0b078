/*
 * Maps PanelSwitchBean objects to PANEL_SWITCH_BEAN rows for greenDAO's AbstractDao, each row
 * holding mesh, user, panel MAC, a switch number and a switch name. The bindValues overloads write
 * those as parameters 1 to 6 and the readEntity methods read them back at offset plus 0 to 5;
 * updateKeyAfterInsert stores the rowid SQLite assigns so hasKey and getKey later see the row. The
 * one primitive, swNumber, sits between nullable text columns, so its unconditional bind falls in
 * the middle of the null checks.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calbenor.ble.mghome.entity.PanelSwitchBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for PanelSwitchBean, one row per panel key (PANEL_MAC + SW_NUMBER) holding its name.
 */
public class PanelSwitchBeanDao extends AbstractDao<PanelSwitchBean, Long> {

    /**
     * The CREATE and DROP SQL repeat this name literally and must be kept equal to it.
     */
    public static final String TABLENAME = "PANEL_SWITCH_BEAN";

    public PanelSwitchBeanDao(DaoConfig config) {
        super(config);
    }

    public PanelSwitchBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets the call succeed on an existing table; false makes execSQL fail there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the bind indexes, the cursor offsets and the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"PANEL_SWITCH_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESH_ID\" TEXT," + // 1: meshId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"PANEL_MAC\" TEXT," + // 3: panelMac
                "\"SW_NUMBER\" INTEGER NOT NULL ," + // 4: swNumber
                "\"SW_NAME\" TEXT);"); // 5: swName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PANEL_SWITCH_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PanelSwitchBean entity) {
        // Null fields are skipped, not bound; clearing first makes them go in as SQL NULL instead
        // of keeping the previous entity's values. Primitive fields are always bound.
        stmt.clearBindings();

        // A null id stays unbound, i.e. NULL, so SQLite hands out a new AUTOINCREMENT rowid on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // meshId is parameter 2 and userId parameter 3 here, the order of the MESH_ID and USER_ID
        // columns.
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String panelMac = entity.getPanelMac();
        if (panelMac != null) {
            stmt.bindString(4, panelMac);
        }
        // swNumber is an int into a NOT NULL column, so it is always bound, 0 included.
        stmt.bindLong(5, entity.getSwNumber());

        // SW_NAME has no NOT NULL, so a switch without a name is stored as NULL at parameter 6.
        String swName = entity.getSwName();
        if (swName != null) {
            stmt.bindString(6, swName);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement. Both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PanelSwitchBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String panelMac = entity.getPanelMac();
        if (panelMac != null) {
            stmt.bindString(4, panelMac);
        }
        stmt.bindLong(5, entity.getSwNumber());

        String swName = entity.getSwName();
        if (swName != null) {
            stmt.bindString(6, swName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset + 0; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PanelSwitchBean readEntity(Cursor cursor, int offset) {
        // Offset shifts each read: with offset 1, swNumber comes from column 5 and swName from
        // column 6.
        PanelSwitchBean entity = new PanelSwitchBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // meshId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // panelMac
                cursor.getInt(offset + 4), // swNumber
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // swName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PanelSwitchBean entity, int offset) {
        // Every field is reset from the row, nullable ones to null when their column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPanelMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSwNumber(cursor.getInt(offset + 4));
        entity.setSwName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PanelSwitchBean entity, long rowId) {
        // The rowid, say 7, becomes the id and is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PanelSwitchBean entity) {
        // A null entity or an uninserted one yields null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PanelSwitchBean entity) {
        // Any non-null id counts as stored; a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true has greenDAO write the inserted rowid back through updateKeyAfterInsert.
        return true;
    }

    /**
     * Properties of entity PanelSwitchBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the cursor offsets in readEntity; SwNumber is the only int
         * property, Id the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property PanelMac = new Property(3, String.class, "panelMac", false, "PANEL_MAC");
        public final static Property SwNumber = new Property(4, int.class, "swNumber", false, "SW_NUMBER");
        public final static Property SwName = new Property(5, String.class, "swName", false, "SW_NAME");
    }

}
