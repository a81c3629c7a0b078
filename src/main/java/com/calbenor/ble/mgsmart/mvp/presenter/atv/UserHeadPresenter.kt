/*
 * Handles pictures for a user's head image or a room's image. compressionPicture shrinks files
 * over 200 KiB on an io thread. uploadFile sends mView.uploadFilePath through FileModel and hands
 * the returned file name to uploadFileSuccess. updateUserHead or updateRoomImg then reads
 * mView.uploadFileName and sends it as headPortrait through LoginModel or RoomModel. Both update
 * calls report back through updateUserHeadSuccess with the headPortrait the server returns.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.FileUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserHead
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.CompressionUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.UUID

class UserHeadPresenter : BasePresenter<IUserHead>() {

    /**
     * Tag used by every android.util.Log call in this class.
     */
    private val className = "UserHeadPresenter"
    private val fileModel = FileModel()
    private val loginModel = LoginModel()
    private val roomModel = RoomModel()
    fun compressionPicture() {
        Observable.create(ObservableOnSubscribe<String> {
            val path = mView.uploadFilePath
            // 200 * 1024 = 204800 bytes. A file at or below this size is passed on by its own path
            // with no copy made.
            if (FileUtils.getLength(path) > 200 * 1024) {
                // Keeps the directory part with its trailing slash. For example, /a/b/c.png gives
                // index 5, so the copy is written as /a/b/<uuid>.jpg beside the original, which
                // stays in place.
                val index: Int = path.lastIndexOf("/") + 1 //最后一个文件分隔符的位置
                val name: String = path.substring(0, index) + UUID.randomUUID().toString() + ".jpg"
                android.util.Log.e(className, "path:   $path")
                // Runs on the io scheduler and finishes before the new path is emitted.
                CompressionUtils.compressionPictureByScale(mView.uploadFilePath, name)
                it.onNext(name)
            } else {
                it.onNext(path!!)
            }
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer { disposable -> addDisposable(disposable) })
            .doOnNext {
                android.util.Log.e(className, "压缩后的图片:$it")
            }
            .doOnError(Consumer { mView.showErr("文件上传失败，请重试") })
            .subscribe({ }, { })
    }

    fun uploadFile() {
        // Request parameters come from getBaseParams. The progress dialog opened in requestBefore
        // is hidden on finish, on completion and on error, whichever of them arrive.
        fileModel.uploadFile(mView.mContext(),
            mView.uploadFilePath,
            getBaseParams(),
            object : MyUploadDownloadBack<Map<String, Any>>() {
                override fun onDownloadFinish(path: String) {
                    android.util.Log.e(className, "Finish path:$path")
                    mView.hideProgress()
                }

                override fun onProgress(progress: Int) {
                }

                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    result.let {
                        if (it.code == 200) {
                            // Nothing reaches the view when data is null or has no fileName entry,
                            // even on code 200.
                            it.data?.let { data ->
                                data["fileName"]?.toString()?.let { uploadFileName ->
                                    mView.uploadFileSuccess(uploadFileName)
                                }
                            }
                        } else {
                            mView.showErr(it.msg)
                        }
                    }
                }

                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在上传...")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.showToast("文件上传失败，请重试")
                    mView.hideProgress()
                }

            }
        )
    }

    fun updateUserHead() {
        // Without a logged-in user id, no request is sent at all.
        if (null == AccountUtils.instance.getUserInfo()?.id) {
            mView.showErr("用户信息异常，请退出重新登录")
            return
        }
        // Adds id and headPortrait to the base parameters, then passes the map as it is to
        // updateUserHead.
        getBaseParams().apply {
            AccountUtils.instance.getUserInfo()?.let {
                put("id", it.id)
            }
            put("headPortrait", mView.uploadFileName)
        }.let {
            loginModel.updateUserHead(
                it,
                mView.mContext(),
                object : BaseRequestBack<Map<String, UserBean>>() {
                    override fun requestBefore(d: Disposable) {

                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showToast("更新失败，请重试")
                    }

                    override fun requestComplete() {

                    }

                    override fun requestSuccess(result: ResultBean<Map<String, UserBean>>) {
                        result.let {
                            if (it.code == 200) {
                                it.data?.let {
                                    // The updated user comes back under the key user. The view
                                    // receives that user's headPortrait, not the name that was
                                    // uploaded.
                                    it["user"]?.let { userBean ->
                                        mView.updateUserHeadSuccess(userBean.headPortrait)
                                    }

                                }
                            } else {
                                mView.showErr(it.msg)
                            }
                        }
                    }

                }
            )
        }
    }

    /**
     * Builds the same request as updateUserHead, but keyed by the view's roomId with no check that
     * it is set, and the reply is read from the room entry.
     */
    fun updateRoomImg() {
        getBaseParams().apply {
            put("id", mView.roomId)
            put("headPortrait", mView.uploadFileName)
        }.let {
            roomModel.updateRoomImg(
                it,
                mView.mContext(),
                object : BaseRequestBack<Map<String, RoomBean>>() {
                    override fun requestBefore(d: Disposable) {

                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showToast("更新失败，请重试")
                    }

                    override fun requestComplete() {

                    }

                    override fun requestSuccess(result: ResultBean<Map<String, RoomBean>>) {
                        result.let {
                            if (it.code == 200) {
                                it.data?.let {
                                    // Room results also go to updateUserHeadSuccess, so one view
                                    // callback serves both kinds of image.
                                    it["room"]?.let { roomBean ->
                                        mView.updateUserHeadSuccess(roomBean.headPortrait)
                                    }

                                }
                            } else {
                                mView.showErr(it.msg)
                            }
                        }
                    }

                }
            )
        }
    }

    companion object {
        const val TAG = "UserHeadPresenter==>>"
    }
}
