/*
 * Hosts a light control screen: a multi-level device list with checkboxes and a widget for
 * brightness, color temperature, color and on/off. User actions on either view go to
 * LightFgmPresenter, which reads the selection back through getCheckList, getUnCheckList and
 * getLevelParent. The presenter pushes results back through the ILightFgm setters: slider
 * positions, select-all button state, enabled functions and the node list. The list is reloaded
 * from onResume and from the room-change and data-change bus events. mNeedChangeTime and
 * mHasSendColor carry state from color-picker popup events into onColorChanger.
 */
package com.calbenor.ble.mgsmart.ui.fgm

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
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.custom.ExpandDevListView
import com.calbenor.ble.mgsmart.ui.custom.lightview.OnLightBtnChangerListener
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import kotlinx.android.synthetic.main.fgm_light.*
import java.io.Serializable

class LightFgm : BaseFragment<ILightFgm, LightFgmPresenter>(), ILightFgm {
    private var mSelRoom: RoomBean? = null
    /**
     * Set when the color-picker popup reports status 1 and cleared by the next onColorChanger
     * call.
     */
    private var mNeedChangeTime = false
    /**
     * Set by each onColorChanger call and cleared when the popup reports status 0.
     */
    private var mHasSendColor = false

    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_light
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Both listeners are attached before the onCheckChange call at the end, so the first sync
        // already sees them.
        llLightBtn.setListener(lightListener)
        multiListView.setListener(listListener)
        // ClickUtils debounces all three buttons together, so fast repeated taps do not start
        // several actions.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                btAllSel,
                btAllUnSel,
                ivAI
            ),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.btAllSel -> {
                            AppCommUtil.vibrate()
                            // Changing every checkbox does not go through listListener, so
                            // onCheckChange is called here directly to make the presenter re-read
                            // the selection.
                            multiListView.setAllCheckAble(true)
                            mPresenter.onCheckChange()
                        }
                        R.id.btAllUnSel -> {
                            AppCommUtil.vibrate()
                            multiListView.setAllCheckAble(false)
                            mPresenter.onCheckChange()
                        }
                        R.id.ivAI -> {
                            AppCommUtil.vibrate()
                            val intent = Intent(context, SceneDetailAtv::class.java)
                            // The intent is built first, but nothing starts when no item is
                            // checked; the user gets a toast asking to pick a device.
                            if (getCheckList().isEmpty()) {
                                showToast("请选择设备")
                                return
                            }
                            val devList: List<IControl> =
                                mPresenter.getEnterSceneData(multiListView.getLevel())
                            intent.putExtra("devList", devList as Serializable)
                            intent.putExtra("deviceType", DeviceType.light as Serializable)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }
            })
        mPresenter.onCheckChange()
    }

    private val listListener: ExpandDevListView.MultiDevListListener = object : ExpandDevListView.MultiDevListListener {
        override fun onItemCheckChange(item: BaseNode) {
            // The presenter first handles the toggled node, then re-evaluates the whole selection.
            mPresenter.onItemClick(item)
            mPresenter.onCheckChange()
        }

        override fun onLevelChange(level: Int) {
            // Moving to another list level changes which items are shown and checked, so the
            // selection is re-evaluated.
            mPresenter.onCheckChange()
        }
    }
    private val lightListener: OnLightBtnChangerListener = object : OnLightBtnChangerListener {
        override fun onLightBtnLightnessChanger(progress: Int, fromUser: Boolean, isFinish: Boolean) {
            // Only user-made changes are sent, so values set through setLightness or
            // setTemperature do not go back out as commands.
            if (fromUser) {
                mPresenter.lightLevel(progress, isFinish)
            }
        }

        override fun onLightBtnTemperatureChanger(
            progress: Int,
            fromUser: Boolean,
            isFinish: Boolean
        ) {
            if (fromUser) {
                mPresenter.lightTemperature(progress, isFinish)
            }
        }

        override fun onColorChanger(color: Int, isFinish: Boolean) {
            val hasTemp = mNeedChangeTime
            // The current brightness percent is sent with the color so the chosen color keeps that
            // level.
            mPresenter.lightColor(llLightBtn.getLevelPercent(), color, isFinish)
            mNeedChangeTime = false
            mHasSendColor = true
        }

        override fun getSelCtlList(): MutableList<IControl> {
            return getCheckList().toMutableList()
        }

        override fun onLightBtnClick() {
            // A level of 0 means the lights are treated as off and are switched on; for example, 0
            // gives lightOnOff(true) and 40 gives lightOnOff(false).
            mPresenter.lightOnOff(llLightBtn.getLevelPercent() == 0)
        }

        override fun onPickerColorPopEvent(status: Int) {
            // Status 1 saves the presenter's control list and marks mNeedChangeTime; status 0 only
            // clears mHasSendColor.
            if (status == 1) {
                mPresenter.saveControlList()
                mNeedChangeTime = true
            } else if (status == 0) {
                if (mHasSendColor) {
                    mHasSendColor = false
                }
            }
        }

        // Color of the first checked device (or group member) with function 5; red if none
        override fun getInitColor(): Int {
            var initDev: MGDeviceBean? = null
            val list = getCheckList()
            // The labeled break leaves both loops at the first match, including from inside a
            // group's member loop.
            loop@ for (iControl in list) {
                if (iControl is MGDeviceBean) {
                    val bean = iControl
                    if (bean.deviceBean != null && bean.hasFunction(
                            5
                        )
                    ) {
                        initDev = bean
                        break@loop
                    }
                } else if (iControl is GroupBean) {
                    for (bean in iControl.getDeviceList()) {
                        // The `!!` throws NullPointerException if a group's device list holds a
                        // null entry.
                        if (bean!!.deviceBean != null && bean.hasFunction(
                                5
                            )
                        ) {
                            initDev = bean
                            break@loop
                        }
                    }
                }
            }
            return if (initDev != null) {
                // The color is read for the matched device at its own loopIndex.
                DeviceUtil.getDevColor(initDev, initDev.loopIndex)
            } else {
                Color.RED
            }
        }
    }

    override fun initPresenter(): LightFgmPresenter {
        return LightFgmPresenter()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded before the presenter's control list is cleared.
        refreshData()
        mPresenter.clearControlList()
        // The AI button follows the stored visibility setting, and the animation runs only when
        // the shown state differs from it.
        if (MeshLocalStoage.getInstance().fgmAIVisibility == View.VISIBLE) {
            if (ivAI.visibility != View.VISIBLE) {
                val animatorSet = MyAnimUtils.showAnimZoom(ivAI)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The view becomes visible when the zoom starts, so the whole show
                        // animation can be seen.
                        ivAI.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animatorSet.start()
            }
        } else {
            if (ivAI.visibility == View.VISIBLE) {
                MyAnimUtils.hintAnimZoom(ivAI).start()
            }
        }
        // The color list is refreshed on every resume, so colors changed elsewhere appear.
        llLightBtn.refreshColorList()
    }

    override fun getCheckList(): List<IControl> {
        return multiListView.getCheckData()
    }

    override fun getUnCheckList(): List<IControl> {
        return multiListView.getUnCheckList()
    }

    override fun getLevelParent(): IControl? {
        return multiListView.getLevelParentData()
    }

    override fun setLightness(lightPercent: Int) {
        llLightBtn.setLightness(lightPercent)
    }

    override fun setTemperature(temperPercent: Int) {
        llLightBtn.setTemperature(temperPercent)
    }

    override fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {
        btAllUnSel.isSelected = isUnAllCheck
        btAllSel.isSelected = isAllCheck
    }

    override fun changeFunctionEnable(functionId: Int, enable: Boolean) {
        llLightBtn.setFunctionEnable(functionId, enable)
    }

    private fun refreshData() {
        // Bus events and onResume can run while the fragment is not attached; the presenter is
        // only asked to reload when isAdded is true.
        if (isAdded) {
            mPresenter.refreshDataList()
        }
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.sel_room_change -> {
                // A bus object that is not a RoomBean gives null. The list goes back to level 1
                // before reloading, so no drilled-into parent from the old room is kept.
                mSelRoom = bus.obj as? RoomBean
                multiListView.resetToLevel1()
                refreshData()
            }
            R.id.main_on_data_change -> refreshData()
        }
    }

    override fun onBackPress(): Boolean {
        // Back is consumed while the list can move up a level; only at the top level does the base
        // class handle it.
        return if (multiListView != null && multiListView.backLevel()) {
            true
        } else {
            super.onBackPress()
        }
    }

    /**
     * 刷新所有设备状态
     */
    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        multiListView.notifyAdapter()
    }

    override fun refreshDataList(list: List<BaseNode?>) {
        // The nullable node list is passed on through an unchecked cast, without filtering.
        multiListView.setData(list as MutableList<BaseNode>)
    }

    override fun getSelRoom(): RoomBean? {
        // The room is read from the host activity, not from mSelRoom; a host that is not HomeAtv
        // makes the cast throw.
        return (activity as HomeAtv).getRoomBean()
    }

    fun onDeviceStatusChange() {
        // Status refreshes can arrive before the presenter exists or after detaching, and such
        // calls are ignored.
        if (isAdded && isPresenterInitialised()) {
            mPresenter.refreshDevsStatus()
        }
    }

}
