/*
 * Shows a list of SceneStaticTimeBean choices with one marked as selected and reports the tapped
 * position. setData sets the preselected bean and the list. A tap moves the selection, passes the
 * index to the callback and closes the popup. setCallback has to be called before any tap, because
 * the callback is lateinit and is invoked without a check.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.scene.SceneStaticTimeBean
import com.calbenor.ble.mgsmart.ui.adapter.scene.SceneSelTimeAdapter

class PopSceneMoveTime(context: Context) : BasePopupWindow(context) {
    private lateinit var mAdapter: SceneSelTimeAdapter
    private lateinit var callback: (Int) -> Unit
    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun initLayout(): Int {
        return R.layout.pop_scene_move_time
    }

    override fun initAfterViews() {
        mAdapter = SceneSelTimeAdapter()
        val rvTime = mView.findViewById<RecyclerView>(R.id.rvTime)
        rvTime.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selBean = mAdapter.data[position]
            mAdapter.notifyDataSetChanged()
            // The callback receives the index into the list given to setData, not the bean itself.
            callback.invoke(position)
            dismiss()
        }
    }

    fun setData(list: List<SceneStaticTimeBean>, initData: SceneStaticTimeBean?) {
        // A null initData leaves no row marked at first.
        mAdapter.selBean = initData
        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.notifyDataSetChanged()
    }

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

}
