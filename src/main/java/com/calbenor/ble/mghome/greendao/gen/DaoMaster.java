/*
 * Builds greenDAO's entry point for the app database: it registers one DAO class per entity table,
 * creates or drops all thirteen tables, and hands out DaoSession objects that share its Database
 * and config map. OpenHelper creates the tables when a database file is first opened;
 * DevOpenHelper also handles a version change by dropping every table and recreating it empty, so
 * stored rows are lost. The usual order is to open a helper, take its writable Database, wrap it
 * in a DaoMaster, then call newSession.
 */
package com.calbenor.ble.mghome.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the master and the open helpers; raising it makes the helper's onUpgrade run
     * on an existing file, which for DevOpenHelper wipes all tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false each CREATE fails if its table is already there; true adds IF NOT
        // EXISTS, so tables that exist keep their rows.
        BindBleBeanDao.createTable(db, ifNotExists);
        BindChildBeanDao.createTable(db, ifNotExists);
        DeviceSortBeanDao.createTable(db, ifNotExists);
        FloorBeanDao.createTable(db, ifNotExists);
        LowPowerBleBeanDao.createTable(db, ifNotExists);
        LowPowerGroupBeanDao.createTable(db, ifNotExists);
        MeshMsgBeanDao.createTable(db, ifNotExists);
        PanelSwitchBeanDao.createTable(db, ifNotExists);
        RoomBeanDao.createTable(db, ifNotExists);
        SceneBeanDao.createTable(db, ifNotExists);
        SceneBleBeanDao.createTable(db, ifNotExists);
        SceneRoomBeanDao.createTable(db, ifNotExists);
        TeacherBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped; with false the first absent table makes
        // execSQL throw and the tables after it stay in place.
        BindBleBeanDao.dropTable(db, ifExists);
        BindChildBeanDao.dropTable(db, ifExists);
        DeviceSortBeanDao.dropTable(db, ifExists);
        FloorBeanDao.dropTable(db, ifExists);
        LowPowerBleBeanDao.dropTable(db, ifExists);
        LowPowerGroupBeanDao.dropTable(db, ifExists);
        MeshMsgBeanDao.dropTable(db, ifExists);
        PanelSwitchBeanDao.dropTable(db, ifExists);
        RoomBeanDao.dropTable(db, ifExists);
        SceneBeanDao.dropTable(db, ifExists);
        SceneBleBeanDao.dropTable(db, ifExists);
        SceneRoomBeanDao.dropTable(db, ifExists);
        TeacherBeanDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // The helper creates or upgrades the file on this first getWritableDb call, so an older
        // schema version is wiped right here.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Wraps the platform database in greenDAO's Database adapter so that both constructors share
     * one setup path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registration puts a DaoConfig for that DAO class into daoConfigMap; DaoSession
        // looks up exactly these keys, so a DAO added to the session must also be registered here.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BindBleBeanDao.class);
        registerDaoClass(BindChildBeanDao.class);
        registerDaoClass(DeviceSortBeanDao.class);
        registerDaoClass(FloorBeanDao.class);
        registerDaoClass(LowPowerBleBeanDao.class);
        registerDaoClass(LowPowerGroupBeanDao.class);
        registerDaoClass(MeshMsgBeanDao.class);
        registerDaoClass(PanelSwitchBeanDao.class);
        registerDaoClass(RoomBeanDao.class);
        registerDaoClass(SceneBeanDao.class);
        registerDaoClass(SceneBleBeanDao.class);
        registerDaoClass(SceneRoomBeanDao.class);
        registerDaoClass(TeacherBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row again in this
        // session returns the same object until clear is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the cache policy, for example IdentityScopeType.None to get a new
        // object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Passes SCHEMA_VERSION so the platform can compare it with the version stored in the
            // file and choose between onCreate and onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False suits both callers, the platform on a new file and onUpgrade after dropping,
            // because each starts with none of these tables.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a table missing from the old file from aborting the upgrade;
            // onCreate then rebuilds the current schema with every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
