package com.calbenor.ble.mgsmart.model.local

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The last scene details heard from the server, per mesh and scene id in the mesh, kept in memory
 * and in one file per mesh, so a recalled scene can update the devices before the server answers
 * (and without it).
 */
class SceneRecord private constructor() {

    private val meshScenes = HashMap<String, HashMap<Int, SceneBean>>()

    @Synchronized
    fun getSceneDetail(sceneId: Int, meshId: String): SceneBean? {
        return scenesOf(meshId)[sceneId]
    }

    /**
     * Replaces the record of the scene's id in meshId and writes that mesh's file again.
     */
    @Synchronized
    fun saveSceneDetail(scene: SceneBean, meshId: String) {
        val scenes = scenesOf(meshId)
        scenes[scene.sceneId] = scene
        try {
            ObjectOutputStream(FileOutputStream(fileOf(meshId))).use { it.writeObject(scenes) }
        } catch (e: Exception) {
            LogUtils.e("SceneRecord: 保存情景失败 $meshId ${e.message}")
        }
    }

    /**
     * The scenes of a mesh, read from its file on first use; an unreadable file counts as empty.
     */
    private fun scenesOf(meshId: String): HashMap<Int, SceneBean> {
        return meshScenes.getOrPut(meshId) {
            val file = fileOf(meshId)
            if (!file.exists()) {
                HashMap()
            } else {
                try {
                    FileInputStream(file).use { input ->
                        @Suppress("UNCHECKED_CAST")
                        ObjectInputStream(input).readObject() as HashMap<Int, SceneBean>
                    }
                } catch (e: Exception) {
                    LogUtils.e("SceneRecord: 读取情景失败 $meshId ${e.message}")
                    HashMap()
                }
            }
        }
    }

    private fun fileOf(meshId: String): File {
        return File(Utils.getApp().filesDir, String.format(SCENE_DATA, meshId))
    }

    companion object {
        private const val SCENE_DATA = "scene_record_%s.obj"

        private val holder: SceneRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SceneRecord() }

        @JvmStatic
        fun getInstance(): SceneRecord = holder
    }
}
