/*
 * Shows the devices of one type in one room and lets the user tick which of them form a group,
 * then saves that choice as a new group or as an update to an existing one. The intent extras
 * decide the mode: a "group" extra fills the starting selection and name and turns saving into an
 * update, while without it saving creates a group. The presenter loads devices into setData, which
 * ticks the rows already in selectDevList. Checkbox taps keep that list in step with the rows, and
 * saving confirms through a dialog before handing the list to the presenter; onSaveSuccess then
 * returns RESULT_OK and closes.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.device

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEditGroup
import com.calbenor.ble.mgsmart.mvp.presenter.atv.EditGroupPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import kotlinx.android.synthetic.main.atv_edit_group.*

class EditGroupAtv : BaseBleActivity<IEditGroup, EditGroupPresenter>(), IEditGroup {

    private val rightAdapter = GroupChoiceDevRightAdapter()
    // The working selection, matched by device key rather than by object identity; it outlives
    // reloads, so ticks persist across pull-to-refresh.
    internal val selectDevList: MutableList<MGDeviceBean> = ArrayList()

    override fun initPresenter(): EditGroupPresenter = EditGroupPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "选择设备"
        tvMenu.text = "保存"
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                tvBack,
                tvMenu,
                tvGroupName
            ), object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.tvMenu -> {
                            // Saving with nothing ticked is refused before any dialog opens.
                            if (selectDevList.isEmpty()) {
                                showWrong("请先选择设备")
                                return
                            }
                            HintDialog(this@EditGroupAtv)
                                .setIconState(HintDialog.State.Wrong)
                                .setMessage("是否将当前所选设备保存为群组？")
                                .setLeftBtnText("取消")
                                .setRightBtnText("保存")
                                .setSureCallback {
                                    // mGroup is set only when the intent carried a "group" extra,
                                    // so null means create mode.
                                    if (mGroup == null) {
                                        mPresenter.createGroup(
                                            tvGroupName.text.toString(),
                                            type,
                                            mRoom,
                                            selectDevList
                                        )
                                    } else {
                                        mPresenter.updateGroup(
                                            tvGroupName.text.toString(),
                                            mGroup!!,
                                            mRoom,
                                            selectDevList
                                        )
                                    }
                                }
                                .show()
                        }
                        R.id.tvBack -> finish()
                        R.id.tvGroupName -> showReNameDlg()
                    }
                }
            }
        )
        // The "type" and "room" extras are required: both later loads and saving read these
        // lateinit fields, and a missing extra fails this non-null cast.
        type = intent.getSerializableExtra("type") as DeviceType
        mRoom = intent.getSerializableExtra("room") as RoomBean
        if (intent.hasExtra("group")) {
            mGroup = intent.getSerializableExtra("group") as GroupBean
            // Copies the group's devices into a separate list, so later removals leave the group's
            // own deviceList untouched.
            mGroup?.deviceList?.forEach { selectDevList.add(it) }
            tvGroupName.text = mGroup?.groupName
        }

        // Pull-to-refresh reloads the same room and type; hideProgress below stops the spinner.
        mSwipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.getData(mRoom, type)
            }
        })
        mRecyclerRight.adapter = rightAdapter
        emptyView = EmptyView(this).setHint("暂无设备")
        if (null != emptyView) rightAdapter.setEmptyView(emptyView!!)

        // The child click listener only fires for view ids registered here.
        rightAdapter.addChildClickViewIds(R.id.mTCheckBox)
        rightAdapter.setOnItemChildClickListener { _, view, position ->
            val mgDeviceBean = rightAdapter.data[position]
            when (view.id) {
                R.id.mTCheckBox -> {
                    // An offline device can never be ticked: its flag is cleared and any entry
                    // with its key is dropped, even one that came from the existing group.
                    if (mgDeviceBean.isOffline) {
                        mgDeviceBean.check = false
                        showToast("设备已离线")
                        selectDevList.removeAll { it.key == mgDeviceBean.key }
                        rightAdapter.notifyItemChanged(position)
                        return@setOnItemChildClickListener
                    }
                    mgDeviceBean.check = !mgDeviceBean.check
                    if (!mgDeviceBean.check) {
                        // Looks up by key because the bean in the list may be a different object,
                        // such as one seeded from the group, from the freshly loaded row.
                        val bean = selectDevList.firstOrNull { mgDeviceBean.key == it.key }
                        if (null != bean) selectDevList.remove(bean)
                    } else selectDevList.add(mgDeviceBean)

                    rightAdapter.notifyItemChanged(position)
                }
            }
        }
        mPresenter.getData(mRoom, type)

    }

    internal lateinit var type: DeviceType
    internal lateinit var mRoom: RoomBean
    internal var mGroup: GroupBean? = null

    private var emptyView: EmptyView? = null
    private var mReNameDlg: InputNameDialog? = null
    // Ticks only rows whose key is already selected and never clears a flag, so other rows keep
    // the check value they arrived with.
    override fun setData(list: List<MGDeviceBean>) {
        val devices = mutableListOf<MGDeviceBean>()
        // Devices already chosen for the group are shown as checked
        list.forEach {
            if (selectDevList.any { select -> select.key == it.key }) it.check = true
        }
        devices.addAll(list)
        rightAdapter.setNewInstance(devices)
    }

    // RESULT_OK tells the calling screen that a group was created or changed.
    override fun onSaveSuccess() {
        showToast("保存成功！")
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Builds the dialog once and reuses it; each show refills it with the current name.
    internal fun showReNameDlg() {
        if (null == mReNameDlg) {
            mReNameDlg = InputNameDialog(this).setDialogTitle("群组名字").setHint("请输入群组名字")
                .setCallBackName { newName ->
                    tvGroupName.text = newName
                    // An existing group is renamed at once through the presenter, while a new
                    // group keeps the name only in tvGroupName until createGroup reads it.
                    if (null != mGroup) mPresenter.updateGroupName(mGroup!!, newName)
                }
        }

        mReNameDlg?.setContent(tvGroupName.text.toString())?.show()

    }


    override fun setLayoutId(): Int {
        return com.calbenor.ble.mgsmart.R.layout.atv_edit_group
    }

    override fun hideProgress() {
        super.hideProgress()
        // Stops the pull-to-refresh spinner whenever a load finishes, whether or not it was
        // started by a swipe.
        mSwipe.isRefreshing = false
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        // Redraws rows in place so status changes show without reloading the list.
        rightAdapter.notifyDataSetChanged()
    }

    override fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {
        super.onDevStatusChange(srcType, addr, unitIndex)
        // Any device status notification asks the presenter to refresh statuses; the address and
        // unit index are passed only to super.
        mPresenter.refreshDevsStatus()
    }

}
