/*
 * Holds one lazily created shared instance, built under synchronization. Its scene device lookup
 * returns a new empty list for any ids.
 */
package com.calbenor.ble.mgsmart.model.db

import com.calbenor.ble.mgsmart.entity.app.scene.SceneDevBean

class SceneDaoUtil private constructor() {
    companion object {
        val instance: SceneDaoUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SceneDaoUtil() }
    }

    fun getSceneDevList(meshId: Int, sceneIdInMesh: Int): MutableList<SceneDevBean> {
        return mutableListOf()
    }
}
