package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAuditMesh
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AuditMeshPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.AuditMeshListAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.AuditMeshDialog

/**
 * Homes other users handed over to this user. Tapping one opens the audit dialog to accept or
 * refuse it (AuditMeshItemClickListener); an answer reloads the list.
 */
class AuditMeshAtv : BaseActivity<IAuditMesh, AuditMeshPresenter>(), IAuditMesh {

    companion object {
        /** Hand-over answers sent as "status"; 3 (withdrawn) is the sender's. */
        const val STATUS_REFUSE = 1
        const val STATUS_ACCEPT = 2
    }

    /** Made on the first tap, then reused. */
    var auditDialog: AuditMeshDialog? = null

    /** The list shown; the adapter holds this same list. */
    @JvmField
    val auditList = mutableListOf<AuditMeshInfoBean>()

    /** The hand-over last tapped. */
    var auditMesh: AuditMeshInfoBean? = null

    private val mAdapter = AuditMeshListAdapter()
    private lateinit var mSwipe: MGRefreshLayout

    override fun setLayoutId(): Int = R.layout.atv_audit_mesh

    override fun initPresenter(): AuditMeshPresenter = AuditMeshPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = "系统接收"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { finish() }
        mAdapter.setEmptyView(EmptyView(this).setHint("暂无转交给您的系统"))
        mAdapter.setNewInstance(auditList)
        mAdapter.setOnItemClickListener(AuditMeshItemClickListener(this))
        findViewById<RecyclerView>(R.id.mRecycler)!!.adapter = mAdapter
        mSwipe = findViewById(R.id.mSwipe)!!
        mSwipe.setOnRefreshListener { getAuditList() }
        mSwipe.isRefreshing = true
        getAuditList()
    }

    override fun onLoadData(list: List<AuditMeshInfoBean>) {
        auditList.clear()
        auditList.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    override fun onFinishLoading() {
        mSwipe.isRefreshing = false
    }

    override fun getClickAuditMeshInfoBean(): AuditMeshInfoBean? = auditMesh

    override fun getAuditList() {
        mPresenter.getAuditMeshList()
    }
}
