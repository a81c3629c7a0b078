package com.calbenor.ble.mghome.model.db;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.greendao.gen.DaoMaster;
import com.calbenor.ble.mghome.greendao.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库管理：opens the app's database on first use and hands out sessions over it.
 */
public class GreenDaoManager {

    private static final String DB_NAME = "mghome.db";

    private DaoMaster.DevOpenHelper helper;
    private Database database;
    private DaoMaster daoMaster;

    private GreenDaoManager() {
    }

    public static GreenDaoManager getInstance() {
        return GreenDaoManagerHolder.instance;
    }

    private static class GreenDaoManagerHolder {
        private static GreenDaoManager instance = new GreenDaoManager();
    }

    /**
     * The database is opened (and its tables made) on the first call, and again after closeDao.
     */
    private synchronized DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            helper = new DaoMaster.DevOpenHelper(BaseApplication.getInstance(), DB_NAME);
            database = helper.getWritableDb();
            daoMaster = new DaoMaster(database);
        }
        return daoMaster;
    }

    /**
     * A new session, with its own entity cache, over the shared database.
     */
    public DaoSession getNewSession() {
        return getDaoMaster().newSession();
    }

    /**
     * Closes the database; the next getNewSession opens it again.
     */
    public synchronized void closeDao() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        daoMaster = null;
    }
}
