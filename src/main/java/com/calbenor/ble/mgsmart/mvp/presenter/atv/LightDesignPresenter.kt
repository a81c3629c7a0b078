/*
 * Reads, saves and deletes light designs stored on the server under the "design_list" key for the
 * current mesh and user. Each public method first calls checkConnect and stops when no mesh id is
 * set. The list itself lives in the view as listData: saving serializes that whole list to JSON.
 * Deleting removes the item from the list first, clears the design's sent mesh data, and then
 * saves the shorter list.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.model.bc.DesignModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILightDesign
import com.calbenor.ble.mgsmart.mvp.iv.atv.listData
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignManager
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class LightDesignPresenter : BasePresenter<ILightDesign>() {

    private val designModel = DesignModel()


    /**
     * An empty mesh id means no network is joined. The method shows an error and returns false so
     * the caller stops before any request.
     */
    private fun checkConnect(): Boolean {
        return if (MeshUtil.getInstance().meshId.isEmpty()) {
            mView.showErr("请先连接网络")
            false
        } else {
            true
        }
    }


    fun getListData() {
        if (!checkConnect()) return
        // The mesh id is converted with toInt, so a non-numeric id throws NumberFormatException.
        // When there is no user info, the literal "userId" is sent as the key.
        designModel.onGetData(MeshUtil.getInstance().meshId.toInt()
            , "design_list"
            , AccountUtils.getInstance().getUserInfo()?.id?.toString() ?: "userId"
            , mView.mContext()
            , object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    result.data?.let {
                        // The data is cast unchecked to a list of DesignBean, and a null data
                        // field leaves the view untouched.
                        val list = it as MutableList<DesignBean>
                        mView.setListData(list)
                    }
                }
            })
    }

    /**
     * 存储数据
     */
    fun onSaveDesignList(add: Boolean, designId: String, isMerge: Boolean) {
        if (!checkConnect()) return

        // The map has a single key, so each save overwrites the whole stored list with the view's
        // current list.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["design_list"] = GsonUtils.toJson(mView.listData)
        designModel.onSaveData(false, MeshUtil.getInstance().meshId.toInt()
            , AccountUtils.getInstance().getUserInfo()?.id?.toString() ?: "userId"
            , hashMap
            , mView.mContext()
            , object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    // Only when add is true does a successful save open the merge or params screen
                    // for designId. Deletion passes false, so no screen opens.
                    if (add) {
                        if (isMerge) {
                            mView.openMergeAtv(designId)
                        } else {
                            mView.openParamsAtv(designId)
                        }
                    }
                }
            })
    }

    /**
     * 删除灯效
     */
    fun onDeleteDesign(position: Int) {
        if (!checkConnect()) return
        // The item is removed before any request. An out-of-range position throws
        // IndexOutOfBoundsException here and no request is made.
        val design = mView.listData.removeAt(position)

        // Fetches the sentOrderInfoToMesh records for this design's id, which describe what was
        // sent to the mesh for it.
        designModel.onGetData(MeshUtil.getInstance().meshId.toInt()
            , "sentOrderInfoToMesh"
            , design.id
            , mView.mContext()
            , object : MyRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在清除数据...")
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    // Nothing was cleared, so the design goes back into the list it was taken from.
                    mView.listData.add(position, design)
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // On success with null data, nothing is cleared or saved, yet the item stays
                    // removed from listData.
                    result.data?.let {
                        val sentBeans = it as MutableList<DesignSentBean>
                        // Each sent record's group and scene are deleted through DesignManager
                        // before the list is saved.
                        for (sentBean in sentBeans) {
                            DesignManager.deleteGroupAndScene(sentBean)
                        }
                        mView.showSuccess("${design.name} 灯效删除成功")
                        mView.freshRecycler()
                        // Persists the list without the deleted design; add=false keeps any screen
                        // from opening.
                        onSaveDesignList(false, "", false)
                    }

                }
            })
    }
}
