/*
 * Base for data-access helpers: the DAO is built once, in the constructor, through createDao.
 */
package com.calbenor.ble.mghome.base;

import org.greenrobot.greendao.AbstractDao;

public abstract class BaseDao<T extends AbstractDao> {

    protected T mDao;

    public BaseDao() {
        mDao = createDao();
    }

    protected abstract T createDao();

}
