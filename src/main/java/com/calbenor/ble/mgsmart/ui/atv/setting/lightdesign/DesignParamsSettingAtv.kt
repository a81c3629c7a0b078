/*
 * Edits and saves a design's timing parameters, and clears group and scene data on mesh devices,
 * as the view for DesignParamsSettingPresenter. The presenter loads the stored parameters and
 * hands them back through setDesignParamsBean, which positions seven seek bars and fills their
 * text fields. Moving a bar rewrites its field, and saving reads the fields back into a
 * DesignParamsBean. The four delete buttons are blocked until a mesh ping of all devices
 * completes; after that they use cached group or scene id lists, or ask the presenter to fetch
 * them. Scene ids reported by devices collect in haveSceneIds and go to a presenter-supplied
 * emitter when finishFindSceneId runs.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IDesignParamsSetting
import com.calbenor.ble.mgsmart.mvp.presenter.atv.DesignParamsSettingPresenter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService

import io.reactivex.ObservableEmitter
import kotlinx.android.synthetic.main.atv_design_params_setting.*

class DesignParamsSettingAtv : BaseBleActivity<IDesignParamsSetting, DesignParamsSettingPresenter>(), IDesignParamsSetting {

    companion object {
        private const val TAG = "DesignParams==>>"
    }

    // Set only through setFindSceneEmitter. finishFindSceneId uses it, so that call must come
    // first or the lateinit access throws.
    private lateinit var findSceneEmitter: ObservableEmitter<List<Int>>

    // Stays false until onMeshStatusChanged sees every device listed. While it is false, each
    // delete button only offers to ping all devices.
    private var isPingAll = false

    override fun initPresenter(): DesignParamsSettingPresenter {
        return DesignParamsSettingPresenter()
    }

    // Cached id lists filled through the set...List methods. When the matching list is non-empty,
    // a delete button skips the presenter fetch and goes straight to the confirm dialog.
    private val nowGroups: MutableList<Int> = ArrayList()

    private val allGroups: MutableList<Int> = ArrayList()

    private val nowScenes: MutableList<Int> = ArrayList()

    private val allScenes: MutableList<Int> = ArrayList()

    // Scene ids gathered from onSceneRegStatus across reports, held until finishFindSceneId emits
    // and clears them.
    private val haveSceneIds: MutableList<Int> = ArrayList()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        ClickUtils.applySingleDebouncing(tvBack, View.OnClickListener { onClickToolbarCallBack(it) })
        tvTitle.text = "参数设定"
        tvMenu.text = "保存"

        mPresenter.getParamsFromDesign()
        sbSentTime.setOnSeekBarChangeListener(seekBarListener)
        sbSentNum.setOnSeekBarChangeListener(seekBarListener)
        sbDeviceTransitionTime.setOnSeekBarChangeListener(seekBarListener)
        sbGroupTransitionTime.setOnSeekBarChangeListener(seekBarListener)
        sbSceneTransitionTime.setOnSeekBarChangeListener(seekBarListener)
        sbRepeatTime.setOnSeekBarChangeListener(seekBarListener)
        sbOffTime.setOnSeekBarChangeListener(seekBarListener)
        cbRepeatTime.setOnCheckedChangeListener(checkBoxListener)

        ClickUtils.applySingleDebouncing(tvMenu, View.OnClickListener { onSaveData() })
        ClickUtils.applySingleDebouncing(arrayOf(btnDelAllGroup, btnDelAllScene, btnDelSingGroup, btnDelSingScene), View.OnClickListener { v ->
            if (!isPingAll) {
                HintDialog(this).setMessage("执行当前功能，需要先更新本地数据。")
                        .setLeftBtnText("退出").setRightBtnText("更新")
                        .setSureCallback { MeshService.getInstance().pingAll();showProgress("") }
                        .show();
                return@OnClickListener
            }
            var msg = ""
            //1=>单清所有群组,2=>单清当前场景，3=>集清所有场景
            var type = 0
            // Each button maps to a type code, and code 0 is the current program's groups. A
            // non-empty cached list opens the confirm dialog at once; an empty one falls through
            // to the presenter.
            when (v.id) {
                R.id.btnDelAllGroup -> {
                    msg = "是否删除全部的组数据?"
                    type = 1
                    if (getAllGroupList().isNotEmpty()) {
                        showDelGroupAndSceneDialog(msg, type, getAllGroupList())
                        return@OnClickListener
                    }
                }
                R.id.btnDelAllScene -> {
                    msg = "是否删除全部的场景数据?"
                    type = 3
                    if (getAllSceneList().isNotEmpty()) {
                        showDelGroupAndSceneDialog(msg, type, getAllSceneList())
                        return@OnClickListener
                    }
                }
                R.id.btnDelSingGroup -> {
                    msg = "是否删除当前程序的组数据?"
                    type = 0
                    if (getNowGroupList().isNotEmpty()) {
                        showDelGroupAndSceneDialog(msg, type, getNowGroupList())
                        return@OnClickListener
                    }
                }
                R.id.btnDelSingScene -> {
                    msg = "是否删除当前程序的场景数据?"
                    type = 2
                    if (getNowSceneList().isNotEmpty()) {
                        showDelGroupAndSceneDialog(msg, type, getNowSceneList())
                        return@OnClickListener
                    }
                }
                else -> {

                }
            }
            // Reached when the matching cached list is empty, or for an unmatched id with msg
            // empty and type 0, so the presenter receives the same message and type.
            mPresenter.getGroupAndScene(msg, type)
        })


    }

    // One listener serves all seven bars. Each bar's progress is scaled into its text field, and
    // onSaveData reads the fields, not the bars.
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            seekBar?.let {
                when (it) {
                    sbSentTime -> {
                        // 200 ms per step, e.g. progress 3 shows 600.
                        tvSentTime.text = Editable.Factory.getInstance().newEditable((progress * 200).toString())
                    }
                    sbSentNum -> {
                        // 5 per step, e.g. progress 4 shows 20.
                        tvSentNum.text = Editable.Factory.getInstance().newEditable((progress * 5).toString())
                    }
                    sbDeviceTransitionTime -> {
                        tvDeviceTransitionTime.text = Editable.Factory.getInstance().newEditable(getValueFromProgress(progress))
                    }
                    sbGroupTransitionTime -> {
                        tvGroupTransitionTime.text = Editable.Factory.getInstance().newEditable(getValueFromProgress(progress))
                    }
                    sbSceneTransitionTime -> {
                        tvSceneTransitionTime.text = Editable.Factory.getInstance().newEditable(getValueFromProgress(progress))
                    }
                    sbRepeatTime -> {
                        // While the no-repeat box is checked the field keeps 0, so dragging the
                        // bar does not overwrite it.
                        if (!cbRepeatTime.isChecked) {
                            tvRepeatTime.text = Editable.Factory.getInstance().newEditable(getValueFromProgress(progress))
                        }
                    }
                    sbOffTime -> {
                        // Uses the same 500 ms step as the transition bars.
                        edtOffTime.text = Editable.Factory.getInstance().newEditable(getValueFromProgress(progress))
                    }
                }

            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }

    }

    // Checking writes 0 into the repeat field. Unchecking restores the bar's value, e.g. progress
    // 2 gives 1000.
    private val checkBoxListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                tvRepeatTime.text = Editable.Factory.getInstance().newEditable(0.toString())
            } else {
                tvRepeatTime.text = Editable.Factory.getInstance().newEditable(getValueFromProgress(sbRepeatTime.progress))
            }
        }
    }

    // Builds the bean only from the text fields, so values typed directly are saved as typed and
    // not snapped to bar steps.
    private fun onSaveData() {
        val bean = DesignParamsBean()
        var num = getEditTextNum(tvSentTime)
        // If the field is empty, non-numeric or zero, the DesignManager default is used. The
        // transition and off times have no fallback and save 0.
        bean.sentTimeStep = if (num == 0) DesignManager.timeStep else num
        num = getEditTextNum(tvSentNum)
        bean.sentNum = if (num == 0) DesignManager.timeStepNum else num
        num = getEditTextNum(tvDeviceTransitionTime)
        bean.deviceTransitionTime = num
        num = getEditTextNum(tvGroupTransitionTime)
        bean.groupTransitionTime = num
        num = getEditTextNum(tvSceneTransitionTime)
        bean.sceneTransitionTime = num
        if (cbRepeatTime.isChecked) {
            // -1 marks no repeat, which matches the check in setDesignParamsBean; the 0 shown in
            // the field is ignored.
            bean.repeatTime = -1
        } else {
            num = getEditTextNum(tvRepeatTime)
            bean.repeatTime = num
        }
        num = getEditTextNum(edtOffTime)
        bean.offAllTime = num
        Log.d(TAG, "指令间隔时间:" + bean.sentTimeStep + "ms")
        Log.d(TAG, "间隔时间的个数:" + bean.sentNum + "个")
        Log.d(TAG, "设备的渐变时间:" + bean.deviceTransitionTime + "ms")
        Log.d(TAG, "群组的渐变时间:" + bean.groupTransitionTime + "ms")
        Log.d(TAG, "场景的渐变时间:" + bean.sceneTransitionTime + "ms")
        Log.d(TAG, "指令间隔时间:" + bean.repeatTime + "ms  [-1表示不重复]")

        mPresenter.onSaveParams(bean)
    }

    // Each seek bar step is 500 ms
    private fun getValueFromProgress(progress: Int): String {
        // e.g. progress 3 gives "1500".
        return (progress * 500).toString() + ""
    }

    private fun getEditTextNum(edt: EditText): Int {
        // toIntOrNull returns null for empty, non-numeric or out-of-range text such as "abc" or
        // "3000000000", and all of these read as 0.
        return edt.text?.toString()?.toIntOrNull() ?: 0
    }

    override fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>?) {
        super.onSceneRegStatus(srcType, addr, unitIndex, status, sceneList)
        if (sceneList != null) {
            // Nulls are dropped, then ids already collected are removed so only new ones are
            // appended. For example, with [1,2] held, an incoming [2,3] adds 3.
            var temp = sceneList.filterNotNull().toMutableList()
            // The presenter timer is opened on every non-null report, before the merge.
            mPresenter.openTimer()
            temp.removeAll(haveSceneIds)
            haveSceneIds.addAll(temp)
        }
    }

    override fun onMeshStatusChanged(status: Int, addr: String?) {
        // Only status 8 is handled. The ping counts as complete when the listed device count
        // equals the device total and that total is not 1, e.g. 5 of 5 passes but 1 of 1 does not.
        if (status == 8) {
            val netSize = MeshService.getInstance().API_get_list().size
            val allSize = MeshService.getInstance().API_get_dev_num()
            if (netSize == allSize && allSize != 1) {
                isPingAll = true
                // The shared-preference refresh and the success message are posted to the UI
                // thread.
                this@DesignParamsSettingAtv.runOnUiThread {
                    MeshUtil.getInstance().refreshGroupSharedPreferences(MeshUtil.getInstance().meshIdHex)
                    showSuccess("本地数据更新完成.")
                }
            }
        }
    }

    override fun getDesignId(): String {
        // Empty string when the launching intent carries no designId.
        return intent.getStringExtra("designId") ?: ("")
    }


    override fun setDesignParamsBean(params: DesignParamsBean) {
        // Bars are set by integer division, so 650 ms gives progress 3. The text fields are
        // written afterwards so they keep the exact stored values, not the snapped 600 the bar
        // listener may write.
        sbSentTime.progress = params.sentTimeStep / 200
        sbSentNum.progress = params.sentNum / 5
        sbDeviceTransitionTime.progress = params.deviceTransitionTime / 500
        sbGroupTransitionTime.progress = params.groupTransitionTime / 500
        sbSceneTransitionTime.progress = params.sceneTransitionTime / 500
        // -1 checks the no-repeat box, whose listener shows 0. Otherwise the box is cleared before
        // the bar and field are set, so the field ends with the stored value.
        if (params.repeatTime == -1) {
            cbRepeatTime.isChecked = true
        } else {
            cbRepeatTime.isChecked = false
            sbRepeatTime.progress = params.repeatTime / 500
            tvRepeatTime.text = Editable.Factory.getInstance().newEditable(params.repeatTime.toString())
        }
        tvSentTime.text = Editable.Factory.getInstance().newEditable(params.sentTimeStep.toString())
        tvSentNum.text = Editable.Factory.getInstance().newEditable(params.sentNum.toString())
        tvDeviceTransitionTime.text = Editable.Factory.getInstance().newEditable(params.deviceTransitionTime.toString())
        tvGroupTransitionTime.text = Editable.Factory.getInstance().newEditable(params.groupTransitionTime.toString())
        tvSceneTransitionTime.text = Editable.Factory.getInstance().newEditable(params.sceneTransitionTime.toString())
        edtOffTime.text = Editable.Factory.getInstance().newEditable(params.offAllTime.toString())
    }

    // The activity finishes only when the user taps the dialog button.
    override fun onSaveParamsBeanSuccess() {
        HintDialog(this).setMessage("参数保存成功").setRightBtnText("知道了")
                .setSureCallback { ActivityUtils.finishActivity(this@DesignParamsSettingAtv, true) }
                .show()
    }

    // Getters return the live lists. Setters replace contents in place, so the field references
    // never change and later edits to the caller's list are not seen.
    override fun getNowGroupList(): MutableList<Int> {
        return nowGroups
    }

    override fun setNowGroupList(list: MutableList<Int>) {
        nowGroups.clear()
        nowGroups.addAll(list)
    }

    override fun getAllGroupList(): MutableList<Int> {
        return allGroups
    }

    override fun setAllGroupList(list: MutableList<Int>) {
        allGroups.clear()
        allGroups.addAll(list)
    }

    override fun getNowSceneList(): MutableList<Int> {
        return nowScenes
    }

    override fun setNowSceneList(list: MutableList<Int>) {
        nowScenes.clear()
        nowScenes.addAll(list)
    }

    override fun getAllSceneList(): MutableList<Int> {
        return allScenes
    }

    override fun setAllSceneList(list: MutableList<Int>) {
        allScenes.clear()
        allScenes.addAll(list)
    }

    override fun showDelGroupAndSceneDialog(msg: String, type: Int, ids: MutableList<Int>) {
        // The ids are appended as JSON on a second line, e.g. [1,2]. Only the "是" button calls
        // clearGroupOrScene, with the same type and ids.
        HintDialog(this).setMessage("$msg\n${GsonUtils.toJson(ids)}")
                .setLeftBtnText("否").setRightBtnText("是")
                .setSureCallback { mPresenter.clearGroupOrScene(type, ids) }
                .show()
    }

    // Replaces any earlier emitter, so only the latest one receives the next finishFindSceneId
    // result.
    override fun setFindSceneEmitter(emitter: ObservableEmitter<List<Int>>) {
        this.findSceneEmitter = emitter

    }

    override fun finishFindSceneId() {
        // Emits a copy of haveSceneIds and clears it for the next lookup, then completes the stream.
        findSceneEmitter.onNext(ArrayList(haveSceneIds))
        haveSceneIds.clear()
        findSceneEmitter.onComplete()
    }

    override fun setLayoutId(): Int {
        return com.calbenor.ble.mgsmart.R.layout.atv_design_params_setting
    }
}
