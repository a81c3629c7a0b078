/*
 * Lets an engineer hand one of their mesh systems over to another user identified by a scanned QR
 * code. Two lists are requested together through the presenter: systems not yet handed over, and
 * pending hand-overs. As each list arrives it is refilled and mergeMesh is called. refreshAdapter
 * then copies the list it is given into meshList for display. A hand-over needs state built in
 * order: handMesh from a row tap, then handUser from the phone lookup, then the password dialog
 * triggers mPresenter.handOverMesh, with both values exposed through the IHandOver getters.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHandOver
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HandOverPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HandOverMeshAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.AskHandOverMeshDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputPasswordDialog
import com.calbenor.ble.mgsmart.ui.dialog.UserInfoDialog
import com.calbenor.ble.mgsmart.utils.APPUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.QrCodeParseUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

/**
 * Des：系统转交
 */
class HandOverMeshAtv : BaseBleActivity<IHandOver, HandOverPresenter>(), IHandOver {
    private val meshAdapter by lazy { HandOverMeshAdapter() }
    private val handOverMesh = mutableListOf<MeshBean>()
    private val unHandOverMesh = mutableListOf<MeshBean>()
    /**
     * The adapter is bound to this same list instance, so it must be changed in place with clear
     * and addAll, never reassigned, or the adapter keeps showing the old list.
     */
    internal val meshList = mutableListOf<MeshBean>()  //合并后用于显示的列表

    /***记录最终选中的当前系统**/
    internal var handMesh: MeshBean? = null
    private var handUser: UserBean? = null

    internal val handDialog by lazy { AskHandOverMeshDialog(this) }


    /**
     * position indexes meshList because it is the adapter's backing list; the target is recorded
     * before the dialog opens.
     */
    private val onItemClickListener = OnItemClickListener { _, _, position ->
        handMesh = meshList[position]
        handDialog.show()   //二次确认
    }


    /**
     * Fires only for views registered through addChildClickViewIds, which here is just the undo
     * button.
     */
    private val onItemChildClickListener = OnItemChildClickListener { _, _, position ->
        mPresenter.undoHandOver(meshList[position])
    }


    /**
     * Each completion triggers its own mergeMesh, so one refresh merges twice, the first time
     * against whatever the other list still holds from the previous load.
     */
    override fun getMeshList() {
        mPresenter.getMeshListForNet()
        mPresenter.getAuditMeshList()
    }

    override fun setLayoutId(): Int = R.layout.atv_hand_over_mesh

    override fun initPresenter(): HandOverPresenter = HandOverPresenter()


    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), this::onClickToolbarCallBack)
        findViewById<GradientTextView>(R.id.tvTitle).text = "系统转交申请"
        initRecycler()
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).run {
            // The spinner is shown by hand because attaching a refresh listener does not start it;
            // loadMeshFinish turns it off.
            isRefreshing = true
            getMeshList()
        }


    }

    private fun initRecycler() {
        val emptyView = EmptyView(this).setHeight(resources.getDimensionPixelSize(R.dimen.px_300))
            .setHint("暂无可转交的系统")
        meshAdapter.run {
            setEmptyView(emptyView)
            setOnItemClickListener(onItemClickListener)
            setOnItemChildClickListener(onItemChildClickListener)
            addChildClickViewIds(R.id.btnUndo)
        }
        findViewById<RecyclerView>(R.id.mRecycler).run {
            adapter = meshAdapter

        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).run {
            setOnRefreshListener { getMeshList() }
        }
        // Binds meshList itself as the adapter data.
        meshAdapter.setNewInstance(meshList)
        if (APPUtils.isHDVersions) {
            LinearSnapHelper().attachToRecyclerView(findViewById(R.id.mRecycler))
        }
    }


    private fun checkIsMaster() {
        InputPasswordDialog(this).setPswDialogCallBack {
            // The hand-over request is sent only from this password callback.
            mPresenter.handOverMesh()
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == QRScanAtv.REQUEST_CODE && data != null) {
            var phone = data.getStringExtra(QRScanAtv.SCAN_RESULT_PHONE)
            // Uses a phone number the scanner already extracted if there is one. Otherwise it
            // parses the raw QR text, and when raw text is missing it returns without any message.
            // The as? cast turns a non-String parse result into null.
            if (phone.isNullOrEmpty()) {
                val qrContent = data.getStringExtra(QRScanAtv.SCAN_RESULT) ?: return
                LogUtils.d("QRContent ==>> $qrContent")
                phone = QrCodeParseUtils.getUserPhone(qrContent) as? String
            }
            // A null or malformed number ends in the invalid-code toast; only a plausible mobile
            // number is looked up.
            if (!RegexUtils.isMobileSimple(phone)) {
                showToast("二维码无效")
            } else {
                mPresenter.findUserInfo(phone)
            }

        }
    }

    override fun loadMeshSuccess(list: MutableList<MeshBean>) {
        unHandOverMesh.run {
            clear()
            addAll(list)
        }
        mPresenter.mergeMesh() //合并
    }

    override fun loadHandOverMeshSuccess(list: MutableList<MeshBean>) {
        handOverMesh.run {
            clear()
            addAll(list)
        }
        mPresenter.mergeMesh()
    }


    override fun loadMeshFinish() {
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).run {
            isRefreshing = false
        }
    }


    /**
     * Copies the given list rather than adopting it, so the adapter stays bound to meshList.
     */
    override fun refreshAdapter(list: MutableList<MeshBean>) {
        meshList.run {
            clear()
            addAll(list)
        }
        meshAdapter.notifyDataSetChanged()
    }


    override fun findUserSuccess(user: UserBean) {
        handUser = user
        UserInfoDialog(this).setImagePath(user.headPortrait).setPhone(user.phone)
            .setNickName(user.userName).setBtnPositiveStr("我已确定用户，转交系统").setClickBack {
                checkIsMaster()
            }.show();
    }


    /**
     * These return the live lists, not copies, so later refills are visible to callers.
     */
    override fun getUnHandOverMeshList(): MutableList<MeshBean> = unHandOverMesh
    override fun getHandOverMeshList(): MutableList<MeshBean> = handOverMesh
    override fun getHandMesh(): MeshBean? = handMesh
    override fun getHandUser(): UserBean? = handUser

    /**
     * 若被转交的系统是手机的当前系统，则退出该系统
     */
    override fun handOverSuccess() {
        showToast("转交成功")
        // A null current mesh skips the exit. Inside apply, id is the current mesh's id while it
        // is handMesh.
        MeshUtil.getInstance().mesh?.apply {
            handMesh?.takeIf {
                it.id == id
            }?.run {
                AppCommUtil.exitMesh() //主动退出系统
            }
        }


        // 刷新系统列表
        getMeshList()

    }


}
