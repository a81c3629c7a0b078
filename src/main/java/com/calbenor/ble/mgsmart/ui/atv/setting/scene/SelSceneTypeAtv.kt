/*
 * Shows the scene icon types from ResUtil, with the incoming "sceneType" extra marked as selected,
 * or 0 if the extra is absent. Tapping an item returns that type's id under the same "sceneType"
 * key with RESULT_OK and closes the screen. The back button closes the screen without setting a
 * result.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.scene.SceneDefType
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SceneTypeAdapter
import com.calbenor.ble.mgsmart.utils.ResUtil
import kotlinx.android.synthetic.main.activity_sel_scene_type.*

class SelSceneTypeAtv : BaseBleActivity<IEmpty, EmptyPresenter>() {
    override fun setLayoutId(): Int {
        return R.layout.activity_sel_scene_type
    }

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "请选择场景图标"
        ClickUtils.applyGlobalDebouncing(
            tvBack,
        ) {
            finish()
        }
        val type = intent.getIntExtra("sceneType", 0)
        var adapter: SceneTypeAdapter? = SceneTypeAdapter()
        rvList.adapter = adapter
        adapter?.selType = type
        var list: MutableList<SceneDefType> = mutableListOf()
        // The types are copied into a new mutable list, so the adapter does not hold the list
        // returned by ResUtil.
        list.addAll(ResUtil.getSceneTypeList())
        adapter?.setNewInstance(list)
        adapter?.setOnItemClickListener { adapter, view, position ->
            var data = adapter.getItem(position) as SceneDefType
            var intent = Intent()
            // The result holds only the chosen type's id, not the whole SceneDefType.
            intent.putExtra("sceneType", data.id)
            this.setResult(RESULT_OK, intent)
            finish()
        }
    }

}
