/*
 * Shows the mesh networks found nearby in a list. After the layout is set, a permission request
 * starts the mesh search through the MeshUtil singleton, but only if permission is granted. Each
 * onHomeidFound callback adds a MeshBean for a home ID not yet in mList and refreshes the adapter.
 * onDestroy stops the search.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ScanNearAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class ScanNearAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {
    private val mAdapter by lazy { ScanNearAdapter() }
    private val mList by lazy { mutableListOf<MeshBean>() }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "附近的网络"
        findViewById<ImageView>(R.id.tvBack).setOnClickListener { finish() }
        // onHomeidFound only adds to mList and then calls notifyDataSetChanged, so the list given
        // here is the one the adapter is expected to show.
        mAdapter.setNewInstance(mList)
        findViewById<RecyclerView>(R.id.mRecycler).adapter = mAdapter
        requestBlePermission(true) {
            if (it){
                MeshUtil.getInstance().startSearchMesh()
            }
        }
    }

    override fun onHomeidFound(homeid: String?, name: String?, centralAddr: String?) {
        super.onHomeidFound(homeid, name, centralAddr)
        // A null home ID is ignored.
        homeid?:return
        // The list is read, changed and refreshed on the UI thread because this callback may
        // arrive on another thread.
        runOnUiThread {
        val can = mList.firstOrNull { homeid == it.id.toString() } == null
        if (can) {
            val bean = MeshBean()
            // The ID is stored as decimal integer text, e.g. "12".
            bean.id = homeid.toInt().toString()
            bean.meshName = name
            mList.add(bean)
            mAdapter.notifyDataSetChanged()
        }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the search that began after permission was granted.
        MeshUtil.getInstance().stopSearchMesh()
    }

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_scan_near
    }
}
