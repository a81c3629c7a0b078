/*
 * Shows the light-control page: a multi-level device list where the user checks lights or groups,
 * and a light button that sends on/off, brightness, colour temperature and colour commands for the
 * checked items. Views report events to LightFgmPresenter, which reads the selection back through
 * getCheckList, getUnCheckList, getLevelParent and getSelRoom. The presenter pushes results back
 * through setLightness, setTemperature, allSelChange, changeFunctionEnable and refreshDataList.
 * Bus events and resume refresh the list, reset it on a room change, and show or hide the scene
 * shortcut button.
 */
package com.calbenor.ble.mgsmart.uipad.fgm

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILightFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.LightFgmPresenter
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.custom.ExpandDevListView
import com.calbenor.ble.mgsmart.ui.custom.lightview.OnLightBtnChangerListener
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import kotlinx.android.synthetic.main.fgm_light.*
import java.io.Serializable

class LightFgm : BaseFragment<ILightFgm, LightFgmPresenter>(), ILightFgm {

    override fun initPresenter(): LightFgmPresenter {
        return LightFgmPresenter();
    }

    /**
     * The two listeners are attached before the first refreshData. The final onCheckChange then
     * sets the select-all buttons and light button from the starting selection. The three buttons
     * share one debounced click handler, and each click vibrates first.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        llLightBtn.setListener(lightListener)
        multiListView.setListener(listListener)
        refreshData()
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                btAllSel,
                btAllUnSel,
                ivAI
            ), object : View.OnClickListener {
                override fun onClick(view: View?) {
                    when (view!!.id) {
                        R.id.btAllSel -> {
                            AppCommUtil.vibrate()
                            multiListView.setAllCheckAble(true)
                            mPresenter.onCheckChange()
                        }
                        R.id.btAllUnSel -> {
                            AppCommUtil.vibrate()
                            multiListView.setAllCheckAble(false)
                            mPresenter.onCheckChange()
                        }
                        // Opens the scene screen for the checked items. The device data comes from
                        // the presenter for the list's current level, with the type fixed to
                        // light. With nothing checked, a toast is shown and no screen starts.
                        R.id.ivAI -> {
                            AppCommUtil.vibrate()
                            val intent = Intent(context, SceneDetailAtv::class.java)
                            val list = getCheckList()
                            if (list.isEmpty()) {
                                showToast("请选择设备")
                                return
                            }
                            intent.putExtra(
                                "devList",
                                mPresenter.getEnterSceneData(multiListView.getLevel()) as Serializable
                            )
                            intent.putExtra("deviceType", DeviceType.light as Serializable)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }

            })
        mPresenter.onCheckChange()
    }

    /**
     * Clears the presenter's control list and redraws the list on every return to the page, then
     * re-checks whether the scene shortcut should be visible.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.clearControlList()
        if (expandList != null) {
            expandList.notifyAdapter()
        }
        changeAIV()
    }

    /**
     * Compares the stored fgmAIVisibility with ivAI's current visibility, so an animation plays
     * only when the two differ. Showing sets VISIBLE in onAnimationStart so the view is drawn
     * while it zooms in. Hiding plays the zoom-out only when the view is currently visible.
     */
    private fun changeAIV() {
        if (MeshLocalStoage.getInstance().fgmAIVisibility == View.VISIBLE) {
            val visible = ivAI.visibility == View.VISIBLE
            if (!visible) {
                val animatorSet = MyAnimUtils.showAnimZoom(ivAI)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {

                    }

                    override fun onAnimationEnd(p0: Animator) {

                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationStart(p0: Animator) {
                        ivAI.visibility = View.VISIBLE
                    }

                })
                animatorSet.start()
            }
        } else {
            if (ivAI.visibility == View.VISIBLE)
                MyAnimUtils.hintAnimZoom(ivAI).start()
        }
    }

    /**
     * Any level change or item check sends onCheckChange to the presenter. A single item check
     * also sends onItemClick first.
     */
    private val listListener = object : ExpandDevListView.MultiDevListListener {
        override fun onLevelChange(level: Int) {
            mPresenter.onCheckChange()
        }

        override fun onItemCheckChange(item: BaseNode) {
            mPresenter.onItemClick(item)
            mPresenter.onCheckChange()
        }
    }

    override fun getCheckList(): MutableList<IControl> {
        return multiListView.getCheckData()
    }

    override fun getUnCheckList(): List<IControl> {
        return multiListView.getUnCheckList()
    }

    override fun getLevelParent(): IControl? {
        return multiListView.getLevelParentData()
    }

    /**
     * Room picked through the sel_room_change bus event. It stays null until one arrives, or when
     * the event's obj is not a RoomBean.
     */
    private var mSelRoom: RoomBean? = null

    private val lightListener = object : OnLightBtnChangerListener {
        override fun onLightBtnClick() {
            // A level of 0 sends true and any other level sends false. For example, at 0% the
            // button asks to switch on; at 40% it asks to switch off.
            mPresenter.lightOnOff(llLightBtn.getLevelPercent() == 0)
        }

        // Only changes flagged as made by the user reach the presenter; changes with user false
        // cause no call. The end flag is passed through unchanged.
        override fun onLightBtnLightnessChanger(percent: Int, user: Boolean, end: Boolean) {
            if (user) {
                mPresenter.lightLevel(
                    percent,
                    end
                )
            }
        }

        override fun onLightBtnTemperatureChanger(percent: Int, user: Boolean, end: Boolean) {
            if (user) {
                mPresenter.lightTemperature(
                    percent,
                    end
                )
            }
        }

        override fun getSelCtlList(): MutableList<IControl> {
            return getCheckList().toMutableList()
        }

        override fun onColorChanger(color: Int, end: Boolean) {
            // The colour is sent together with the button's current level percent, so the
            // presenter gets brightness and colour in one call.
            mPresenter.lightColor(llLightBtn.getLevelPercent(), color, end)
        }

        // Finds the first checked item with a deviceBean for which hasFunction(5) holds. A group
        // is searched through its deviceList. The break inside the group loop only leaves that
        // inner loop, so the dev check below stops the outer loop. For example, with [group with
        // no such device, matching device D] it returns D's colour at D's loopIndex. With no match
        // it returns Color.RED.
        override fun getInitColor(): Int {
            var dev: MGDeviceBean? = null
            for (ctl in getCheckList()) {
                if (ctl is MGDeviceBean && ctl.deviceBean != null && ctl.hasFunction(5)) {
                    dev = ctl
                    break
                }
                if (ctl is GroupBean) {
                    for (item in ctl.deviceList) {
                        if (item.deviceBean != null && item.hasFunction(5)) {
                            dev = item
                            break
                        }
                    }
                }
                if (dev != null) {
                    break;
                }
            }
            if (null != dev) {
                return DeviceUtil.getDevColor(dev, dev.loopIndex)
            } else {
                return Color.RED
            }
        }

        override fun onPickerColorPopEvent(status: Int) {

        }
    }

    override fun setLightness(lightPercent: Int) {
        llLightBtn.setLightness(lightPercent)
    }

    override fun setTemperature(temperPercent: Int) {
        llLightBtn.setTemperature(temperPercent)
    }

    /**
     * When the presenter reports that nothing is checked, the light button also shows its off
     * text. No text is reset when something is checked.
     */
    override fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {
        btAllUnSel.isSelected = isUnAllCheck
        btAllSel.isSelected = isAllCheck
        if (isUnAllCheck) {
            llLightBtn.setOffText()
        }
    }

    override fun changeFunctionEnable(functionId: Int, enable: Boolean) {
        llLightBtn.setFunctionEnable(functionId, enable)
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_light
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Asks the presenter for the list only while the fragment is attached, since bus events can
     * arrive before or after attachment.
     */
    private fun refreshData() {
        if (!isAdded)
            return
        mPresenter.refreshDataList()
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
            // The list goes back to level 1 before the reload, so the new room's data is shown
            // from the top level.
            R.id.sel_room_change -> {
                mSelRoom = bus.obj as? RoomBean;
                multiListView.resetToLevel1()
                refreshData()
            }
        }
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        multiListView.notifyAdapter()
    }

    /**
     * The presenter's list replaces the view's data.
     */
    override fun refreshDataList(list: List<BaseNode?>) {
        multiListView.setData(list as MutableList<BaseNode>)
    }

    override fun getSelRoom(): RoomBean? {
        return mSelRoom
    }

    /**
     * Public entry that refreshes device status. Like refreshData, it does nothing while the
     * fragment is not attached.
     */
    fun onDeviceStatusChange() {
        if (!isAdded)
            return
        mPresenter.refreshDevsStatus()
    }

    override fun needBus(): Boolean {
        return true
    }
}
