/*
 * Screen for editing a combined design. It reads a DesignBean from the intent, shows its child
 * designs in a drag-sortable list, and lets each child's interval and repeat count be edited or
 * the child be deleted. Create, start, stop and save are passed to the presenter. The presenter
 * reads and writes the screen's state through the IMergeDesign getters and setters: the design, a
 * flat sent list and a map of sent lists per child. After each reorder, edit or delete, the
 * adapter's data and mergeDesign.mergeChildDesign are set to match again.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import android.os.Bundle

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IMergeDesign
import com.calbenor.ble.mgsmart.mvp.presenter.atv.MergeDesignPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.MergeDesignAdapter
import com.calbenor.ble.mgsmart.ui.dialog.EditTextNumDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.atv_merge_design.*

/**
 * 组合效果界面
 */
class MergeDesignAtv :
    BaseBleActivity<IMergeDesign, MergeDesignPresenter>(),
    IMergeDesign {
    // Assigned in initLayoutAfter from the intent extra and replaced by setMergeDesign, so it must
    // not be read before initLayoutAfter runs.
    private lateinit var mergeDesign: DesignBean
    val designAdapter = MergeDesignAdapter()
    // setSentList refills this list rather than replacing it, so a reference obtained from
    // getSentList sees later updates.
    private val sentList: MutableList<DesignSentBean> = ArrayList()
    // A LinkedHashMap, so the keys come back in the order they were put; a null map from
    // setChildSentMap leaves it empty.
    private val itemSentMap: MutableMap<String, List<DesignSentBean>> = LinkedHashMap()

    override fun initPresenter(): MergeDesignPresenter {
        return MergeDesignPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_merge_design
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(tvBack, this::onClickToolbarCallBack)
        tvTitle.text = "组合效果"
        tvMenu.text = "保存"
        // Throws if the extra is missing or is not a DesignBean.
        mergeDesign = intent.getSerializableExtra("mergeDesign") as DesignBean
        cbRepeat.isChecked = mergeDesign.isRepeat
        mPresenter.getMergeSentInfo()
        initRecycler()

        ClickUtils.applySingleDebouncing(btnCreate) {
            mPresenter.createSentList()
        }
        ClickUtils.applySingleDebouncing(btnStop) {
            mPresenter.stopSent(true)
        }
        ClickUtils.applySingleDebouncing(btnStart) {
            // The repeat flag read here is kept current by the cbRepeat listener below.
            mPresenter.checkSent(mergeDesign.isRepeat)
        }
        ClickUtils.applySingleDebouncing(tvMenu) {
            mPresenter.onSaveData()
        }
        cbRepeat.setOnCheckedChangeListener { buttonView, isChecked ->
            mergeDesign.isRepeat = isChecked
        }
    }

    private fun initRecycler() {
        mRecycler.adapter = designAdapter
        designAdapter.setList(getListDesign())
        designAdapter.addChildClickViewIds(
            com.calbenor.ble.mghome.R.id.tvTime,
            R.id.tvNum,
            com.calbenor.ble.mghome.R.id.btnDel
        )
        // Long-press dragging reorders the adapter's data. onTouchComplete then copies that order
        // back into mergeChildDesign, so a save or send uses the order on screen.
        ItemTouchHelper(object : ItemDragTouchCallback<DesignBean, BaseViewHolder>(designAdapter) {
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun onTouchComplete(item: DesignBean, replaceItem: DesignBean) {
                mergeDesign.mergeChildDesign.clear()
                mergeDesign.mergeChildDesign.addAll(designAdapter.data)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // The base behaviour runs first. The vibration then fires on every selection
                // change, including when a drag starts and ends.
                super.onSelectedChanged(viewHolder, actionState)
                AppCommUtil.vibrate(100)
            }
        }).attachToRecyclerView(mRecycler)
        designAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                com.calbenor.ble.mghome.R.id.tvTime -> {
                    val editTextNumDialog =
                        EditTextNumDialog(this).showDialog().setTitleInfo("间隔时间(最小200ms，单位ms)")
                    // The position is captured at click time. The dialog callback writes the new
                    // value at that index in both the design's child list and the adapter's data,
                    // then redraws only that row.
                    editTextNumDialog.setOldNum(mergeDesign.mergeChildDesign[position].delayTime)
                        .addClickBackValue {
                            mergeDesign.mergeChildDesign[position].delayTime = it
                            designAdapter.data[position].delayTime = it
                            designAdapter.notifyItemChanged(position)
                        }
                }

                R.id.tvNum -> {
                    val editTextNumDialog =
                        EditTextNumDialog(this).showDialog().setTitleInfo("请输入重复的次数")
                    editTextNumDialog.setOldNum(mergeDesign.mergeChildDesign[position].repeatNum)
                        .addClickBackValue {
                            mergeDesign.mergeChildDesign[position].repeatNum = it
                            designAdapter.data[position].repeatNum = it
                            designAdapter.notifyItemChanged(position)
                        }
                }

                com.calbenor.ble.mghome.R.id.btnDel -> {
                    HintDialog(this).setMessage("是否要删除当前子效果?")
                        .setLeftBtnText("否")
                        .setRightBtnText("是")
                        .setSureCallback {
                            // The row is removed from the adapter's data first. The child list is
                            // then rebuilt from that data so both hold the same items, and
                            // notifyItemRemoved animates the removed row.
                            designAdapter.data.removeAt(position)
                            mergeDesign.mergeChildDesign.clear()
                            mergeDesign.mergeChildDesign.addAll(designAdapter.data)
                            designAdapter.notifyItemRemoved(position)
                        }.show()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Sending is stopped when the screen is destroyed, passing false where the Stop button
        // passes true.
        mPresenter.stopSent(false)
    }

    override fun getMergeDesign(): DesignBean {
        return mergeDesign
    }

    override fun setMergeDesign(bean: DesignBean) {
        this.mergeDesign = bean
    }

    override fun getListDesign(): MutableList<DesignBean> {
        return mergeDesign.mergeChildDesign
    }

    override fun getSentList(): MutableList<DesignSentBean> {
        return sentList
    }

    override fun setSentList(list: MutableList<DesignSentBean>) {
        // Clearing and then adding keeps the same list instance, as getSentList hands it out.
        this.sentList.clear()
        this.sentList.addAll(list)
    }

    override fun getChildSentMap(): MutableMap<String, List<DesignSentBean>> {
        return itemSentMap
    }

    override fun setChildSentMap(map: Map<String, List<DesignSentBean>>?) {
        this.itemSentMap.clear()
        this.itemSentMap.putAll(map.orEmpty())
    }

    override fun getOpenOff(): Boolean {
        // Reads the checkbox state at the moment of the call; the value is not cached.
        return checkOff.isChecked
    }
}
