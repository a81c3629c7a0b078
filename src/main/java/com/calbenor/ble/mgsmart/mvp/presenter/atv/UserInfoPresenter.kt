/*
 * Drives the IUserInfo view: it renames the user, creates, renames, deletes and lists mesh
 * networks through the two models, builds a QR code from the user's phone, and connects to a
 * chosen mesh. Each server call reports through BaseRequestBack callbacks, where only code 200
 * counts as success. Mesh lists reach the view through syncMeshList, whether they come from the
 * server or from the six-second BLE search. That method marks and sorts the list; syncingList and
 * syncObservable let a newer sync replace one still running. Connecting picks MQTT when the mesh
 * gateway reports online and BLE otherwise, after leaving the previous mesh.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.graphics.Bitmap
import android.os.Looper
import android.util.Log

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserInfo
import com.calbenor.ble.mgsmart.mvp.iv.atv.userBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.meshList
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.mqtt.MqttClientUtils
import com.ralrirex.connectedmesh.lib.MeshService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class UserInfoPresenter : BasePresenter<IUserInfo>() {

    private val loginModel = LoginModel()
    private val myCenterModel = MyCenterModel()

    /**
     * Sends the base params plus the user's id and new name. Only on code 200 is the view's user
     * bean changed, saved through AccountUtils and redrawn; other codes and errors are dropped
     * silently.
     */
    fun updateUserName(name: String) {
        val params = getBaseParams()
        params["id"] = mView.userBean.id
        params["userName"] = name
        loginModel.updateUserNameInfo(params, mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    val userBean = mView.userBean
                    userBean.userName = name
                    AccountUtils.getInstance().updateUserInfo(userBean)
                    mView.initUserInfo()
                }
            }

            override fun requestError(throwable: Throwable) {
            }

            override fun requestComplete() {
            }
        })
    }

    fun createMesh(name: String, pwd: String) {
        // The password is AES-encrypted before it reaches the model. Progress opens in
        // requestBefore and closes in requestComplete, which follows both success and error.
        myCenterModel.createMesh(name, AESUtil.encryptAES(pwd), mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在创建mesh网络...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.createMeshSuccess()
                } else {
                    mView.showToast(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showToast(throwable.message ?: "mesh网路创建失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

        })
    }


    fun updateMeshName(mesh: MeshBean, name: String) {
        myCenterModel.updateMeshName(mesh, name, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The mesh object is renamed in place, so any list holding it sees the new
                    // name before updateMesh redraws it.
                    mesh.meshName = name
                    MeshUtil.getInstance().setMeshName()
                    mView.updateMesh(mesh)
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "修改失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }
        })
    }

    fun getMeshListForNet() {
        myCenterModel.getMeshList(mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {

            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {

                    val data = result.data
                    data?.let {
                        val listMesh = ArrayList<MeshBean>()
                        // Round-tripping data["meshList"] through JSON turns the loosely typed
                        // value in the result map into typed MeshBean objects. A non-200 code or
                        // null data leaves the view's list as it was.
                        val dataJson = GsonUtils.toJson(data["meshList"])
                        val rootList: List<MeshBean> = GsonUtils.fromJson(dataJson, GsonUtils.getListType(MeshBean::class.java))
                        listMesh.addAll(rootList)

                        syncMeshList(listMesh)

                    }
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showToast(throwable.message ?: "mesh网络获取失败!")
            }

            override fun requestComplete() {
                // Hides progress even though requestBefore showed none.
                mView.hideProgress()
            }
        })
    }

    fun deleteMesh(id: String) {
        myCenterModel.deleteMesh(id, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除mesh网络..")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The view is given the id only after code 200.
                    mView.deleteMeshSuccess(id)
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "mesh网络删除失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }
        })
    }

    /**
     * The running search ticks, kept so a new search can dispose the previous one's ticks first.
     */
    private var bleSearchDisposable: Disposable? = null
    fun searchMeshList() {
        bleSearchDisposable?.dispose()
        // intervalRange(0, 6, 0, 1 s) ticks six times, from 0 s through 5 s, then completes. The
        // search starts on subscription, on the main thread because of subscribeOn, and stops on
        // completion. Each tick re-syncs the list, so meshes found so far get marked.
        bleSearchDisposable = Observable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
                .doOnSubscribe {
                    val mainLooper = Looper.getMainLooper()
                    val myLooper = Looper.myLooper()
                    Log.e("searchMeshList", "isInMainThread myLooper=$myLooper;mainLooper=$mainLooper")
                    MeshUtil.getInstance().startSearchMesh()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    MeshUtil.getInstance().stopSearchMesh()
                }
                .subscribe {
                    val listMesh = ArrayList<MeshBean>()
                    // a sync still running holds a newer list (the server's) than the view shows yet
                    listMesh.addAll(syncingList ?: mView.meshList)
                    syncMeshList(listMesh)
                }
    }

    /**
     * Handle of the sync in flight; the next syncMeshList call disposes it before its result can
     * reach the view.
     */
    private var syncObservable: Disposable? = null
    /** The list of the sync still running: the view shows it once that sync ends. */
    private var syncingList: List<MeshBean>? = null
    fun syncMeshList(meshList: List<MeshBean>) {
        // Set before the old sync is disposed, so a search tick arriving now reuses this list
        // rather than the view's older one.
        syncingList = meshList
        if (syncObservable != null) {
            if (!syncObservable!!.isDisposed) {
                syncObservable!!.dispose()
            }
            syncObservable = null
        }

        // Runs on a new thread. The view's found map is read there, and the MeshBean objects
        // passed in are changed in place.
        Observable.create<List<MeshBean>> {
            val foundMeshMap = mView.getFoundMeshMap()
            // A mesh gets signalStatus 1 if the search found its id or it has no devices. This
            // step never sets the value back, so a mark from an earlier sync stays.
            meshList.forEach { mesh: MeshBean ->
                if (foundMeshMap.containsKey(mesh.id.toString())) {
                    mesh.signalStatus = 1
                } else if (mesh.deviceCount == 0) {
                    mesh.signalStatus = 1
                }
            }
            // sortedBy and sortedByDescending are stable, so the last sort is the primary key and
            // earlier ones break ties: connected mesh first, then higher signalStatus, then online
            // gateway. Example: connected A (signal 0), found B (gateway online), found C (gateway
            // offline) and unfound D (gateway online) end as A, B, C, D.
            val newMeshList: List<MeshBean> = meshList.sortedBy {
                return@sortedBy if (it.signalStatus == 1) 1 else 0
            }.sortedByDescending {
                return@sortedByDescending if (it.gatewayStatus?.isOnline == true) 1 else 0
            }.sortedByDescending {
                return@sortedByDescending it.signalStatus
            }.sortedByDescending {
                return@sortedByDescending if (MeshUtil.getInstance().meshId == it.id) 1 else 0
            }
            it.onNext(newMeshList)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<MeshBean>> {
                    override fun onComplete() {
                        // Closes any progress left open by a caller; onError does nothing, so a
                        // failed sync leaves it open.
                        mView.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Storing d here is what lets the next syncMeshList call cancel this one.
                        syncObservable = d
                    }

                    override fun onNext(t: List<MeshBean>) {
                        // Clearing syncingList when the result arrives lets later search ticks
                        // read the view's list again.
                        syncingList = null
                        mView.setMeshList(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Builds a new list and leaves the input's order alone. The mesh whose id equals MeshUtil's
     * meshId goes first, then online meshes, then offline ones; each group puts role "0" ahead of
     * other roles, and order inside a group follows the input.
     */
    fun sortList(list: List<MeshBean>): MutableList<MeshBean> {
        val tempList: MutableList<MeshBean> = ArrayList()
        var curConnectMesh: MeshBean? = null
        val onlineManagerMeshList = ArrayList<MeshBean>()
        val onlineNormalMeshList = ArrayList<MeshBean>()

        val offlineManagerMeshList = ArrayList<MeshBean>()
        val offlineNormalMeshList = ArrayList<MeshBean>()



        list.forEach {
            // A match is kept out of every group. If several share the id, the last one becomes
            // the current mesh and none of the others is added.
            if (it.id == MeshUtil.getInstance().meshId) {
                curConnectMesh = it
                return@forEach
            }
            //未搜索到、有设备且网关不在线 即为离线
            if (it.signalStatus != 1 && it.deviceCount != 0 && it.gatewayStatus?.isOnline != true) {
                if (it.role == "0") {
                    offlineManagerMeshList.add(it)
                } else {
                    offlineNormalMeshList.add(it)
                }
            } else {
                if (it.role == "0") {
                    onlineManagerMeshList.add(it)
                } else {
                    onlineNormalMeshList.add(it)
                }
            }
        }
        if (curConnectMesh != null) {
            tempList.add(curConnectMesh!!)
        }
        tempList.addAll(onlineManagerMeshList)
        tempList.addAll(onlineNormalMeshList)

        tempList.addAll(offlineManagerMeshList)
        tempList.addAll(offlineNormalMeshList)

        return tempList
    }

    fun createQR() {
        // Runs on an io thread. Phone and current time in milliseconds go into a LinkedHashMap, so
        // the JSON keeps key order p then t. That JSON is AES-encrypted as the QR payload, and
        // since the time changes, the payload differs on each call.
        Observable.create<Bitmap> {
            val userBean = mView.userBean

            val metaData = LinkedHashMap<String, Any?>()
            metaData["p"] = userBean.phone
            metaData["t"] = System.currentTimeMillis()
            val qrContent = AESUtil.encryptAES(GsonUtils.toJson(metaData))
            LogUtils.e("QRContent:$qrContent")
            val qrCode: Bitmap? = QRCodeEncoder.syncEncodeQRCode(qrContent, mView.mContext().resources.getDimensionPixelSize(R.dimen.px_300))
            if (qrCode != null) {
                // A failed encode emits nothing, so the view gets no code.
                it.onNext(qrCode)
            }
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Hands the subscription to BasePresenter through addDisposable.
                    addDisposable(it)
                }
                .doOnNext {
                    // Runs on the main thread because it follows observeOn.
                    it?.let { mView.showQrCode(it) }
                }
                .subscribe()
    }

    fun connectMesh(mesh: MeshBean) {
        // Choosing the mesh that is already current while isConnect is true only refreshes its
        // devices and returns. Every other case first leaves the current mesh through exitMesh.
        if (MeshUtil.getInstance().meshId != mesh.id){//未连接mesh 先清除上一次的 更新状态
            AppCommUtil.exitMesh()
        }else{
            if (!MeshUtil.getInstance().isConnect){//已连接mesh 但未连接蓝牙
                AppCommUtil.exitMesh()
            }else{
                MeshUtil.getInstance().onMeshDeviceChange()
                return
            }
        }
        // A mesh with no devices is joined through connectMesh without choosing a mode, and the
        // view is asked to prompt for devices.
        if (mesh.deviceCount < 1) {
            mView.showToast("网络连接成功，请添加设备")
            MeshUtil.getInstance().connectMesh(mesh)
            mView.notifyMeshList()
            return
        }
        if (AccountUtils.getInstance().isExperience()) {
            mView.showToast("当前为体验者模式！")
            MeshUtil.getInstance().connectMesh(mesh)
            mView.notifyMeshList()
        }
        val gatewayStatus = mesh.gatewayStatus
        // An online gateway selects network mode: the mesh is marked in MeshUtil and MQTT
        // connects. Otherwise MeshService switches to BLE transfer, and connectMesh reports
        // whether the service started; false closes progress and shows a toast.
        if (gatewayStatus != null && gatewayStatus.isOnline) {
            //联网模式
            MeshUtil.getInstance().setNetWordMesh(mesh)
            MqttClientUtils.getInstance().connectMQTT(mView.mContext(), mesh)
        } else {
            //蓝牙模式
            MeshService.getInstance().setDataTransmitByBLE(true)
            val started = MeshUtil.getInstance().connectMesh(mesh)
            if (!started) {
                mView.hideProgress()
                mView.showToast("服务启动失败")
            }
        }
        // The list is redrawn so the chosen mesh shows its new state.
        mView.notifyMeshList()
    }

    /**
     * Always leaves the current mesh first. It then connects over MQTT for ConnectMode.NetWord, or
     * over BLE through connectMesh for any other mode, with the same start-failure handling as
     * connectMesh.
     */
    fun changeConnectType(mesh: MeshBean, connectMode:ConnectMode) {
        if (connectMode == ConnectMode.NetWord) {
            // exit mesh
            AppCommUtil.exitMesh()
            MeshUtil.getInstance().setNetWordMesh(mesh)
            MqttClientUtils.getInstance().connectMQTT(mView.mContext(), mesh)
        } else {
            // exit mesh
            AppCommUtil.exitMesh()
            val connectMeshState = MeshUtil.getInstance().connectMesh(mesh)
            if (!connectMeshState) {
                mView.hideProgress()
                mView.showToast("服务启动失败")
            }
        }
        mView.notifyMeshList()
    }
}
