/*
 * Shows the curtain devices in an ExpandCurListView and, under it, a horizontal or a vertical
 * control panel, choosing between them by an open direction stored per user and mesh. Clicks,
 * check changes, level changes and panel moves are passed to CurtainFgmPresenter, which reads the
 * selection back through getCheckList, getUnCheckList, getLevelParent and getSelRoom. The
 * presenter pushes results back through refreshDataList, allSelChange, setOpenPercent and
 * notifyAdapter. Bus events trigger a list reload, show or hide the AI button, or record the
 * selected room. The two panel fields start null, are filled the first time their ViewStub is
 * inflated, and after that are only shown or hidden.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICurtainFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.CurtainFgmPresenter
import com.calbenor.ble.mgsmart.ui.atv.engineer.DebugAct
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.custom.CurtainHorizontalBtn
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn
import com.calbenor.ble.mgsmart.ui.custom.ExpandCurListView
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainHor
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainVer
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import java.io.Serializable

class CurtainFgm : BaseFragment<ICurtainFgm, CurtainFgmPresenter>(), ICurtainFgm {

    /**
     * Room reported by the last sel_room_change event; stays null until one arrives, and becomes
     * null if the event's object is not a RoomBean.
     */
    private var mSelRoom: RoomBean? = null
    /**
     * Set on the first initVerBtn call that inflates its stub; setOpenPercent and initHorBtn use
     * it null-safely before that.
     */
    private var llCurtainBtnVer: LayoutCurtainVer? = null
    /**
     * Set on the first initHorBtn call that inflates its stub; null until then, so the null-safe
     * calls on it do nothing.
     */
    private var llCurtainBtnHor: LayoutCurtainHor? = null

    override fun needBus(): Boolean {
        return true
    }

    override fun initPresenter(): CurtainFgmPresenter {
        return CurtainFgmPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_curtain
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        // One debounced handler serves all three views and dispatches on the clicked view's id.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                requireView().findViewById<TextView>(R.id.btAllSel),
                requireView().findViewById<TextView>(R.id.btAllUnSel),
                requireView().findViewById<ImageView>(R.id.ivAI)
            ), object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (view.id) {
                        R.id.btAllSel -> {
                            AppCommUtil.vibrate()
                            requireView().findViewById<ExpandCurListView>(R.id.expandList).setAllCheckAble(true)
                            // Called after every bulk check change so the presenter can recompute
                            // state that depends on the selection.
                            mPresenter.onCheckChange()
                        }

                        R.id.btAllUnSel -> {
                            AppCommUtil.vibrate()
                            requireView().findViewById<ExpandCurListView>(R.id.expandList)
                                .setAllCheckAble(false)
                            mPresenter.onCheckChange()
                        }

                        R.id.ivAI -> {
                            AppCommUtil.vibrate()
                            // With nothing checked a toast is shown and the handler returns before
                            // any Intent is built.
                            if (getCheckList().isEmpty()) {
                                showToast("请选择设备")
                                return
                            }
                            val intent =
                                Intent(context, SceneDetailAtv::class.java)
                            // The scene screen receives the presenter's data for the list's
                            // current level, the curtain device type and the list's open
                            // direction.
                            intent.putExtra(
                                "devList",
                                mPresenter.getEnterSceneData(
                                    requireView().findViewById<ExpandCurListView>(R.id.expandList).getLevel()

                                ) as Serializable
                            )
                            intent.putExtra("deviceType", DeviceType.curtain as Serializable)
                            intent.putExtra(
                                "openDir",
                                requireView().findViewById<ExpandCurListView>(R.id.expandList).getOpenDir()
                                        as Serializable
                            )
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }
            })
        // With no user info the key falls back to 0L; the same userId and meshId are reused when
        // onOpenDirChange saves the tab.
        val userId = AccountUtils.getInstance().getUserInfo()?.id ?: 0L
        val meshId = MeshUtil.getInstance().meshId
        // Stored tab: 0 = horizontal, otherwise vertical
        val curtainTab = MySPUtils.getCurtainTab(userId, meshId)
        val expandList = requireView().findViewById<ExpandCurListView>(R.id.expandList)
        // Maps the stored tab to a direction: 0 gives hor, and any other value, 1 or otherwise,
        // gives ver.
        requireView().findViewById<ExpandCurListView>(R.id.expandList)
            .setInitOpenDir(
                if (curtainTab == 0)
                    CurtainOpenDir.hor
                else CurtainOpenDir.ver
            )
        // Reads the direction back from the list rather than from curtainTab, so the panel shown
        // always matches the list's open direction.
        if (expandList.getOpenDir() == CurtainOpenDir.ver) {
            initVerBtn()
        } else {
            initHorBtn()
        }

        requireView().findViewById<ExpandCurListView>(R.id.expandList)
            .setListener(object : ExpandCurListView.MultiDevListListener {
                override fun onItemCheckChange(item: BaseNode) {
                    mPresenter.onItemClick(item)
                    mPresenter.onCheckChange()
                }

                // A level change only triggers onCheckChange; the data is not reloaded here.
                override fun onLevelChange(level: Int) {
                    mPresenter.onCheckChange()
                }

                override fun onOpenDirChange(openDir: CurtainOpenDir) {
                    // Writes 0 for hor and 1 for ver, the same mapping read at startup, so the
                    // choice is restored on the next launch for this user and mesh.
                    MySPUtils.saveCurtainTab(
                        if (openDir == CurtainOpenDir.hor) 0 else 1,
                        userId,
                        meshId
                    )
                    if (openDir == CurtainOpenDir.ver) {
                        initVerBtn()
                    } else {
                        initHorBtn()
                    }
                    // Reloads after swapping panels, because refreshData passes the list's open
                    // direction to the presenter.
                    refreshData()
                }
            })

        // The long-press shortcut to DebugAct is set only when permissions equals 1; for other
        // users no long-click listener is set.
        if (AccountUtils.getInstance().getUserInfo()?.permissions == 1) {
            requireView().findViewById<ImageView>(R.id.ivAI)
                .setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        val intent = Intent(context, DebugAct::class.java)
                        intent.putExtra("controlList", mPresenter.getControls() as Serializable)
                        ActivityUtils.startActivity(intent)
                        return true
                    }
                })
        }
    }

    override fun onResume() {
        // Every resume reloads the list, clears the presenter's control list and re-syncs the AI
        // button with the stored flag.
        super.onResume()
        refreshData()
        mPresenter.clearControlList()
        changeAIV()
    }

    /**
     * Animates only when the stored flag and the button's current visibility differ, so repeated
     * calls in the same state do nothing.
     */
    private fun changeAIV() {
        if (MeshLocalStoage.getInstance().fgmAIVisibility == View.VISIBLE) {
            if (requireView().findViewById<ImageView>(R.id.ivAI).visibility
                != View.VISIBLE
            ) {
                val animatorSet = MyAnimUtils.showAnimZoom(requireView().findViewById(R.id.ivAI))
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Visibility is set when the zoom-in starts, so the button is shown during
                        // the animation rather than after it ends.
                        requireView().findViewById<View>(R.id.ivAI)
                            .setVisibility(View.VISIBLE)
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animatorSet.start()
            }
        } else {
            if (requireView().findViewById<ImageView>(R.id.ivAI).visibility ==
                View.VISIBLE
            ) {
                // The hide path adds no listener; the button's final state is left to the
                // animation MyAnimUtils builds.
                MyAnimUtils.hintAnimZoom(requireView().findViewById(R.id.ivAI)).start()
            }
        }
    }

    private fun refreshData() {
        // Skipped when the fragment is not added, so bus events and direction changes that arrive
        // then send no request.
        if (isAdded) {
            mPresenter.refreshDataList(requireView().findViewById<ExpandCurListView>(R.id.expandList).getOpenDir())
        }
    }

    /**
     * Selection queries are read from the list each time; the fragment keeps no copy of the
     * checked items.
     */
    override fun getCheckList(): List<IControl> {
        return requireView().findViewById<ExpandCurListView>(R.id.expandList).getCheckData()
    }

    override fun getUnCheckList(): List<IControl> {
        return requireView().findViewById<ExpandCurListView>(R.id.expandList).getUnCheckList()
    }

    override fun getLevelParent(): IControl? {
        return requireView().findViewById<ExpandCurListView>(R.id.expandList).getLevelParentData()
    }

    /**
     * The two flags are applied separately, so both buttons can be selected or both unselected at
     * once.
     */
    override fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {
        requireView().findViewById<TextView>(R.id.btAllSel).isSelected = isAllCheck
        requireView().findViewById<TextView>(R.id.btAllUnSel).isSelected = isUnAllCheck
    }

    override fun setOpenPercent(percent: Int) {
        // The percent goes only to the panel for the current direction; if that panel was never
        // inflated the null-safe call ignores it.
        if (requireView().findViewById<ExpandCurListView>(R.id.expandList).getOpenDir() == CurtainOpenDir.hor) {
            llCurtainBtnHor?.setOpenPercent(percent)
        } else {
            llCurtainBtnVer?.setOpenPercent(percent)
        }
    }

    /**
     * ViewStub.inflate replaces the stub with its layout, so afterwards findViewById on the stub
     * id returns null. Example: choosing hor, then ver, then hor again inflates the horizontal
     * panel once and only shows it the second time.
     */
    private fun initHorBtn() {
        // Inflate the stub once; afterwards only toggle visibility
        if (requireView().findViewById<ViewStub>(R.id.vsCurtainHor) != null
            && requireView().findViewById<ViewStub>(R.id.vsCurtainHor)?.parent != null
        ) {
            val view = requireView().findViewById<ViewStub>(R.id.vsCurtainHor).inflate()
            llCurtainBtnHor = view.findViewById<LayoutCurtainHor?>(R.id.llCurtainHor)
            if (llCurtainBtnHor != null) {
                llCurtainBtnHor!!.setCurtainHorListener(object :
                    CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener {
                    override fun onCurtainHorizontalBtnChanger(value: Int, fromUser: Boolean, isStop: Boolean) {
                        // Only user moves reach the presenter, and every user value is sent,
                        // including ones before the stop.
                        if (!fromUser) {
                            return
                        }
                        mPresenter.setLevel(value, isStop)
                    }

                    override fun getSelBleCount(): Int {
                        return 1
                    }
                })
            }
        } else {
            // On later calls the existing panel is only made visible again, with its listener kept
            // from the first inflation.
            if (llCurtainBtnHor != null) llCurtainBtnHor?.visibility = View.VISIBLE
        }
        // The other panel, if it was ever inflated, is hidden so only one panel shows at a time.
        if (llCurtainBtnVer != null) llCurtainBtnVer?.visibility = View.GONE
    }

    private fun initVerBtn() {
        // Inflate the stub once; afterwards only toggle visibility
        if (requireView().findViewById<ViewStub>(R.id.vsCurtainVer) != null
            && requireView().findViewById<ViewStub>(R.id.vsCurtainVer).parent != null
        ) {
            val view = requireView().findViewById<ViewStub>(R.id.vsCurtainVer)?.inflate()
            llCurtainBtnVer =
                view?.findViewById<LayoutCurtainVer?>(R.id.llCurtainBtnVer)

            llCurtainBtnVer?.setListener(object : CurtainVerBtn.OnCurtainBtnChangerListener {
                // Unlike the horizontal panel, this one drops every value until the user releases
                // the control.
                override fun onCurtainBtnChange(value: Int, fromUser: Boolean, isStop: Boolean) {
                    // Intermediate values while the control moves are dropped; only the value
                    // a user sets, reported when it stops, is sent.
                    if (!isStop || !fromUser) {
                        return
                    }
                    mPresenter.setLevel(value, isStop)
                }
            })
        } else {
            if (llCurtainBtnVer != null) llCurtainBtnVer?.visibility = View.VISIBLE
        }
        // Hides the horizontal panel so only the vertical one stays visible.
        if (llCurtainBtnHor != null) llCurtainBtnHor?.visibility = View.GONE
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.main_on_data_change -> {
                refreshData()
            }

            R.id.quick_entry_scene -> {
                changeAIV()
            }

            R.id.sel_room_change -> {
                // The list goes back to level 1 before the reload, so data for the new room is
                // shown from the top level.
                mSelRoom = bus.obj as? RoomBean
                requireView().findViewById<ExpandCurListView>(R.id.expandList).resetToLevel1()
                refreshData()
            }
        }
    }

    /**
     * Returns quietly if the fragment is not added or the presenter is not ready yet, so it can be
     * called before the fragment is set up.
     */
    fun onDeviceStatusChange() {
        if (!isAdded || !isPresenterInitialised()) {
            return
        }
        mPresenter.refreshDevState()
    }

    /**
     * Only redraws the existing items; new data arrives through refreshDataList.
     */
    override fun notifyAdapter() {
        if (isAdded) {
            requireView().findViewById<ExpandCurListView>(R.id.expandList).notifyAdapter()
        }
    }

    override fun refreshDataList(list: List<BaseNode>) {
        // Replaces the list contents with the nodes the presenter built.
        requireView().findViewById<ExpandCurListView>(R.id.expandList).setData(list as MutableList<BaseNode>)
    }

    /**
     * Read by the presenter to limit data to the chosen room; null until a room event arrives.
     */
    override fun getSelRoom(): RoomBean? {
        return mSelRoom
    }

}
