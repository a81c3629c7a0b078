/*
 * Calls the API server directly through call; the presenter only supplies base parameters, and
 * every request carries them plus meshId. Roles are held as a two-level tree: each RoleTypeBean
 * owns its UserTypeBean members, followed by one AddTypeBean, and all roles start expanded. Adding
 * a member is split across two steps. The tapped role is kept in addToRole, the scan result comes
 * back in onActivityResult, and addUser posts the phone. Each successful change calls loadRoles,
 * so the tree is always rebuilt from the server rather than edited in place.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.AddTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.network.API
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.RoleUserAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.QrCodeParseUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The roles of one home (extra "meshId"), each with its members and an add tile. The add tile scans a user's code
 * (or takes a phone number) and adds that user to the role; the list then reloads. In edit mode
 * (the menu) members can be removed from their role and custom roles deleted.
 */
class RoleListAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {

    private val mAdapter = RoleUserAdapter()
    private lateinit var mSwipe: MGRefreshLayout
    /**
     * Empty when the extra is missing; requests are then still sent with an empty meshId.
     */
    private var meshId = ""

    /**
     * Toggled by the menu and passed to the adapter through setEditModel.
     */
    private var editing = false

    /** The role whose add tile was tapped last. */
    private var addToRole: RoleBean? = null

    override fun setLayoutId(): Int = R.layout.atv_role_list

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    override fun needRequestPermission(): Boolean = false

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = "成员管理"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { finish() }
        meshId = intent.getStringExtra("meshId") ?: ""
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler)!!
        // Four columns, so member tiles of a role sit in rows of four under their role header.
        mRecycler.layoutManager = GridLayoutManager(this, 4)
        mRecycler.adapter = mAdapter
        mAdapter.setEmptyView(EmptyView(this).setHint("暂无角色"))
        mAdapter.setOnItemClickListener { _, _, position ->
            when (mAdapter.data[position]) {
                is RoleTypeBean -> mAdapter.expandOrCollapse(position)
                is AddTypeBean -> {
                    // findParentNode gives the index of the role owning this add tile. A negative
                    // value means no owner was found, and nothing happens.
                    val parent = mAdapter.findParentNode(position)
                    if (parent >= 0) {
                        addToRole = (mAdapter.data[parent] as RoleTypeBean).role
                        // The scan answer arrives in onActivityResult, which reads addToRole set
                        // just above.
                        QRScanAtv.openQRAtv(this, true)
                    }
                }
            }
        }
        // A child click on a member removes it from its parent role. A child click on a role
        // header deletes that role.
        mAdapter.addChildClickViewIds(R.id.btnUseDel, R.id.btnDel)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            when (val node = mAdapter.data[position]) {
                is UserTypeBean -> {
                    val parent = mAdapter.findParentNode(position)
                    if (parent >= 0) removeUser((mAdapter.data[parent] as RoleTypeBean).role, node.userBean)
                }
                is RoleTypeBean -> deleteRole(node.role)
            }
        }
        val tvMenu = findViewById<TextView>(R.id.tvMenu)!!
        tvMenu.text = "编辑"
        ClickUtils.applySingleDebouncing(tvMenu) {
            editing = !editing
            tvMenu.text = if (editing) "完成" else "编辑"
            mAdapter.setEditModel(editing)
        }
        mSwipe = findViewById(R.id.mSwipe)!!
        mSwipe.setOnRefreshListener { loadRoles() }
        mSwipe.isRefreshing = true
        loadRoles()
    }

    /**
     * Builds a fresh map on each call, so every request can add its own keys. Null base values are
     * dropped because the map holds Any.
     */
    private fun params(): MutableMap<String, Any> {
        val params = mutableMapOf<String, Any>()
        mPresenter.getBaseParams().forEach { (key, value) -> if (value != null) params[key] = value }
        params["meshId"] = meshId
        return params
    }

    private fun loadRoles() {
        call(API.getInstance().getAPIServer().getRoleList(params()), { result ->
            if (result.code == 200) {
                val nodes = mutableListOf<BaseNode>()
                // A missing data or roleList gives an empty list, and the adapter then shows its
                // empty view.
                result.data?.get("roleList")?.forEach { role ->
                    val members = mutableListOf<BaseNode>()
                    role.userList?.forEach { members.add(UserTypeBean(it)) }
                    // The add tile always comes last in each role, after every member.
                    members.add(AddTypeBean())
                    val bean = RoleTypeBean(role, members)
                    bean.isExpanded = true
                    nodes.add(bean)
                }
                mAdapter.setList(nodes)
            } else {
                showErr(result.msg ?: "角色查询失败")
            }
        }, "角色查询失败")
    }

    private fun addUser(role: RoleBean, phone: String) {
        val params = params()
        // A role without an id ends the call before any progress dialog shows.
        params["roleId"] = role.id ?: return
        params["roleLogo"] = role.roleLogo
        params["phone"] = phone
        showProgress("正在添加成员...")
        call(API.getInstance().getAPIServer().roleInsertUser(params), { result ->
            hideProgress()
            if (result.code == 200) {
                showToast("添加成功")
                loadRoles()
            } else {
                showErr(result.msg ?: "添加失败")
            }
        }, "添加失败")
    }

    private fun removeUser(role: RoleBean, user: UserBean) {
        val params = params()
        params["roleId"] = role.id ?: return
        params["userId"] = user.id
        // The parameters are built before the dialog opens. Nothing is sent unless the right-hand
        // button is pressed.
        HintDialog(this).setMessage("是否将" + user.userName + "移出" + role.roleName + "?")
            .setLeftBtnText("取消").setRightBtnText("移除")
            .setSureCallback {
                call(API.getInstance().getAPIServer().delRoleInUser(params), { result ->
                    if (result.code == 200) loadRoles() else showErr(result.msg ?: "移除失败")
                }, "移除失败")
            }.show()
    }

    private fun deleteRole(role: RoleBean) {
        val params = params()
        params["id"] = role.id ?: return
        HintDialog(this).setMessage("您正在删除角色：" + role.roleName)
            .setLeftBtnText("取消").setRightBtnText("删除")
            .setSureCallback {
                call(API.getInstance().getAPIServer().delRole(params), { result ->
                    if (result.code == 200) loadRoles() else showErr(result.msg ?: "删除失败")
                }, "删除失败")
            }.show()
    }

    /**
     * Runs the request off the main thread and hands its answer to onResult on it; a failure shows
     * errMsg. The request is dropped when the screen closes.
     */
    private fun <T> call(observable: Observable<out ResultBean<T>>, onResult: (ResultBean<T>) -> Unit, errMsg: String) {
        // Both branches stop the refresh spinner, since any request may have followed a pull-down.
        val disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mSwipe.isRefreshing = false
                onResult(it)
            }, {
                mSwipe.isRefreshing = false
                hideProgress()
                showErr(it.message ?: errMsg)
            })
        // Registering the subscription under this activity is what lets it be dropped when the
        // screen closes.
        BaseRxApiManager.getInstance().add(this, disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores answers from other screens, cancelled scans and answers without data.
        if (requestCode != QRScanAtv.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return
        // A phone supplied by the scan screen is used as it is. Otherwise the raw scan text is
        // parsed for one, and a result that is not a String counts as none.
        var phone = data.getStringExtra(QRScanAtv.SCAN_RESULT_PHONE)
        if (phone.isNullOrEmpty()) {
            phone = QrCodeParseUtils.getUserPhone(data.getStringExtra(QRScanAtv.SCAN_RESULT) ?: return) as? String
        }
        // Nothing is added unless an add tile was tapped first.
        val role = addToRole ?: return
        // A null or malformed phone fails this check and shows the invalid-code toast, so the
        // phone!! below is only reached with a valid number.
        if (!RegexUtils.isMobileSimple(phone)) {
            showToast("二维码无效")
        } else {
            addUser(role, phone!!)
        }
    }
}
