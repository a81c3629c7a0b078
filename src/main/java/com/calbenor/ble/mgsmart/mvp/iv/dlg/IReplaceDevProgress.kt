/*
 * View contract receiving progress text, completion signals and a scene status that may be null.
 */
package com.calbenor.ble.mgsmart.mvp.iv.dlg

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

interface IReplaceDevProgress : BaseView {
    fun onProgressChange(msg: String)
    fun onComplete()
    fun onWriteBaseComplete()
    fun onSceneStatus(scene: SceneBean?)
}
