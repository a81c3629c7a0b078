/*
 * Lists the mesh handovers for the current user and sends the user's accept or reject decision on
 * one of them. getAuditMeshList adds the current user id as handOverUserId and passes the
 * "meshHandoverList" entry to the view. It calls onFinishLoading on both the complete path and the
 * error path. auditHandOverMesh takes the clicked item from the view and sends its id and status.
 * On a 200 reply it calls the view's getAuditList and shows a success toast.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAuditMesh
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AuditMeshAtv
import com.calbenor.ble.mgsmart.utils.AccountUtils

class AuditMeshPresenter : BasePresenter<IAuditMesh>() {

    private val sysModel = SystemMenuModel()

    fun getAuditMeshList() {
        val baseParams = baseParams
        // Puts the key into the map that the baseParams property returns, and that map is then
        // sent.
        baseParams["handOverUserId"] = AccountUtils.getInstance().getUserId()
        sysModel.getAuditMesh(
            baseParams, mView.mContext(),
            object : MyRequestBack<Map<String, List<AuditMeshInfoBean>>>() {
                override fun requestSuccess(result: ResultBean<Map<String, List<AuditMeshInfoBean>>>) {
                    if (result.code == 200) {
                        // A missing list becomes an empty one. A non-200 code delivers no data,
                        // though onFinishLoading still runs from requestComplete.
                        mView.onLoadData(result.data?.get("meshHandoverList") ?: arrayListOf())
                    }
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.onFinishLoading()
                }

                // onFinishLoading is called here as well as in requestComplete, so the loading
                // state also ends when the request fails.
                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.onFinishLoading()
                }

            }
        )
    }

    /**
     * 审核系统结果
     */
    fun auditHandOverMesh(status: Int, saveUserPms : Boolean) {
        // When the view has no clicked item, the ?: branch at the end shows the failure toast and
        // sends nothing.
        val clickAuditMeshInfoBean = mView.getClickAuditMeshInfoBean()
        clickAuditMeshInfoBean?.let {
            val baseParams = baseParams
            baseParams["id"] = clickAuditMeshInfoBean.id
            baseParams["status"] = status
            // reserveRoleUser is sent only for STATUS_ACCEPT; for any other status saveUserPms is
            // ignored.
            if (status == AuditMeshAtv.STATUS_ACCEPT){
                baseParams["reserveRoleUser"] = saveUserPms
            }
            sysModel.auditMeshResult(
                baseParams, mView.mContext(),
                object : MyRequestBack<Any>() {
                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            mView.getAuditList()
                            mView.showToast("接收成功")
                        }else{
                            // ifBlank falls back to the fixed failure text when msg is empty or
                            // only whitespace.
                            mView.showToast(result.msg.ifBlank { "接收系统失败，请重试" })
                        }
                    }
                }
            )
        } ?: mView.showToast("接收系统失败，请重试")
    }
}
