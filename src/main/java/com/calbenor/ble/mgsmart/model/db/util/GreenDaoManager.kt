package com.calbenor.ble.mgsmart.model.db.util

/**
 * The app's greenDAO database manager. mgsmart keeps its local data in files (MeshLocalStoage,
 * SceneRecord) and has no greenDAO entities, so no database is ever opened; closeDao, which the
 * Application calls when it ends, has nothing to close.
 */
class GreenDaoManager private constructor() {

    fun closeDao() {
    }

    companion object {
        private val holder: GreenDaoManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { GreenDaoManager() }

        @JvmStatic
        fun getInstance(): GreenDaoManager = holder
    }
}
