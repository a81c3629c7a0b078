/*
 * Shows the list of automation scenes and passes user actions to AutomaticListPresenter, which
 * answers through the IAutomaticList callbacks below (list loaded, item deleted, item changed,
 * scene started). initLayoutAfter sets up the views, adapter click routing and pull-to-refresh,
 * then asks for the scene list and the gateway devices. The mIsEdit flag is shared by the
 * activity, the adapter and the add button, and it changes what taps on a row do. Detail and
 * timing screens are opened for a result, and their results trigger either a full reload plus
 * gateway sync or a timing update.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAutomaticList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AutomaticListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.automatic.AutomaticAdapter
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.AdvancedSceneNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.AdvancedScenePlayerDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog

class AutomaticListAtv : BaseActivity<IAutomaticList, AutomaticListPresenter>(),
    IAutomaticList {
    /**
     * Only editEvent toggles this flag. While it is true, a tap on a name opens the rename dialog
     * and a tap on the row does nothing.
     */
    internal var mIsEdit = false
    private lateinit var emptyView : EmptyView
    internal var mAdapter = AutomaticAdapter()
    /**
     * onActivityResult uses these codes to tell returns apart: 1001 comes back with an edited bean
     * to save, and 1002 causes the list to be reloaded.
     */
    internal val REQUEST_CODE_CRONTAB_TIME_ATV = 1001
    internal val REQUEST_CODE_DETAIL_ATV = 1002

    private lateinit var msgShowAnim: Animation
    private lateinit var msgHiddenAnim: Animation

    override fun initPresenter(): AutomaticListPresenter = AutomaticListPresenter()
    override fun setLayoutId(): Int = R.layout.activity_automatic_list

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "自动化列表"
        findViewById<TextView>(R.id.tvMenu).text = "编辑"
        emptyView = EmptyView(this)
        emptyView.setHint("当前还没有自动化程序，请先创建")
        msgShowAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_in)
        msgHiddenAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_out)

        // The adapter shows this hint view whenever its data list is empty.
        mAdapter.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.mRecycler).adapter = mAdapter
        findViewById<BottomAddView>(R.id.btnAdd).bindRecyclerView(findViewById(R.id.mRecycler))
        findViewById<MGRefreshLayout>(R.id.mSwipe)
            .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                // A pull only asks the presenter again. The spinner is stopped in hideProgress,
                // not here.
                mPresenter.getData()
            })
        // These views share one debounce window, so rapid repeat taps are dropped. Only views with
        // a branch in the when below react to a tap.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(
            findViewById<ImageView>(R.id.tvBack),
            findViewById<TextView>(R.id.tvMenu),
            findViewById<BottomAddView>(R.id.btnAdd),
            findViewById<LinearLayout>(R.id.llTopHint)
        ), object : View.OnClickListener{
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.tvBack-> {
                        finish()
                    }
                    R.id.tvMenu -> {
                        editEvent()
                    }
                    R.id.btnAdd -> {
                        addNew()
                    }
                }
            }
        })

        // Only taps on these child ids reach setOnItemChildClickListener.
        mAdapter.addChildClickViewIds(R.id.btnDel,
            R.id.tvTime,
            R.id.ivPlayer,
            R.id.ivStop,
            R.id.swSwitch,
            R.id.tvName)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btnDel-> {
                    HintDialog(this@AutomaticListAtv)
                        .setMessage("是否删除此高级场景")
                        .setRightBtnText("删除")
                        .setSureCallback{
                            // The row is not removed here. It disappears only when the presenter
                            // confirms through onDelSuccess. The position is the one captured when
                            // the dialog opened.
                            mPresenter.delAdvanceScene(mAdapter.data[position])
                        }
                        .setLeftBtnText("取消")
                        .show()
                }
                R.id.ivPlayer-> {
                    mPresenter.startAdvanceScene(mAdapter.data[position])
                }
                R.id.ivStop-> {
                    mPresenter.stopAdvanceScene(mAdapter.data[position])
                }
                R.id.swSwitch-> {
                    val data = mAdapter.data[position]
                    // The bean in the adapter is changed in place before the presenter saves it,
                    // so updateItem can find it and redraw its row.
                    data.isEnable = !data.isEnable
                    mPresenter.updateTiming(data)
                }
                R.id.tvName-> {
                    // In edit mode a tap on the name renames the scene. Otherwise it behaves like
                    // a tap on the row and opens the detail screen.
                    if (mIsEdit)
                        updateName(mAdapter.data[position])
                    else {
                        val intent = Intent(this, AdvancedSceneAtv::class.java)
                        intent.putExtra("data", mAdapter.data[position])
                        ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_DETAIL_ATV)
                    }
                }
                R.id.tvTime-> {
                    val intent = Intent(this, CrontabTimeAtv::class.java)
                    intent.putExtra("data", mAdapter.data[position])
                    ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_CRONTAB_TIME_ATV)
                }
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mIsEdit)
                // Row taps are ignored while editing, so the user does not leave the screen by
                // mistake.
                return@setOnItemClickListener
            val intent = Intent(this, AdvancedSceneAtv::class.java)
            intent.putExtra("data", mAdapter.data[position])
            ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_DETAIL_ATV)
        }

        mPresenter.getData()
        mPresenter.getGatewayDevice()
    }

    override fun hideProgress() {
        super.hideProgress()
        // Any progress hide also ends the swipe refresh, whichever request finished.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    private fun editEvent() {
        // The menu text shows "编辑" when editing is off and "保存" when it is on.
        // notifyDataSetChanged rebinds every row with the new edit state.
        mIsEdit = !mIsEdit
        if (!mIsEdit)
            findViewById<TextView>(R.id.tvMenu).text = "编辑"
        else
            findViewById<TextView>(R.id.tvMenu).text = "保存"
        findViewById<BottomAddView>(R.id.btnAdd).setEditState(mIsEdit)
        mAdapter.isEdit = mIsEdit
        mAdapter.notifyDataSetChanged()
    }

    internal fun updateName(data: AdvanceSceneBean) {
        // The dialog is prefilled with the current name and intro. The confirmed values go to the
        // presenter together with the original bean.
        AdvancedSceneNameDialog(this@AutomaticListAtv)
            .showDialog()
            .setConfirmText("保存")
            .setInitData(data.name, data.intro)
            .addConfirmEvent{ name: String, intro: String ->
                mPresenter.updateNameIntro(name, intro, data)
            }
    }

    private fun addNew() {
        // The new bean is not added to the list here. It goes only to the detail screen, and the
        // list is reloaded when that screen returns RESULT_OK.
        AdvancedSceneNameDialog(this@AutomaticListAtv)
            .showDialog()
            .addConfirmEvent{ name: String, intro: String ->
                val intent = Intent(this@AutomaticListAtv, AdvancedSceneAtv::class.java)
                val data = AdvanceSceneBean()
                data.intro = intro
                data.name = name
                intent.putExtra("data", data)
                ActivityUtils.startActivityForResult(this@AutomaticListAtv, intent, REQUEST_CODE_DETAIL_ATV)
            }
    }

    override fun onAdvancePlayerResult(data: AdvanceSceneBean, isSuccess: Boolean) {
        if (isSuccess) {
            // When the start succeeds, a player dialog shows the scene, and its stop button stops
            // that same bean through the presenter.
            AdvancedScenePlayerDialog(this)
                .showDialog()
                .setData(data)
                .addStopEvent{
                    mPresenter.stopAdvanceScene(data)
                }
        } else {
            showErr("启动失败，请检查配置是否同步到网关")
        }
    }

    override fun onAutomaticList(data: ArrayList<AdvanceSceneBean>) {
        // This replaces the adapter's whole data set with the list it is given.
        mAdapter.setNewInstance(data)
    }

    override fun onDelSuccess(delData: AdvanceSceneBean) {
        // The adapter finds the row to remove by equality with the deleted bean.
        mAdapter.remove(delData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes, and results that are not RESULT_OK, are ignored. A null Intent skips
        // the update. The "data" extra is cast straight to AdvanceSceneBean.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CRONTAB_TIME_ATV) {
            data?.let {
                mPresenter.updateTiming(it.getSerializableExtra("data") as AdvanceSceneBean)
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL_ATV) {
            // The list is reloaded first, then the gateway config is synced.
            mPresenter.getData()
            mPresenter.syncGatewayConfig()
        }
    }

    override fun showSyncHint() {
    }

    override fun updateItem(data: AdvanceSceneBean) {
        // indexOf relies on equals. If the bean is not in the list, the result is -1 and no row is
        // refreshed.
        val index = mAdapter.data.indexOf(data)
        if (index != -1) {
            mAdapter.notifyItemChanged(index)
        }
    }
}
