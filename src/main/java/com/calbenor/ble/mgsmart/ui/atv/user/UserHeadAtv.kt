/*
 * Shows one image, either a user avatar or a room photo depending on the "type" intent extra, and
 * lets the user replace it. Tapping the menu opens a photo picker popup; after the permission is
 * granted, the gallery or camera returns a local file. The presenter then uploads that file,
 * reading its path through getUploadFilePath. uploadFileSuccess receives the server file name and
 * branches on the same type: a new room image goes straight back to the caller, while room updates
 * and user avatars go through a further presenter call. uploadPath, uploadFileName and roomId are
 * state shared with the presenter through the IUserHead getters.
 */
package com.calbenor.ble.mgsmart.ui.atv.user

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.PathUtils
import com.github.chrisbanes.photoview.PhotoView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserHead
import com.calbenor.ble.mgsmart.mvp.presenter.atv.UserHeadPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.pop.PopPhotoPicker
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MyPermissionUtils
import com.calbenor.ble.mgsmart.utils.imagepicker.ImagePickerUtils
import com.calbenor.ble.mgsmart.utils.imagepicker.MyCropOption

import io.reactivex.disposables.Disposable

class UserHeadAtv : BaseBleActivity<IUserHead, UserHeadPresenter>(),
   IUserHead {

    /**
     * Local path of the picked image. It is set before uploadFile so the presenter can read it,
     * and it is reused afterwards to display the new image.
     */
    private var uploadPath: String = ""
    /**
     * Server-side name from the last successful upload, exposed through getUploadFileName.
     */
    private var uploadFileName: String = ""
    /**
     * Disposed in onDestroy if still active.
     */
    private var cameraDisposable: Disposable? = null
    private var storageDisposable: Disposable? = null
    /**
     * Set only for the room types, where it falls back to -1 when the extra is absent; for every
     * other type it stays 0.
     */
    private var roomId: Long = 0
    /**
     * 该activity的业务判断
     * 1、用户头像：user_head
     * 2、历史记录头像：history_user_head
     * 3、房间图片-增加图片：room_add_img
     * 4、房间图片-更新图片: room_update_img
     */
    private var aspectX: Float = 1f
    /**
     * Crop ratio handed to MyCropOption: 1:1 for avatars and 172:83 for room photos.
     */
    private var aspectY: Float = 1f
    /**
     * Created on the first menu tap and reused after that.
     */
    lateinit var headPicker: PopPhotoPicker

    /**
     * Values compared against the "type" intent extra in initPhoto, uploadFileSuccess and
     * updateUserHeadSuccess.
     */
    companion object {
        const val USER_HEAD = "user_head"
        const val HISTORY_USER_HEAD = "history_user_head"
        const val ROOM_ADD_IMG = "room_add_img"
        const val ROOM_UPDATE_IMG = "room_update_img"

        val picturesPath: String = PathUtils.getExternalPicturesPath()
    }

    override fun setLayoutId(): Int = R.layout.atv_user_head

    override fun initPresenter(): UserHeadPresenter? = UserHeadPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Default title; initPhoto overwrites it for each known type.
        findViewById<GradientTextView>(R.id.tvTitle).text = "用户头像"
        // "•••"
        findViewById<TextView>(R.id.tvMenu).text = "\u2022\u2022\u2022 "

        initPhoto()

        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack),
            View.OnClickListener { onClickToolbarCallBack(it) })
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tvMenu),
            View.OnClickListener { showChoosePicker() })

    }

    private fun initPhoto() {
        // An unknown or missing type hits the empty else branch, so the title stays default, uri
        // stays "" and the crop ratio is left as the singleton last had it.
        val type = intent.getStringExtra("type")
        var uri: String? = ""
        when (type) {
            USER_HEAD -> {
                findViewById<GradientTextView>(R.id.tvTitle).text = "用户头像"
                val userInfo = AccountUtils.getInstance().getUserInfo()
                uri = userInfo?.headPortrait
                // MyCropOption is a shared singleton, so each branch sets the ratio again to avoid
                // inheriting the 172:83 from an earlier room screen.
                MyCropOption.getInstance().setCropRatio(aspectX, aspectY)
            }

            HISTORY_USER_HEAD -> {
                findViewById<GradientTextView>(R.id.tvTitle).text = "用户头像"
                uri = intent.getStringExtra("photoName")
                MyCropOption.getInstance().setCropRatio(aspectX, aspectY)
            }

            ROOM_ADD_IMG, ROOM_UPDATE_IMG -> {
                findViewById<GradientTextView>(R.id.tvTitle).text = "房间照片"
                uri = intent.getStringExtra("photoName")
                roomId = intent.getLongExtra("roomId", -1)
                aspectX = 172f
                aspectY = 83f
                MyCropOption.getInstance().setCropRatio(aspectX, aspectY)
            }

            else -> {
            }
        }

        // View-only mode; INVISIBLE hides the menu but keeps its layout space, so no new image can
        // be picked.
        if (intent.getBooleanExtra("isLook", false)) findViewById<TextView>(R.id.tvMenu).visibility =
            View.INVISIBLE

        // A null or empty uri falls back to the default image drawable.
        GlideUtils.loadImageCornersFromName(
            this,
            findViewById<PhotoView>(R.id.mPhoto),
            uri,
            R.drawable.icon_def_img_max
        )
    }

    private fun showChoosePicker() {
        // The listener is attached only once, when the popup is first built, so repeated taps do
        // not stack listeners.
        if (!this::headPicker.isInitialized) {
            headPicker = PopPhotoPicker(this)
            headPicker.addClickListener {
                when (it.id) {
                    com.calbenor.ble.mghome.R.id.tvGallery -> {
                        MyPermissionUtils.requestStoragePermissions {
                            // The gallery opens only if storage permission was granted; a denial
                            // does nothing.
                            if (it) {
                                openGallery()
                            }
                        }
                    }

                    com.calbenor.ble.mghome.R.id.tvTakePhoto -> {
                        MyPermissionUtils.requestCameraPermissions {
                            if (it) {
                                openCamera()
                            }
                        }
                    }
                }
            }
        }
        // Guards against showing the popup a second time while it is already open.
        if (!headPicker.isShowing) {
            headPicker.showAtLocation(findViewById<GradientTextView>(R.id.tvTitle),Gravity.BOTTOM, 0, 0)
        }
    }

    internal fun openCamera() {
        ImagePickerUtils.getInstance().openCamera(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) {
                // Only the first selected item is used, and an empty result starts no upload.
                if (result.isNotEmpty()) {
                    val localMedia = result[0]
                    // Prefers the cropped file, then the compressed one, then the original; an
                    // item that is both cut and compressed uploads cutPath.
                    uploadPath =
                        if (localMedia.isCut) localMedia.cutPath else if (localMedia.isCompressed) localMedia.compressPath else localMedia.path
                    //申请上传文件
                    mPresenter.uploadFile()
                }
            }

            // Cancelling leaves uploadPath and the shown image unchanged.
            override fun onCancel() {

            }
        })
    }

    internal fun openGallery() {
        ImagePickerUtils.getInstance().openGallery(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) {
                if (result.isNotEmpty()) {
                    val localMedia = result[0]
                    // Uses the same cropped, compressed, then original order as the camera result.
                    uploadPath =
                        if (localMedia.isCut) localMedia.cutPath else if (localMedia.isCompressed) localMedia.compressPath else localMedia.path
                    //申请上传文件
                    mPresenter.uploadFile()
                }
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Only disposes subscriptions that are not already disposed, before the base class tears down.
     */
    override fun onDestroy() {
        cameraDisposable?.run {
            if (!isDisposed) dispose()
        }
        storageDisposable?.run {
            if (!isDisposed) dispose()
        }
        super.onDestroy()
    }


    override fun getUploadFilePath(): String = uploadPath

    /**
     * For HISTORY_USER_HEAD the name is stored, but no further step runs.
     */
    override fun uploadFileSuccess(fileName: String) {
        uploadFileName = fileName

        when (intent.getStringExtra("type")) {
            // Adding a room image makes no second server call; the uploaded name is returned to
            // the caller right away.
            ROOM_ADD_IMG -> updateUserHeadSuccess(fileName)
            ROOM_UPDATE_IMG -> mPresenter.updateRoomImg()
            USER_HEAD -> mPresenter.updateUserHead()
            else -> {}
        }

    }

    override fun getUploadFileName(): String = uploadFileName
    /**
     * path is the server name returned to callers or stored, while the PhotoView loads the local
     * uploadPath.
     */
    override fun updateUserHeadSuccess(path: String) {
        when (intent.getStringExtra("type")) {
            ROOM_ADD_IMG -> {
                showToast("图片上传成功")
                val intent = Intent()
                intent.putExtra("imgName", path)
                setResult(RESULT_OK, intent)
                ActivityUtils.finishActivity(this)
            }

            ROOM_UPDATE_IMG -> {
                showToast("图片上传成功")
                GlideUtils.loadCorners(
                    this,
                    findViewById<PhotoView>(R.id.mPhoto),
                    uploadPath
                )
                val intent = Intent()
                // Echoes the caller's position extra (-1 if absent) alongside the new name so the
                // caller can match the result.
                intent.putExtra("position", this.intent.getIntExtra("position", -1))
                intent.putExtra("imgName", path)
                setResult(RESULT_OK, intent)
                ActivityUtils.finishActivity(this)
            }

            USER_HEAD -> {
                val userInfo = AccountUtils.getInstance().getUserInfo()
                // With no stored user info, nothing happens and no toast is shown.
                userInfo?.let {
                    showToast("头像上传成功")
                    it.headPortrait = path
                    GlideUtils.loadCorners(
                        this,
                        findViewById<PhotoView>(R.id.mPhoto),
                        uploadPath
                    )
                    // Saves the avatar name into the account record so later screens read the new
                    // headPortrait.
                    AccountUtils.getInstance().updateUserInfo(it)
                }
            }

            else -> {}
        }

    }

    /**
     * Read by the presenter for the room update; it is 0 unless a room type set it.
     */
    override fun getRoomId(): Long = roomId
}
