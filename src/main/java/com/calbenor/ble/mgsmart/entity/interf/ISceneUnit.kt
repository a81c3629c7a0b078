/*
 * Declares one method that supplies a scene's StaticSceneBean; the interface is deprecated.
 */
package com.calbenor.ble.mgsmart.entity.interf

import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean

/**
 * Description 静态场景单元类
 */
@Deprecated("弃用")
interface ISceneUnit {
    fun getStaticSceneInfo(): StaticSceneBean
}
