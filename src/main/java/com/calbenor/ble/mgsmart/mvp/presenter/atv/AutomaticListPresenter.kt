/*
 * Drives the advanced-scene list screen: each method passes a request to AdvanceSceneModel or to
 * the inherited gatewayModel, and a MyRequestBack callback reports the outcome to the
 * IAutomaticList view. Where progress is shown, requestBefore opens it and requestComplete closes
 * it. Only result code 200 counts as success for the scene-model requests. A successful timing
 * change or deletion is followed by syncGatewayConfig. Starting and stopping a scene address the
 * gateway at the stored configuration's ipAddress.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BaseGatewayPresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.model.bc.AdvanceSceneModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAutomaticList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class AutomaticListPresenter : BaseGatewayPresenter<IAutomaticList>() {

    private val advanceSceneModel = AdvanceSceneModel()

    fun getData(){
        // Loads the scenes for the current mesh; this call shows no progress of its own but still
        // hides progress on completion.
        advanceSceneModel.getAdvanceSceneList(MeshUtil.instance.meshId,mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code==200){
                    result.data?.let {
                        // The payload is read as a map and only its asList entry is used; a
                        // missing key leaves the view untouched, while a null value hands the view
                        // an empty list.
                        var map = it as Map<String, Any>
                        if (map!=null && map.containsKey("asList")){
                            var list = arrayListOf<AdvanceSceneBean>()
                            var sceneList = map.get("asList") as List<AdvanceSceneBean>?
                            sceneList?.let {
                                list.addAll(it)
                            }
                            mView.onAutomaticList(list)
                        }
                    }
                }
            }
        })
    }

    fun updateTiming(data: AdvanceSceneBean){
        advanceSceneModel.updateTiming(data,mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在更新定时任务...")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code==200){
                    mView.showToast("更新成功！")
                    // The list is reloaded after the update instead of being patched locally.
                    getData()
                    syncGatewayConfig()
                }else{
                    mView.showToast(result.msg)
                    getData()
                }
            }
        })
    }

    fun updateNameIntro(newName:String,intro:String,data: AdvanceSceneBean){
        advanceSceneModel.updateAdvanceSceneName(data,newName,intro,mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在修改名字...")
            }


            override fun requestSuccess(result: ResultBean<Any>) {
                // The bean is changed only after the server accepts the new name and intro, so a
                // failed request leaves the shown item as it was, with no message.
                if (result.code==200){
                    data.intro = intro
                    data.name = newName
                    mView.updateItem(data)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })
    }

    fun delAdvanceScene(data: AdvanceSceneBean) {
        advanceSceneModel.delAdvanceScene(data.id,mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在删除高级场景...")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code==200){
                    mView.showToast("删除成功！")
                    // The view is handed the deleted bean rather than a fresh list.
                    mView.onDelSuccess(data)
                    syncGatewayConfig()
                }
            }
        })
    }

    fun startAdvanceScene(data: AdvanceSceneBean) {
        // Both guards show a message and stop; if the configuration exists but has no ipAddress,
        // the let below is skipped and nothing at all is shown.
        if (mGatewayDevice==null){
            mView.showToast("请先添加网关设备！")
            return
        }
        if (mGatewayConfigBean==null){
            mView.showToast("网关设备还未配置，请先配置网关")
            return
        }
        mGatewayConfigBean?.ipAddress?.let { ipAddress ->
        gatewayModel.gatewayControl(ipAddress,data.gatewayId,true,mView.mContext(),object : MyRequestBack<Boolean>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("准备执行高级场景...")
            }

            override fun requestSuccess(result: ResultBean<Boolean>) {
                // A null data counts as false, so the view gets true only when the gateway
                // explicitly returned true.
                mView.onAdvancePlayerResult(data,result.data == true)
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showErr("请求地址："+mGatewayConfigBean?.ipAddress+"  高级场景ID："+data.gatewayId)
            }

        })
        }
    }

    fun stopAdvanceScene(data: AdvanceSceneBean) {
        // Unlike startAdvanceScene there are no guards and no progress: without a configuration or
        // address nothing happens, and only a true result produces a message.
        mGatewayConfigBean?.ipAddress?.let { ipAddress ->
        gatewayModel.gatewayControl(ipAddress,data.gatewayId,false,mView.mContext(),object : MyRequestBack<Boolean>(){
            override fun requestSuccess(result: ResultBean<Boolean>) {
                if (result.data == true){
                    mView.showToast("已停止执行")
                }
            }
        })
        }
    }
}
