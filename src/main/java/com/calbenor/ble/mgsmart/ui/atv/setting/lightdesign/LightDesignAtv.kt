/*
 * Shows the list of light designs and lets the user add a design, or merge several selected
 * designs into one, then opens the parameter, detail or merge screen for a tapped row. The
 * presenter fills the list through setListData each time the activity starts. The activity keeps
 * one listData that both the adapter and the presenter (through getListData) work on. A long press
 * on the menu toggles the adapter's editMode, and that mode decides what a normal tap on the menu
 * does. Both add paths insert the new entry at index 0 and then pass that entry's id to the
 * presenter to save.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignDataBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILightDesign
import com.calbenor.ble.mgsmart.mvp.presenter.atv.LightDesignPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.LightDesignAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.AddDesignDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class LightDesignAtv: BaseBleActivity<ILightDesign,LightDesignPresenter> (), ILightDesign {

    /**
     * The adapter holds editMode, the selected positions and the per-row counts in numList, and
     * this activity reads and changes them directly.
     */
    private val listAdapter = LightDesignAdapter()
    /**
     * The presenter reaches this list through getListData, so its contents are replaced in place
     * and the reference is never reassigned.
     */
    private val listData = mutableListOf<DesignBean>()

    override fun initPresenter(): LightDesignPresenter {
        return LightDesignPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_light_design
    }

    override fun initLayoutAfter(bundle: Bundle?) {

        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), ::onClickToolbarCallBack)
        findViewById<GradientTextView>(R.id.tvTitle).text = "灯效列表"

        val tvMenu = findViewById<TextView>(R.id.tvMenu)
        tvMenu.text = "添加"

        // Outside edit mode this tap creates a plain design; in edit mode it merges the selected
        // rows.
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tvMenu)) {

            if (listAdapter.editMode) {
                // 编辑模式，那么就是想要组合了
                if (listAdapter.getSelPosition().size<2){
                    showToast("请选择2个及以上")
                }else {
                    val intList = listAdapter.getSelPosition()
                    val list = mutableListOf<DesignBean>()
                    //拷贝
                    intList.forEach { position ->
                        // Each selected design is added as many times as its counter shows. For
                        // example, positions {0, 2} with counts 2 and 1 give [d0, d0, d2]. Each
                        // entry is a separate copy of the design held in listData.
                        val num = listAdapter.getNumInPosition(position)
                        repeat(num){
                            // Each entry is a serialized deep copy, so later changes to a merged
                            // child do not change the source design in listData.
                            list.add(copyDesign(listData[position]))
                        }
                    }

                    AddDesignDialog(this).showDialog().addCreateBack {
                        // Edit mode ends and the label resets only after the dialog reports a
                        // name, so cancelling the dialog keeps the selection.
                        listAdapter.editMode = false
                        findViewById<TextView>(R.id.tvMenu).text = "添加"
                        val designBean = DesignBean(it, DesignDataBean.getNewDesignId())
                        designBean.isMerge = true
                        designBean.mergeChildDesign = list
                        listData.add(0, designBean)
                        listAdapter.setList(listData)
                        // Merged and plain saves differ only in the last argument, true here and
                        // false in the plain add below.
                        mPresenter.onSaveDesignList(true,listData[0].id,true)
                    }
                }

            }else{
                // 普通添加
                AddDesignDialog(this).showDialog().addCreateBack {
                    listData.add(0,DesignBean(it, DesignDataBean.getNewDesignId()))
                    listAdapter.setList(listData)
                    mPresenter.onSaveDesignList(true,listData[0].id,false)
                }
            }
        }

        findViewById<TextView>(R.id.tvMenu).setOnLongClickListener {

            // Returning true below consumes the long press, so it does not also fire the tap
            // handler above.
            listAdapter.editMode = !listAdapter.editMode
            // 切换Item显示效果
            if (listAdapter.editMode){
                // 编辑模式
                findViewById<TextView>(R.id.tvMenu).text = "组合"
            }else{
                // 正常模式
                findViewById<TextView>(R.id.tvMenu).text = "添加"
            }

            return@setOnLongClickListener true
        }



        listAdapter.addChildClickViewIds(R.id.btnSetting,com.calbenor.ble.mghome.R.id.btnDel,R.id.tnName,R.id.tvDown,R.id.tvUp)
        listAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                com.calbenor.ble.mghome.R.id.btnDel -> {
                    HintDialog(this).setMessage("是否要删除当前灯光效果程序?")
                        .setLeftBtnText("否").setRightBtnText("是").setSureCallback {
                            // The presenter receives only the row position, so that position must
                            // still match listData when the user confirms.
                            mPresenter.onDeleteDesign(position)
                        }.show()
                }

                R.id.btnSetting -> {// 编辑参数
                    openParamsAtv(listData[position].id)
                }
                R.id.tnName -> {// 列表详情
                    // Opening details is blocked in edit mode, where a tap on the name is reserved
                    // for selection.
                    if (listAdapter.editMode) {
                        showToast("退出编辑模式后进入设置详情")
                    }
                    else {
                        if (listData[position].isMerge){
                            openMergeAtv(listData[position].id)
                        }else {
                            // 打开灯效列表
                            val intent = Intent(this, ProcedureSettingAtv::class.java)
                            intent.putExtra("designId", listData[position].id)
                            intent.putExtra("designName",listData[position].name)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }
                R.id.tvDown ->{
                    // Counts never drop below 1. For example, 3 becomes 2, and 1 stays 1.
                    if (listAdapter.numList[position].toInt()-1<1){
                        listAdapter.numList[position] = 1
                    }else{
                        listAdapter.numList[position]--
                    }
                    listAdapter.notifyItemChanged(position)
                }
                R.id.tvUp ->{
                    // There is no upper limit here. The count sets how many copies of the design
                    // go into a merge.
                    listAdapter.numList[position]++
                    listAdapter.notifyItemChanged(position)
                }
            }
        }


        listAdapter.setOnItemLongClickListener { _, _, position ->
            HintDialog(this).setMessage("是否加入虚拟编辑?").setLeftBtnText("否").setRightBtnText("是").setSureCallback {
                // The design id passes to ProcedureSettingAtv.onSaveTeShu only after the user
                // confirms the dialog.
                ProcedureSettingAtv.onSaveTeShu(listData[position].id)
            }.show()
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // The list reloads every time the activity becomes visible, so changes made in the
        // settings or merge screens appear on return.
        mPresenter.getListData()
    }

    private fun initRecycler() {
        // This runs on every setListData call, so the same adapter is attached to the RecyclerView
        // again each time.
        findViewById<RecyclerView>(R.id.mRecycler).adapter = listAdapter
    }

    override fun setListData(list: MutableList<DesignBean>) {
        initRecycler()
        // Clearing and refilling the list keeps the same list instance that the presenter and
        // adapter share.
        listData.clear()
        listData.addAll(list)
        listAdapter.setList(listData)
    }

    override fun getListData(): MutableList<DesignBean> {
        return listData
    }

    override fun freshRecycler() {
        listAdapter.setList(listData)
    }

    override fun openParamsAtv(designId: String) {
        val intent = Intent(this, DesignParamsSettingAtv::class.java)
        intent.putExtra("designId", designId)
        ActivityUtils.startActivity(intent)
    }

    override fun openMergeAtv(designId: String) {
        // The design is looked up by id, not by position. If no design matches, nothing opens.
        val mergeDesign = listData.find { it.id == designId }
        mergeDesign?.let {
            val intent = Intent(this, MergeDesignAtv::class.java)
            intent.putExtra("mergeDesign", it)
            ActivityUtils.startActivity(intent)
        }
    }

    private fun copyDesign(bean: DesignBean): DesignBean {
        // The copy is a round trip through Java serialization. It needs DesignBean and everything
        // it holds to be Serializable, or writeObject throws.
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(bean) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as DesignBean }
    }


}
