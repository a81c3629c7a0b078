/*
 * Shows a firmware-update screen with two tabs, one for always-powered devices with available
 * updates and one for low-power devices, each backed by its own adapter and empty view. The
 * presenter loads each list and hands it back through onNeedUpdateList and onLowPowerList, and
 * pull-to-refresh reloads whichever tab is current. Tapping a low-power row either opens
 * OtaDetailAtv or asks the user to wake the device while the mesh pings every low-power node. When
 * the pinged device reports in, its version goes to the presenter, and onCheckResult records the
 * outcome on that row so the next tap takes a different branch.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.ota

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.OtaDeviceBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IOtaList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.OtaListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.OtaLowPowerAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.OtaUpdateAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.custom.MGTabLayout
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil


class OtaListAtv : BaseBleActivity<IOtaList, OtaListPresenter>(), IOtaList {
    /**
     * Rows here are OtaUpdateBean items for the always-powered tab; mBleAdapter holds
     * OtaDeviceBean rows for the low-power tab.
     */
    private val mAdapter = OtaUpdateAdapter()
    private val mBleAdapter = OtaLowPowerAdapter()
    /**
     * 0 means the always-powered tab and any other index means the low-power tab; both the refresh
     * listener and initTab branch on it.
     */
    private var mCurrentTab = 0
    private var emptyView: EmptyView? = null
    private var emptyLowPower: EmptyView? = null
    private var mFindDlg: FindDeviceDialog? = null
    /**
     * Holds the low-power row most recently tapped. It is the same object as in mBleAdapter.data,
     * so onCheckResult can change its otaState and call notifyDataSetChanged to update that row
     * without rebuilding the list.
     */
    private var mLowPowerDev: OtaDeviceBean? = null
    override fun initPresenter(): OtaListPresenter? = OtaListPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "固件升级"
        initTab()
        // The forced-update button is shown only to developer accounts, and only on the first tab.
        if (AccountUtils.getInstance().isDeveloper()) {
            findViewById<Button>(R.id.btnForced).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnForced).visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.rvOtaUpdate).adapter = mAdapter
        // The empty views start with a "checking" hint, which the list callbacks replace before
        // setting data, so an empty result shows the final message instead.
        emptyView =
            EmptyView(this).setHint("正在检查固件版本信息...")
        emptyView?.let { mAdapter.setEmptyView(it) }
        findViewById<RecyclerView>(R.id.rvLowPower).adapter = mBleAdapter
        emptyLowPower = EmptyView(this).setHint("正在查询低功耗设备...")
        emptyLowPower?.let { mBleAdapter.setEmptyView(it) }
        findViewById<MGRefreshLayout>(R.id.mSwipe)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    if (mCurrentTab == 0) {
                        mPresenter.checkUpdateList()
                    } else {
                        mPresenter.getLowPowerList()
                    }
                }
            })
        // Only the first tab's list loads at startup; the low-power list first loads when that tab
        // is selected or refreshed.
        mPresenter.checkUpdateList()
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack), findViewById<Button>(R.id.btnForced)
            ), object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (view.id) {
                        R.id.tvBack -> finish()
                        R.id.btnForced -> {
                            val intent = Intent(this@OtaListAtv, OtaDetailAtv::class.java)
                            intent.putExtra("type", OtaDetailAtv.OTA_TYPE_COMMON_FORCED)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }

            })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(this@OtaListAtv, OtaDetailAtv::class.java)
                // The tapped row's OtaUpdateBean goes to the detail screen under "otaData" along
                // with the common type.
                intent.putExtra("otaData", mAdapter.data[position])
                intent.putExtra("type", OtaDetailAtv.OTA_TYPE_COMMON)
                ActivityUtils.startActivity(intent)
            }
        })
        mBleAdapter.addChildClickViewIds(R.id.btnUpdate)
        mBleAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bean = mBleAdapter.data[position]
                // The tapped row is remembered before the view id is checked, so any child click
                // changes which device later scan and check callbacks match against.
                mLowPowerDev = bean
                if (view.id == R.id.btnUpdate) {
                    // The branch depends on the row's state. With otaState 2 and an updateBean,
                    // the normal low-power update opens. With state 1 and a developer account, the
                    // forced one opens. Any other case, for example state 0, or state 2 with a
                    // null updateBean, opens the wake-up dialog.
                    if (bean.otaState == 2 && bean.updateBean != null) {
                        val intent = Intent(this@OtaListAtv, OtaDetailAtv::class.java)
                        intent.putExtra("lowDev", bean)
                        intent.putExtra("type", OtaDetailAtv.OTA_TYPE_LOW_POWER)
                        ActivityUtils.startActivity(intent)
                    } else if (bean.otaState == 1 && AccountUtils.getInstance()
                            .isDeveloper()
                    ) {
                        val intent = Intent(this@OtaListAtv, OtaDetailAtv::class.java)
                        intent.putExtra("lowDev", bean)
                        intent.putExtra("type", OtaDetailAtv.OTA_TYPE_LOW_POWER_FORCED)
                        ActivityUtils.startActivity(intent)
                    } else {
                        showFindDlg()
                    }
                }
            }

        })
        // The base info of mesh devices is synced once, after all views and listeners are set up.
        mPresenter.syncMeshDevBaseInfo()
    }

    private fun initTab() {
        findViewById<MGTabLayout>(R.id.mgTab)
            .addTab("常通电设备", null)
            .addTab("低功耗设备", null)
        findViewById<MGTabLayout>(R.id.mgTab).initIndex(0)
        findViewById<MGTabLayout>(R.id.mgTab).setListener(object : MGTabLayout.MGTabChangeListener {
            override fun onTabChange(tabIndex: Int) {
                // Re-selecting the current tab returns early, so it does not issue a duplicate
                // list request.
                if (mCurrentTab == tabIndex) {
                    return
                }
                mCurrentTab = tabIndex
                if (mCurrentTab == 0) {
                    findViewById<RecyclerView>(R.id.rvOtaUpdate).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvLowPower).visibility = View.GONE
                    mPresenter.checkUpdateList()
                    if (AccountUtils.getInstance().isDeveloper()) {
                        findViewById<Button>(R.id.btnForced).visibility = View.VISIBLE
                    } else {
                        findViewById<Button>(R.id.btnForced).visibility = View.GONE
                    }
                } else {
                    findViewById<RecyclerView>(R.id.rvLowPower).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvOtaUpdate).visibility = View.GONE
                    mPresenter.getLowPowerList()
                    // The forced button is hidden on the low-power tab for every account,
                    // developer or not.
                    findViewById<Button>(R.id.btnForced).visibility = View.GONE
                }
            }
        })
    }

    private fun showFindDlg() {
        // The dialog is built once and reused. Its dismiss listener stops the mesh ping, so
        // closing it in any way ends the search.
        if (mFindDlg == null) {
            mFindDlg = FindDeviceDialog(this)
            mFindDlg?.setMessage(getString(R.string.wake_up_lower_panel_device))
            mFindDlg?.setConfirmTxt("取消")
            mFindDlg?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    MeshUtil.getInstance()
                        .stopPingLowerPowerAll()
                }
            })
        }
        if (mFindDlg != null) {
            mFindDlg!!.show()
        }
        // Pinging restarts on every show, and stops when the dialog is dismissed or the activity
        // is destroyed.
        MeshUtil.getInstance().startPingLowPowerAll()
    }

    override fun onLowPowerDeviceFound(
        btAddr: String?,
        appId: Int,
        verMajor: Int,
        verMinor: Int,
        companyId: Int,
        productId: Int,
        apperance: Int,
        profileVer: Int
    ) {
        super.onLowPowerDeviceFound(
            btAddr,
            appId,
            verMajor,
            verMinor,
            companyId,
            productId,
            apperance,
            profileVer
        )
        // Every report is logged, but only one whose address matches the tapped device is acted
        // on.
        LogUtils.e("btAddr:$btAddr appId:$appId verMajor:$verMajor verMinor:$verMinor  companyId:$companyId  productId:$productId apperance:$apperance")
        if (mLowPowerDev != null && mLowPowerDev!!.address == btAddr) {
            // The dialog and presenter calls are posted to the UI thread because this callback's
            // thread is not controlled here.
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (mFindDlg != null) {
                        mFindDlg!!.dismiss()
                    }
                    val bean = OtaUpdateBean()
                    bean.appId = appId
                    bean.versionMajor = verMajor
                    bean.versionMinor = verMinor
                    // The result of this version check comes back through onCheckResult, which
                    // updates the same mLowPowerDev row.
                    mPresenter.checkUpdate(bean)
                    // Sync the device when the reported firmware differs from the stored one
                    if (mLowPowerDev == null || mLowPowerDev!!.appId != appId || mLowPowerDev == null || mLowPowerDev!!.versionMajor != verMajor || mLowPowerDev == null || mLowPowerDev!!.versionMinor != verMinor) {
                        mPresenter.syncDev(mLowPowerDev as MGDeviceBean)
                    }
                }
            })

        }
    }

    override fun onNeedUpdateList(list: List<OtaUpdateBean>) {
        if (emptyView != null) {
            // The hint changes before the data is set, so an empty list shows the up-to-date
            // message.
            emptyView!!.setHint("当前设备已经是最新版本啦~")
        }
        // A fresh mutable copy is given to the adapter, so the presenter's list is not mutated
        // through it.
        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.notifyDataSetChanged()
    }

    override fun onLowPowerList(list: List<OtaDeviceBean>) {
        if (emptyLowPower != null) {
            // As on the other tab, the final empty message replaces the querying hint before the
            // data arrives.
            emptyLowPower!!.setHint("当前系统内还没有低功耗设备~")
        }
        mBleAdapter.setNewInstance(list.toMutableList())
        mBleAdapter.notifyDataSetChanged()
    }

    override fun onCheckResult(newUpdateBean: OtaUpdateBean?) {
        // A null result marks the row state 1, so a later tap opens the forced update for
        // developers or the wake-up dialog otherwise. A non-null result marks it state 2 with the
        // bean stored, so a later tap opens the detail screen directly.
        if (newUpdateBean == null && mLowPowerDev != null) {
            mLowPowerDev!!.otaState = 1
            showToast("当前已是最新版本，无需更新！")
        } else if (mLowPowerDev != null && newUpdateBean != null) {
            mLowPowerDev!!.otaState = 2
            mLowPowerDev!!.updateBean = newUpdateBean
            HintDialog(this)
                .setMessage("有新的固件可升级，是否进行更新?")
                .setLeftBtnText("取消")
                .setRightBtnText("更新")
                .setSureCallback { }
                .show()
        }
        // The row list is refreshed even when mLowPowerDev is null and neither branch ran.
        mBleAdapter.notifyDataSetChanged()
    }

    override fun hideProgress() {
        super.hideProgress()
        // This also stops the pull-to-refresh spinner whenever the presenter ends a request.
        findViewById<MGRefreshLayout>(R.id.mSwipe).setRefreshing(false)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_ota_list
    }

    override fun onDestroy() {
        // Pinging is stopped before teardown because it could still be running if the dialog was
        // never dismissed.
        MeshUtil.getInstance().stopPingLowerPowerAll()
        super.onDestroy()
    }
}
