/*
 * Decides at start-up whether the app may go on with the stored account. With a network,
 * checkToken asks the server to validate the token and refreshes it on code 201. It then loads the
 * device type list and calls tokenValid. A failed or unexpected check falls to onNetError, which
 * checks for a stored user on a background thread and sends the view to tokenInvalid or
 * onNotNet(false). startOffline sets the shared AppCommUtil.isOffline flag, and getLastMeshInfo
 * reads that flag to choose between the given mesh and the server's copy.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISplash
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SplashPresenter : BasePresenter<ISplash>() {
    /**
     * LoginModel serves only the token check.
     */
    private val model = LoginModel()
    /**
     * DeviceModel serves both the device type list and the mesh lookup.
     */
    private val deviceModel = DeviceModel()
    /**
     * With no connection, the view gets onNotNet(true) and no request is made. Passing true tells
     * this case apart from the onNotNet(false) sent by onNetError.
     */
    fun checkToken() {
        if (NetworkUtils.isConnected()) {
            model.checkToken(mView.mContext(),object : BaseRequestBack<Map<String, Any>>() {
                override fun requestBefore(d: Disposable) {

                }

                override fun requestError(throwable: Throwable) {
                    onNetError()
                }

                override fun requestComplete() {
                }

                // Codes 200 and 201 both go on to load device types, and 201 first stores the new
                // token from data["token"]. A 401 or any other code goes to onNetError.
                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    when (result.code) {
                        200 -> {
                            getDeviceTypeList()
                        }
                        201 -> {
                            val mapData = result.data
                            mapData?.let {
                                val token = mapData["token"].toString()
                                AccountUtils.getInstance().updateToken(token)
                            }
                            // The device type list is loaded even when a 201 comes without data,
                            // so the old token is kept in that case.
                            getDeviceTypeList()
                        }
                        401 -> {
                            onNetError()
                        }
                        else -> {
                            onNetError()
                        }
                    }
                }
            })
        } else {
            //无网络
            mView.onNotNet(true)
        }

    }

    /**
     * Runs when the token cannot be confirmed online. It decides between the login page and a
     * connect-first prompt by checking for a locally stored user.
     */
    private fun onNetError() {
        //判断本地是否有记录
        val disposable = Observable.create<Boolean> { emitter ->
                emitter.onNext(AccountUtils.getInstance().getUserInfo() != null)
                // The emitter sends exactly one value and then completes, so accept runs once per
                // call.
                emitter.onComplete()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Consumer<Boolean>{
                override fun accept(has: Boolean) {
                    // With a stored user, true leads to tokenInvalid. With no stored user, the
                    // view gets onNotNet(false).
                    if (has) {
                        //  进入登录页面
                        mView.tokenInvalid()
                    } else {
                        // 请连接WIFI后操作
                        mView.onNotNet(false)
                    }
                }
            })
        // Registering the subscription with BasePresenter lets it be disposed together with this
        // presenter's other work.
        addDisposable(disposable)
    }

    /**
     * The flag is set before tokenValid, so a later getLastMeshInfo call uses the local mesh and
     * skips the network.
     */
    fun startOffline() {
        AppCommUtil.isOffline = true
        mView.tokenValid()
    }

    /**
     * Both success and error end in tokenValid, so failing to load the type list never stops
     * start-up.
     */
    fun getDeviceTypeList() {
        deviceModel.getDeviceTypeList(mView.mContext(),object : BaseRequestBack<Boolean>() {
            override fun requestBefore(d: Disposable) {}

            override fun requestComplete() {}

            override fun requestSuccess(result: ResultBean<Boolean>) {
                mView.tokenValid()
            }

            override fun requestError(throwable: Throwable) {
                LogUtils.e(throwable.printStackTrace())
                mView.tokenValid()
            }

        })
    }

    /**
     * Offline, the given mesh is returned as it is. Online, the server copy is fetched by mesh.id.
     * An error, a code other than 200, missing data or a missing "mesh" key all fall back to the
     * given mesh. For example, code 200 with data {"mesh": m2} returns m2, and code 500 returns
     * mesh.
     */
    fun getLastMeshInfo(mesh: MeshBean) {
        if (AppCommUtil.isOffline) {
            mView.getRecordMeshInfo(mesh)
        } else {
            deviceModel.getMeshInfo(mesh.id,mView.mContext(),object : MyRequestBack<Map<String, MeshBean>>() {
                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.getRecordMeshInfo(mesh)
                }

                override fun requestSuccess(result: ResultBean<Map<String, MeshBean>>) {
                    if (result.code == 200) {
                        val data = result.data
                        data?.let {
                            val meshBean = data["mesh"]
                            meshBean?.let {
                                mView.getRecordMeshInfo(meshBean)
                                // This return leaves requestSuccess itself, because the lambda is
                                // inlined by let. Without it, the fallback call below would also
                                // run and the view would get two mesh results.
                                return
                            }
                        }
                    }
                    mView.getRecordMeshInfo(mesh)
                }
            })
        }
    }
}
