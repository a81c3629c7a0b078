/*
 * Shows a dialog that lists the functions a panel button can be bound to and returns the chosen
 * one. setData fills the shared list with entries that depend on the spinner type and target node.
 * initAfter hands that list to the adapter and wires the debounced Cancel and Sure buttons.
 * Tapping a row stores it as adapter.selectType and shows the delay field only for functions 21
 * and 22. On Sure, a delay is written into that selection and it is passed to sureCallBack; both
 * callbacks are optional and checked with isInitialized before use.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelBtnFuncBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.PanelBtnFuncAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelBtnSetAtv
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class PanelBtnFuncDlg(mContext: Context) :
    BaseDialog(mContext, R.style.BaseDialogNoBgStyle) {
    /**
     * Optional; Cancel dismisses the dialog even when this callback was never set.
     */
    private lateinit var cancelCallBack: () -> Unit
    /**
     * Optional; receives the selected row object itself, with any delay already written into it.
     */
    private lateinit var sureCallBack: (PanelBtnFuncBean) -> Unit
    /**
     * Holds the current selection in selectType, which stays null until a row is tapped.
     */
    private val adapter: PanelBtnFuncAdapter = PanelBtnFuncAdapter()
    /**
     * This list is given to the adapter in initAfter, and setData clears and refills it, so
     * setData works whether it is called before or after the dialog is shown.
     */
    private val list: MutableList<PanelBtnFuncBean> = mutableListOf()
    /**
     * Kept so that a title set before the layout exists is applied in initAfter.
     */
    private var title: String = ""

    override fun initLayout(): Int {
        return R.layout.dialog_panel_choose_func
    }


    override fun initAfter() {
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler)
        mRecycler.adapter = adapter
        // Both buttons share one debounced listener, so rapid repeated taps do not fire the
        // callbacks twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnCancel),
                findViewById<Button>(R.id.btnSure)
            ),
            View.OnClickListener { v ->
                when (v.id) {
                    R.id.btnCancel -> {
                        dismiss()
                        if (::cancelCallBack.isInitialized) {
                            cancelCallBack.invoke()
                        }
                    }

                    R.id.btnSure -> {

                        // Only functions 21 and 22 read the delay field, the same set that shows
                        // llTime in the item click handler. Keep both lists in step.
                        when (adapter.selectType?.func) {
                            // An empty field gives a 3000 delay. Typing 500 stores 500 on the
                            // selected row before it is returned.
                            21, 22 -> {
                                val delayTime =
                                    findViewById<EditText>(R.id.edtTime).text.toString()
                                val time = if (TextUtils.isEmpty(delayTime)) {
                                    3000
                                } else {
                                    delayTime.toInt()
                                }
                                adapter.selectType?.delayTime = time
                            }
                            else -> {

                            }
                        }
                        // The dialog closes even when no row was selected; in that case no
                        // callback runs.
                        dismiss()
                        if (::sureCallBack.isInitialized && adapter.selectType != null) {
                            sureCallBack.invoke(adapter.selectType!!)
                        }

                    }
                }
            })

        // Every tap replaces the selection and redraws all rows, so exactly one row shows as
        // selected.
        adapter.setOnItemClickListener { _, view, position ->
            adapter.selectType = adapter.data[position]
            adapter.notifyDataSetChanged()
            when (adapter.data[position].func) {
                21, 22 -> {
                    findViewById<LinearLayout>(R.id.llTime).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<LinearLayout>(R.id.llTime).visibility = View.GONE
                }
            }

        }
        // Applied after the listeners are set, so rows filled earlier by setData appear at once.
        adapter.setNewInstance(list)
        findViewById<TextView>(R.id.tvInfo).text = title

    }

    /**
     * The note must be an AdvanceSceneBean for SPINNER_TYPE_ADVANCED and a GroupBean for any type
     * other than the device one; a different node type fails the cast.
     */
    fun setData(spinnerType: Int, note: BaseNode) {
        list.clear()
        when (spinnerType) {
            PanelBtnSetAtv.SPINNER_TYPE_DEVICE -> {
                initDevFunc(note)
            }

            PanelBtnSetAtv.SPINNER_TYPE_ADVANCED -> {
                initAdvanceSceneFunc(note as AdvanceSceneBean)
            }
            else -> {
                initRoomFunc((note as GroupBean).groupType)
            }
        }
        // Needed because the list is changed in place and the adapter is not told about it any
        // other way.
        adapter.notifyDataSetChanged()

    }

    /**
     * 标题
     */
    fun setTitle(title: String) {
        this.title = title
        // Before the layout is inflated the view does not exist yet, so only the stored title is
        // kept and initAfter applies it later.
        if (findViewById<TextView>(R.id.tvInfo) != null) {
            findViewById<TextView>(R.id.tvInfo).text = title
        }

    }

    fun setSureCallback(callback: (PanelBtnFuncBean) -> Unit) {
        this.sureCallBack = callback
    }

    fun setCancelCallback(callback: () -> Unit) {
        this.cancelCallBack = callback
    }

    /**
     * The scene itself is not read; every advanced scene gets the same four entries.
     */
    private fun initAdvanceSceneFunc(note: AdvanceSceneBean) {
        // Group, room and scene entries pass 1 as the second argument, while single-device entries
        // in initDevFunc pass 0.
        list.add(PanelBtnFuncBean("开始", 1, 0x1, 0))
        list.add(PanelBtnFuncBean("停止", 1, 0x2, 0))
        list.add(PanelBtnFuncBean("开始/停止", 1, 0x3, 0))
        list.add(PanelBtnFuncBean("下一个", 1, 0x4, 0))
    }

    /**
     * A GroupBean is branched on its groupType. Any other node is treated as an MGDeviceBean and
     * branched on its product attribute's device type.
     */
    private fun initDevFunc(note: BaseNode) {
        if (note is GroupBean) {
            when (note.groupType) {
                DeviceType.light -> {
                    list.add(PanelBtnFuncBean("开", 1, 0x1, 0))
                    // When MeshUtil.autoAble is true, off and toggle use 0x8 and 0x9 instead of
                    // 0x2 and 0x3. The same choice is repeated for every off and toggle entry
                    // below.
                    list.add(PanelBtnFuncBean("关", 1, if (MeshUtil.autoAble) 0x8 else 0x2, 0))
                    list.add(PanelBtnFuncBean("开/关", 1, if (MeshUtil.autoAble) 0x9 else 0x3, 0))
                    list.add(PanelBtnFuncBean("亮度递增", 1, 0x5, 0x1999))
                    // For a light group, the three cycle entries share 0x15 and differ only in
                    // their last argument: 0x00, 0x01 and 0x02.
                    list.add(PanelBtnFuncBean("色温切换", 1, 0xD, 0x1999))
                    list.add(PanelBtnFuncBean("冷暖循环", 1, 0x15, 0x00))
                    list.add(PanelBtnFuncBean("RGB循环", 1, 0x15, 0x01))
                    list.add(PanelBtnFuncBean("全彩循环", 1, 0x15, 0x02))

                }
                // Group types other than light and curtain add nothing here, so the dialog shows
                // an empty list.
                DeviceType.curtain -> {
                    list.add(PanelBtnFuncBean("开(长按暂停)", 1, 0xE, 0xFFFF))
                    list.add(PanelBtnFuncBean("关(长按暂停)", 1, 0xF, 0x00))
                    list.add(PanelBtnFuncBean("开/关", 1, 0x10, 0x00))
                    list.add(PanelBtnFuncBean("窗帘停止", 1, 0xC, 0x00))
                }
                else -> {}
            }
        } else {
            note as MGDeviceBean
            when (note.productAttr.deviceType) {
                DeviceType.light -> {
                    list.add(PanelBtnFuncBean("开", 0, 0x1, 0))
                    list.add(PanelBtnFuncBean("关", 0, if (MeshUtil.autoAble) 0x8 else 0x2, 0))
                    list.add(PanelBtnFuncBean("开/关", 0, if (MeshUtil.autoAble) 0x9 else 0x3, 0))
                    // 单步调节
                    if (note.hasFunction(3)) {
                        list.add(PanelBtnFuncBean("亮度递增", 0, 0x5, 0x1999))
                    }
                    if (note.hasFunction(4)) {
                        list.add(PanelBtnFuncBean("色温渐变", 0, 0xD, 0x1999))
                    }

                    // Only product 0x2D gets the two 0x15 cycle entries, and only with last
                    // arguments 0x00 and 0x01.
                    if (note.productId == 0x2D) {
                        list.add(PanelBtnFuncBean("色温循环", 0, 0x15, 0x00))
                        list.add(PanelBtnFuncBean("颜色循环", 0, 0x15, 0x01))
                    }
                }
                DeviceType.curtain -> {
                    list.add(PanelBtnFuncBean("开(长按暂停)", 0, 0xE, 0xFFFF))
                    // Unlike the curtain group entry, the single-device close entry passes 0xFFFF
                    // as its last argument.
                    list.add(PanelBtnFuncBean("关(长按暂停)", 0, 0xF, 0xFFFF))
                    list.add(PanelBtnFuncBean("开/关", 0, 0x10, 0x00))
                    // This is the only single-device entry that uses the overload that also takes
                    // the device type.
                    list.add(PanelBtnFuncBean(DeviceType.curtain, "窗帘停止", 0, 0xC, 0x00))
                }
                // Panels and all unlisted device types get only the on, off and toggle entries.
                DeviceType.panel -> {
                    list.add(PanelBtnFuncBean("开", 0, 0x1, 0))
                    list.add(PanelBtnFuncBean("关", 0, if (MeshUtil.autoAble) 0x8 else 0x2, 0))
                    list.add(PanelBtnFuncBean("开/关", 0, if (MeshUtil.autoAble) 0x9 else 0x3, 0))
                }
                else -> {
                    list.add(PanelBtnFuncBean("开", 0, 0x1, 0))
                    list.add(PanelBtnFuncBean("关", 0, if (MeshUtil.autoAble) 0x8 else 0x2, 0))
                    list.add(PanelBtnFuncBean("开/关", 0, if (MeshUtil.autoAble) 0x9 else 0x3, 0))
                }
            }
        }

    }

    /**
     * Only the group's type is passed in. Light and curtain rooms get labelled per-type entries;
     * every other type gets the whole-room on, off and toggle entries.
     */
    private fun initRoomFunc(deviceType: DeviceType) {
        when (deviceType) {
            DeviceType.light -> {
                list.add(PanelBtnFuncBean(DeviceType.light, "灯开", 1, 0x1, 0))
                list.add(PanelBtnFuncBean(DeviceType.light, "灯关", 1, if (MeshUtil.autoAble) 0x8 else 0x2, 0))
                list.add(PanelBtnFuncBean(DeviceType.light, "灯开/关", 1, if (MeshUtil.autoAble) 0x9 else 0x3, 0))
                list.add(PanelBtnFuncBean(DeviceType.light, "亮度递增", 1, 0x5, 0x1999))
                list.add(PanelBtnFuncBean(DeviceType.light, "色温渐变", 1, 0xD, 0x1999))

            }
            DeviceType.curtain -> {
                list.add(
                    PanelBtnFuncBean(
                        DeviceType.curtain,
                        "窗帘开(长按暂停)",
                        1,
                        0xE,
                        0xFFFF
                    )
                )
                list.add(
                    PanelBtnFuncBean(
                        DeviceType.curtain,
                        "窗帘关(长按暂停)",
                        1,
                        0xF,
                        0xFFFF
                    )
                )
                list.add(PanelBtnFuncBean(DeviceType.curtain, "窗帘开/关", 1, 0x10, 0x00))
                list.add(PanelBtnFuncBean(DeviceType.curtain, "窗帘停止", 1, 0xC, 0x00))

            }
            else -> {
                list.add(PanelBtnFuncBean("房间设备全开", 1, 0x1, 0))
                // The condition is inverted here but gives the same result as elsewhere: 0x8 when
                // autoAble is true, 0x2 when it is false.
                list.add(PanelBtnFuncBean("房间设备全关", 1, if (!MeshUtil.autoAble) 0x2 else 0x8, 0))
                list.add(PanelBtnFuncBean("房间设备开/关", 1, if (MeshUtil.autoAble) 0x9 else 0x3, 0))

            }
        }
    }
}
