/*
 * Loads and saves a design's parameter bean through DesignModel, gathers the group and scene ids
 * that can be deleted, and deletes chosen ids from the mesh one at a time, passing every result
 * back to the view. Each server-facing call first runs checkConnect, which needs a non-empty mesh
 * id. Group ids and scene ids are gathered either from the design's stored order list (types 0 and
 * 2) or from the whole mesh (types 1 and 3). For the whole-mesh case, getFindSceneId hands an
 * emitter to the view, and openTimer's two-second timer calls finishFindSceneId on it.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentMode
import com.calbenor.ble.mgsmart.model.bc.DesignModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IDesignParamsSetting
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 描述:    方案参数设置的Presenter层
 */
class DesignParamsSettingPresenter : BasePresenter<IDesignParamsSetting>() {
    /**
     * A single DesignModel instance serves every request this presenter makes.
     */
    private val designModel = DesignModel()

    /**
     * Shows an error and returns false when the mesh id is empty. Callers then parse meshId with
     * toInt(), so a non-empty id must also be a decimal integer string.
     */
    private fun checkConnect(): Boolean {
        if (MeshUtil.getInstance().meshId.isEmpty()) {
            mView.showErr("请先连接网络")
            return false
        }
        return true
    }

    fun getParamsFromDesign(){
        if (!checkConnect())return
        // On success the view always gets a bean: a null result, or data that is not a
        // DesignParamsBean, is replaced by a fresh default bean.
        designModel.onGetData(MeshUtil.getInstance().meshId.toInt(),"design_params",mView.getDesignId(),mView.mContext(),object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                result.data?.let {
                    if (it is DesignParamsBean){
                        mView.setDesignParamsBean(it)
                    }else{
                        //获取到的参数有误，给个默认数据
                        mView.setDesignParamsBean(DesignParamsBean.getNewDefaultParamsBean())
                    }
                }?: kotlin.run {
                    mView.setDesignParamsBean(DesignParamsBean.getNewDefaultParamsBean())
                }
            }
        })
    }

    fun onSaveParams(bean:DesignParamsBean){
        if (!checkConnect())return
        val valueMap = mutableMapOf<String,String>()
        // The bean is saved as JSON under the same "design_params" key that getParamsFromDesign
        // reads back.
        valueMap["design_params"] = GsonUtils.toJson(bean)

        designModel.onSaveData(false,MeshUtil.getInstance().meshId.toInt(),mView.getDesignId(),valueMap,mView.mContext(),object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                mView.onSaveParamsBeanSuccess()
            }

            // The super call runs first so the base error handling still happens before the retry
            // toast is shown.
            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showToast("保存失败，请重试")
            }
        })
    }

    /**
     * type值，0和2获取当前Mesh中的群组和场景，1和3获取全部的群组和场景；0、1针对群组，2、3针对场景
     */
    fun getGroupAndScene(msg:String,type:Int){
        // Any type other than 0 to 3 falls through and does nothing.
        when(type){
            0,2->{
                getNowGroupAndScene(msg,type)
            }
            1,3->{
                getAllGroupAndScene(msg,type)
            }
        }
    }

    /**
     * 获取当前Mesh中的群组和场景信息
     */
    private fun getNowGroupAndScene(msg:String,type: Int){
        if (!checkConnect())return
        // Reads the "sentOrderInfoToMesh" entry for this design. That entry is the list of sent
        // orders from which the current group and scene ids are pulled.
        designModel.onGetData(MeshUtil.getInstance().meshId.toInt(),"sentOrderInfoToMesh",mView.getDesignId(),mView.mContext(),object :MyRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                mView.hideProgress()
                result.data?.let {
                    // This is an unchecked cast, so element types are only checked when sentMode
                    // and the ids are read in the loop below.
                    val orderInfoList = it as MutableList<DesignSentBean>
                    if (orderInfoList.isEmpty()) { //数据为空
                        if (type==0){
                            mView.showInfo("当前程序无群组可删除")
                        }else{
                            mView.showInfo("当前程序无场景可删除")
                        }
                    }else{ //提取群组和场景
                        // The loop keeps each id once and sorts the result. For example, group ids
                        // 5, 3, 5 become [3, 5]. Entries whose sentMode is neither group nor scene
                        // are ignored.
                        val nowGroupIds = ArrayList<Int>()
                        val nowSceneIds = ArrayList<Int>()
                        orderInfoList.forEach {
                            if (it.sentMode == DesignSentMode.SENT_GROUP){
                                if (!nowGroupIds.contains(it.groupId)){
                                    nowGroupIds.add(it.groupId)
                                }
                            }else if (it.sentMode==DesignSentMode.SENT_SCENE){
                                if (!nowSceneIds.contains(it.sceneId)){
                                    nowSceneIds.add(it.sceneId)
                                }
                            }
                        }
                        nowGroupIds.sort()
                        nowSceneIds.sort()
                        // Both lists go to the view whatever the type is. The type only decides
                        // which list is checked for emptiness and shown in the dialog.
                        mView.setNowGroupList(nowGroupIds)
                        mView.setNowSceneList(nowSceneIds)
                        //没有找到符合的群组或者找到群组信息，显示确认对话框
                        if (type == 0&&nowGroupIds.isEmpty()){
                            mView.showInfo("当前程序无群组可删除")
                        }else if (type==2&&nowSceneIds.isEmpty()){
                            mView.showInfo("当前程序无场景可删除")
                        }else{
                            mView.showDelGroupAndSceneDialog(msg,type, if (type==0) nowGroupIds else nowSceneIds)
                        }
                    }
                }?: kotlin.run {//未找到数据
                    // Any type other than 0 gets the scene message, which matches how the
                    // empty-list branch above handles it.
                    if (type==0){
                        mView.showInfo("当前程序无群组可删除")
                    }else{
                        mView.showInfo("当前程序无场景可删除")
                    }
                }
            }
        })

    }

    /**
     * Holds the subscription of the latest timer. It is lateinit, so openTimer checks
     * isInitialized before touching it.
     */
    lateinit var  timerDisposable:Disposable
    /**
     * 打开一个定时器
     */
    fun openTimer(){
        // Any pending timer is disposed first, so calling openTimer again restarts the two-second
        // wait instead of adding a second timer.
        if (this::timerDisposable.isInitialized&&!timerDisposable.isDisposed){
            timerDisposable.dispose()
        }
        Observable.timer(2000,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The disposable is both kept here for a later restart and registered through
                    // addDisposable.
                    timerDisposable = it
                    addDisposable(timerDisposable)
                }
                .doOnComplete {
                    LogUtils.e("时间到，完成场景Id的收集")
                    mView.finishFindSceneId()
                }.subscribe()
    }

    /**
     * 获取场景Id
     */
    private fun getFindSceneId():Observable<MutableList<Int>>{
        // Nothing is emitted here. The emitter is handed to the view, and getAllSceneIdFromMesh
        // starts the mesh query, so whatever holds the emitter supplies the scene ids.
        return Observable.create<List<Int>> {
            mView.setFindSceneEmitter(it)
            MeshUtil.getInstance().getAllSceneIdFromMesh()
        }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) } as Observable<MutableList<Int>>
    }

    /**
     * 获取全部的群组和场景
     */
    private fun getAllGroupAndScene(msg:String,type: Int){
        if (!checkConnect())return

        // The scene-id observable is passed to the model, so the mesh query starts only when the
        // model subscribes to it.
        designModel.getAllGroupAndSceneFromDesign(MeshUtil.getInstance().meshId.toInt(),getFindSceneId(),mView.mContext(),object:MyRequestBack<Map<String,Any>>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在分析数据...")
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                result.data?.let {
                    // Both lists are stored whatever the type is. Type 1 opens the group dialog
                    // and type 3 opens the scene dialog; a missing or empty list gives an info
                    // message instead.
                    it["group"]?.let {groupIdList->
                        mView.setAllGroupList((groupIdList as MutableList<Int>))
                        if (type==1){//需要显示群组选择
                            if (groupIdList.isEmpty()){
                                mView.showInfo("没有符合的群组可删除")
                            }else{
                                mView.showDelGroupAndSceneDialog(msg,type, groupIdList)
                            }
                        }
                    }?: kotlin.run {
                        if (type==1) mView.showInfo("没有符合的群组可删除")
                    }

                    it["scene"]?.let { sceneList->
                        mView.setAllSceneList(sceneList as MutableList<Int>)
                        if (type==3){ //需要显示场景选择
                            if (sceneList.isEmpty()) {
                                mView.showInfo("没有符合的场景可删除")
                            }else{
                                mView.showDelGroupAndSceneDialog(msg,type, sceneList)
                            }
                        }
                    }?:kotlin.run {
                        if (type==3) mView.showInfo("没有符合的场景可删除")
                    }
                }
            }

            // Progress is hidden on both error and completion because requestBefore shows it.
            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.hideProgress()
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })
    }

    /**
     * 清除Mesh中的群组或场景，每500毫秒清除一个
     */
    fun clearGroupOrScene(type:Int,ids:List<Int>){
        // zip pairs each id with a tick that fires every 500 ms, so ids [1, 2, 3] are deleted at
        // about 500, 1000 and 1500 ms. The stream completes once the ids run out. An empty list
        // completes straight away and still runs the completion step.
        Observable.zip(Observable.fromIterable(ids), Observable.interval(500, TimeUnit.MILLISECONDS),
                BiFunction { id:Int, _: Long ->
                    val msgMap:MutableMap<String,String> = mutableMapOf()
                    // Types 0 and 1 delete groups; any other type deletes scenes.
                    if (type==0||type==1){
                        msgMap["msg"] = "正在清空GroupId:$id"
                        // The delete runs inside the zip function, upstream of observeOn, so the
                        // mesh calls are made off the main thread.
                        MeshUtil.getInstance().delGroupInMesh(id,0.toByte())
                    }else{
                        msgMap["msg"] = "正在清空SceneId:$id"
                        MeshUtil.getInstance().delScene(id,0.toByte())
                    }
                    msgMap
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                    mView.showProgress("请稍后...")
                }
                .doOnNext {
                    // Each step replaces the progress text with the id currently being cleared.
                    it["msg"]?.let{msg->
                        mView.showProgress(msg)
                    }
                }
                .doOnError {

                }.doOnComplete {
                    // Group preferences are refreshed with the hex mesh id after every run,
                    // including runs that only deleted scenes.
                    MeshUtil.getInstance().refreshGroupSharedPreferences(MeshUtil.getInstance().meshIdHex)
                    mView.showSuccess("清除成功!!!")
                }.subscribe()
    }



}
