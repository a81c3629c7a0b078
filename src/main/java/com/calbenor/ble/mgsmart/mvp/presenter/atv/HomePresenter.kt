/*
 * Drives the home screen: it loads floor, room and device data from local storage or the server
 * and hands it to the IHome view, filtered through AccountUtils. getDataList also decides whether
 * the optional fifth home tag is shown and rebuilds the tag list when that changes, so needLifeTab
 * is the one piece of state shared between data loading and initTagList. Voice requests go to
 * AIModel, and their server codes are turned into reply text for the view. The presenter also
 * checks for app updates, refreshes the owner name on role changes and sets the scene entry's
 * visibility, which other screens receive over RxBus.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.entity.app.aiui.AIServerResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.AIModel
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.HomeModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHome
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.aiui.AIManager
import com.calbenor.ble.mgsmart.utils.tcp.HomeKitDataUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class HomePresenter : BasePresenter<IHome>() {

    /**
     * Each model is created on first use and kept for the presenter's lifetime.
     */
    private val homeModel by lazy { HomeModel() }
    private val deviceModel by lazy { DeviceModel() }
    private val sceneModel by lazy { SceneModel() }
    private val aiModel by lazy { AIModel() }
    private val sysModel by lazy { SystemMenuModel() }

    /**
     * Starts false, so an initTagList call before any server data builds only the four fixed tags;
     * getDataList flips it.
     */
    private var needLifeTab = false

    /**
     * Rebuilds the whole tag list on every call with fixed ids 0 to 3, plus id 4 only while
     * needLifeTab is true, and replaces the view's tags with it.
     */
    fun initTagList() {
        val mTagList = ArrayList<HomeTagBean>()
        mTagList.add(HomeTagBean(0, "场景", R.mipmap.ic_main_secen))
        mTagList.add(HomeTagBean(1, "灯光", R.mipmap.ic_main_light))
        mTagList.add(HomeTagBean(2, "窗帘", R.mipmap.ic_main_curtain))
        mTagList.add(HomeTagBean(3, "舒适", R.mipmap.ic_main_comfort))
        if (needLifeTab) {
            mTagList.add(HomeTagBean(4, "生活", R.mipmap.ic_main_life))
        }
        mView.initTagRecycler(mTagList)
    }

    fun saveUseRoom(roomBean: RoomBean?) {
        homeModel.saveUseCacheRoom(roomBean)
    }

    fun getCacheRoom() {
        mView.onRoomChange(homeModel.getUserCacheRoom())
    }

    private var msgDisposable: Disposable? = null
    /**
     * Disposing first means repeated calls restart the 2-second countdown rather than stacking
     * timers; when history display is off, the call only cancels. This timer is not registered
     * with addDisposable, so only stopMsgTimer or the next call cancels it.
     */
    fun onMsgTimer() {
        msgDisposable?.dispose()
        if (!MySPUtils.showHistory()) return
        msgDisposable =
            Observable.just(0).delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.isShowMsgLayout(false)
                }
    }

    fun stopMsgTimer() {
        msgDisposable?.dispose()
    }

    /**
     * Reads the stored floor list on a new thread and delivers the filtered copy on the main
     * thread; its subscription is registered with addDisposable.
     */
    fun refreshCacheData() {
        Observable.create { emitter: ObservableEmitter<List<FloorBean>> ->
            emitter.onNext(MeshLocalStoage.getInstance().serviceData)
            emitter.onComplete()
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FloorBean>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(floorList: List<FloorBean>) {
                    mView.setFloorList(
                        AccountUtils.getInstance()
                            .filterDataFromFloor(floorList.toMutableList())
                    )
                }

                // Failures, including a null list from storage, which RxJava 2 reports as an
                // error, end here silently and leave the view unchanged.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    fun getDataList() {
        deviceModel.getAllData(MeshUtil.getInstance().meshId, mView.mContext(),
            object : MyRequestBack<Any?>() {
                override fun requestSuccess(result: ResultBean<Any?>) {
                    // A payload that is not a list yields an empty list, so the view is cleared
                    // rather than left stale.
                    val floorList = result.data
                            as? List<FloorBean> ?: ArrayList()
                    mView.setFloorList(AccountUtils.getInstance().filterDataFromFloor(floorList.toMutableList()))

                    var hasDevice = false
                    // Stops at the first room with any third-party device; for example, one room
                    // with 2 such devices sets hasDevice to true, and if needLifeTab was false the
                    // tags are rebuilt with 5 entries.
                    fun1@ for (floor in floorList) {
                        for (room in floor.roomList) {
                            if ((room.thirdDeviceList?.size ?: 0) > 0) {
                                hasDevice = true
                                break@fun1
                            }
                        }
                    }
                    // Rebuilding only on a change avoids resetting the tag list on every refresh.
                    if (hasDevice != needLifeTab) {
                        needLifeTab = hasDevice
                        initTagList()
                    }


                    // Receives the unfiltered floor list, not the AccountUtils-filtered one sent
                    // to the view.
                    HomeKitDataUtils.convertNoServerData(floorList.toMutableList())
                }
            })
    }

    fun updateAIEntity() {
        aiModel.updateAIEntity(MeshUtil.getInstance().meshId, mView.mContext())
    }

    @Throws(JSONException::class)
    fun aiVoiceToServer(aiVoiceJson: String, isHelloVoice: Boolean) {
        aiModel.voiceAnalysis(MeshUtil.getInstance().meshId, aiVoiceJson, mView.mContext(),
            object : MyRequestBack<AIServerResultBean?>() {
                override fun requestSuccess(result: ResultBean<AIServerResultBean?>) {
                    if (!isHelloVoice) return
                    var continuous = MySPUtils.getAiContinuous()
                    var actionResult = false
                    if (!continuous) {
                        actionResult = (result.data?.controls?.size ?: 0) > 0
                    }
                    var answer = result.data?.answer?.text ?: ""
                    when (result.code) {
                        // Code 300 shows the server message, or a fixed not-found reply when it is
                        // empty; code 400 shows nothing.
                        300 -> {
                            mView.onAiControlResult(
                                if (!TextUtils.isEmpty(result.msg)) result.msg else "哎呀，没发现这个设备",
                                false
                            )
                        }
                        400 -> {}
                        else -> {
                            // No controls always replaces the server's answer with the not-found
                            // reply; with controls but an empty answer, a fixed ask-for-detail
                            // reply is used.
                            if ((result.data?.controls?.size ?: 0) < 1) {
                                answer = "哎呀，没有发现这个设备"
                            } else if (TextUtils.isEmpty(answer)) {
                                answer = "你这么说我也不懂，详细点呗"
                            }
                            mView.onAiControlResult(answer, actionResult)
                        }
                    }
                }

                // After base error handling, a hello-voice request still gets a callback, with
                // empty text and no action, so the view can end its waiting state.
                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    if (!isHelloVoice) return
                    mView.onAiControlResult("", false)
                }
            })
    }

    /**
     * Non-200 responses throw inside flatMap, which routes to the empty onError, so AIManager is
     * not synced; a missing deviceList syncs an empty list. The subscription is not registered
     * with addDisposable.
     */
    fun syncAI(): Unit {
        deviceModel.getAllDevice(MeshUtil.getInstance().meshId)
            .subscribeOn(Schedulers.newThread()).flatMap {
                if (it.code != 200) {
                    throw ApiException(it.msg)
                }
                val devList = it.data?.get("deviceList") ?: ArrayList()
                Observable.just(devList)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<MGDeviceBean>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<MGDeviceBean>) {
                    AIManager.getInstance().syncDevData(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Requests the scene list with a null first argument; only a 200 response whose data is a map
     * reaches the view, with a missing sceneList becoming an empty list. Errors are ignored.
     */
    private fun getFullySceneList() {
        sceneModel.getSceneList(null, mView.mContext(), object : MyRequestBack<Any?>() {
            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    (result.data as? Map<*,*>?)?.let { data ->
                        mView.onFullySceneListReceive(data["sceneList"] as? List<SceneBean> ?: ArrayList())
                    }
                }
            }
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }
            override fun requestComplete() {

            }
            override fun requestError(throwable: Throwable) {

            }
        })
    }

    /**
     * Adds version code, version name and a PAD or PHONE terminal type to baseParams. On code 200,
     * the prompt is skipped only when the server's versionCode equals the one stored under
     * "ignore_version", which defaults to 0: a stored 35 hides version 35, a stored 0 shows it.
     * Code 201 is silent; any other code shows a retry toast.
     */
    fun checkVersion() {
        val params = baseParams
        params["versionCode"] = AppUtils.getAppVersionCode()
        params["versionName"] = AppUtils.getAppVersionName()
        params["terminalType"] = if (DeviceUtils.isTablet()) {
            "PAD"
        } else {
            "PHONE"
        }

        sysModel.checkVersion(mView.mContext(), params, object :
            BaseRequestBack<Map<String, VersionInfoBean>?>() {
            override fun requestSuccess(result: ResultBean<Map<String, VersionInfoBean>?>) {
                when (result.code) {
                    200 -> {
                        result.data?.get("version")?.let { versionInfo ->
                            val ignoreVersionCode =
                                SPUtils.getInstance().getInt("ignore_version", 0)
                            if (ignoreVersionCode != versionInfo.versionCode) {
                                mView.findNewVersion(versionInfo)
                            }
                        }
                    }
                    201 -> {}
                    else -> {
                        mView.showToast("检测异常，请重试")
                    }
                }
            }

            override fun requestBefore(d: Disposable) {

            }
            override fun requestComplete() {

            }
            override fun requestError(throwable: Throwable) {

            }
        })
    }

    /**
     * The view's permission state and the scene entry are refreshed first. A master sees their own
     * userName, falling back to their id as text and then to an empty string; a non-master sees
     * the role's masterName, and a null roleBean leaves the name unchanged.
     */
    override fun initRoleBean(master: Boolean, roleBean: RoleBean?) {
        mView.onPmsChange()
        sceneEnterIconChange()
        if (master) {
            mView.initMasterName(AccountUtils.getInstance().getUserInfo()?.userName ?: AccountUtils.getInstance().getUserInfo()?.id?.toString() ?: "")
        } else {
            if (roleBean != null) {
                mView.initMasterName(roleBean.masterName)
            }
        }
    }

    private fun sceneEnterIconChange() {
        // Visible only with menu permission 4 and BleMesh mode; INVISIBLE keeps the entry's layout
        // space.
        val showSceneEntry = AccountUtils.getInstance().hasMenuPMS(4L) && MeshUtil.connectMode == ConnectMode.BleMesh
        val visibility = if (showSceneEntry) View.VISIBLE else View.INVISIBLE
        // Stored so screens created later can read the value, and posted so screens already
        // listening update now.
        MeshLocalStoage.getInstance().fgmAIVisibility = visibility
        RxBus.get().post(BusBean(R.id.quick_entry_scene).setObj(visibility))
    }

    /**
     * Base handling runs before the view is told that permissions were lost.
     */
    override fun losePms() {
        super.losePms()
        mView.pmsLose()
    }
}
