/*
 * Builds and reorders the editable list of static scene entries from a tree of controllable
 * groups, devices and loops, and pushes each result to the view through onListResult. initData
 * must run first: it links every saved entry to its live control, drops top-level entries whose
 * control is gone, adds entries for new top-level controls and renumbers sortIndex. dragToSort
 * then swaps positions within that numbering, while the time methods edit entries in place without
 * refreshing the view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEditStaticScene

class EditStaticScenePresenter : BasePresenter<IEditStaticScene>() {

    /**
     * Used only by resetAbsTime, which hands the whole list to it.
     */
    private val sceneModel: SceneModel = SceneModel()



    fun initData(controlList: List<IControl>, staticList: ArrayList<StaticSceneBean>) {
        // Lookups use the flattened tree, so a child entry can bind to a nested loop or device,
        // not only to a top-level control.
        val onLevelActList = splitControlToSign(controlList)

        staticList.forEach {
            initControl(onLevelActList, it)
            it.childs?.forEach { staticChild ->
                initControl(onLevelActList, staticChild)
            }
        }

        // Only top-level entries are dropped here; a child whose control was not found stays in
        // its parent's childs.
        staticList.removeAll { it.control == null }

        // Only top-level controls get new entries, matched by key, each inserted at the front
        // before sorting.
        controlList.forEach {
            val find = staticList.firstOrNull { staticBean -> staticBean.control?.key == it.key }
            if (find == null) {
                staticList.add(0, StaticSceneBean(it,0))
            }
        }

        if (staticList.size > 1)
            staticList.sortBy { it.sortIndex }

        // After sorting, indices are rewritten as 0..n-1, so gaps or duplicates left by removals
        // and inserts disappear, e.g. sortIndex values 3, 3, 7 become 0, 1, 2.
        staticList.forEachIndexed { index, staticBean ->
            staticBean.sortIndex = index

            if (staticBean.childs != null) {
                if (staticBean.childs?.size!! > 1)
                    staticBean.childs?.sortBy { it.sortIndex }
                staticBean.childs?.forEachIndexed { staticIndex, staticChildBean ->
                    staticChildBean.sortIndex = staticIndex
                }

                // The children are copied into a fresh BaseNode list before being set as this
                // entry's nodes.
                val list = ArrayList<BaseNode>()
                list.addAll(staticBean.childs ?: emptyList())
                staticBean.setNodes(list)
            }
        }

        mView.onListResult(staticList)
    }

    private fun initControl(controlList: List<IControl>, staticBean: StaticSceneBean) {
        // An entry with no ctlType is left as is, and an unrecognised type leaves its existing
        // control unchanged.
        when (staticBean.ctlType ?: return) {
            "group" -> {
                staticBean.control = controlList.firstOrNull { it is GroupBean && it.id == staticBean.ctlId }
            }
            "loop" -> {
                staticBean.control = controlList.firstOrNull { it is LoopBean && it.unitId == staticBean.ctlId }
            }
            "device" -> {
                staticBean.control = controlList.firstOrNull { it is MGDeviceBean && it.id == staticBean.ctlId }
            }
        }
    }

    private fun splitControlToSign(controlList: List<IControl>): List<IControl> {
        val onLevelActList = ArrayList<IControl>()
        loopTree(controlList, onLevelActList)
        return onLevelActList
    }

    /**
     * Depth-first, parent before its children; loops are leaves, groups expand into their devices,
     * and a device expands into its loops only when it has more than one, so a single-loop device
     * appears only as the device.
     */
    private fun loopTree(srcList: List<IControl>, targetList: MutableList<IControl>) {

        srcList.forEach {
            targetList.add(it)
            if (it is LoopBean) {
                return@forEach
            } else if (it is MGDeviceBean) {
                if (it.loopList.size > 1)
                    loopTree(it.loopList, targetList)
            } else if (it is GroupBean) {
                loopTree(it.getDeviceList(), targetList)
            }
        }
    }


    /**
     * Swaps the sortIndex of the two items and re-sorts whichever list holds fromItem; replaceItem
     * is not looked up, so the swap only reorders within fromItem's list.
     */
    fun dragToSort(staticList: ArrayList<StaticSceneBean>, fromItem: StaticSceneBean, replaceItem: StaticSceneBean) {

        val sortIndex = replaceItem.sortIndex
        replaceItem.sortIndex = fromItem.sortIndex
        fromItem.sortIndex = sortIndex

        // Level 0 entries live directly in staticList, so sorting that list is enough.
        if (fromItem.level == 0) {
            if (staticList.size > 1)
                staticList.sortBy { it.sortIndex }
            mView.onListResult(staticList)
            return
        }

        // The parent is the top-level entry whose childs contains fromItem; when none does, the
        // view is refreshed unchanged.
        val parentFromItem = staticList.firstOrNull { staticBean ->
            staticBean.childs?.any {
                it == fromItem
            } ?: false
        } ?: let {
            mView.onListResult(staticList)
            return
        }

        // With one child or none there is nothing to reorder, so the nodes are left as they were.
        if (parentFromItem.childs?.size ?: 0 > 1) {
            parentFromItem.childs?.sortBy { it.sortIndex }
            val list = ArrayList<BaseNode>()
            list.addAll(parentFromItem.childs ?: emptyList())
            parentFromItem.setNodes(list)
        }

        mView.onListResult(staticList)
    }

    fun resetAbsTime(staticList: ArrayList<StaticSceneBean>) {
        sceneModel.resetSceneStaticTime(staticList)
    }

    /**
     * Applies to every entry and child, whether activated or not.
     */
    fun updateTransitionTime(staticList: ArrayList<StaticSceneBean>, time:Int) {
        staticList.forEach {staticBean ->
            staticBean.transition = time
            staticBean.childs?.forEach { staticBeanChild ->
                staticBeanChild.transition = time
            }
        }
    }

    /**
     * Unlike the transition time, only activated entries and children take the new delay; the rest
     * keep their current value.
     */
    fun updateDelayTime(staticList: ArrayList<StaticSceneBean>, time:Int) {
        staticList.forEach {staticBean ->
            if (staticBean.isActivate) {
                staticBean.relativeDelayTime = time
            }

            staticBean.childs?.forEach { staticBeanChild ->
                if (staticBeanChild.isActivate) {
                    staticBeanChild.relativeDelayTime = time
                }
            }
        }
    }
}
