/*
 * Sends a new mesh's name, AES-encrypted password and floor list to the server, and hands the
 * created mesh back to the view. The progress dialog opens in requestBefore and closes in
 * requestComplete.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ICreateMesh
import com.calbenor.ble.mgsmart.utils.AESUtil

import io.reactivex.disposables.Disposable

class CreateMeshPresenter : BasePresenter<ICreateMesh>() {

    private var model: MyCenterModel = MyCenterModel()

    /**
     * The password is encrypted with AESUtil before it is passed to the model, so the model
     * receives only the encrypted value.
     */
    fun createMesh(name: String, password: String, floors: List<FloorBean>) {
        model.createMesh(
            name,
            AESUtil.encryptAES(password),
            floors,
            mView.mContext(),
            object : MyRequestBack<Map<String, Any>>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("系统正在创建中...")
                }

                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    if (result.code == 200) {
                        // The response map holds the mesh as a generic parsed structure, so it is
                        // turned back into JSON and parsed again to get a typed MeshBean.
                        val mesh = result.data?.get("mesh") ?: ""
                        val meshBean = GsonUtils.fromJson(
                            GsonUtils.toJson(mesh),
                            MeshBean::class.java
                        )
                        mView.onCreateSuccess(meshBean)
                    } else {
                        // A non-200 code shows the server message as a toast, and no mesh is
                        // delivered to the view.
                        mView.showToast(result.msg)
                    }
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }
            }
        )

    }
}
