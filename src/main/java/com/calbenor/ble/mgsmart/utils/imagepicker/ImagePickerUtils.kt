package com.calbenor.ble.mgsmart.utils.imagepicker

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.widget.ImageView
import androidx.exifinterface.media.ExifInterface
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Takes or picks one picture through PictureSelector and, when cropping is asked for, cuts it
 * to the ratio in MyCropOption (the centre part of the picture), so the result's cutPath holds
 * the cropped file.
 */
class ImagePickerUtils private constructor() {

    companion object {
        private val instance = ImagePickerUtils()

        fun getInstance(): ImagePickerUtils = instance

        /** JPEG quality of a cropped picture. */
        private const val CROP_QUALITY = 90
    }

    /**
     * Opens the camera; the taken picture is cropped.
     */
    fun openCamera(activity: Activity, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofImage())
            .forResult(CropResult(listener, true))
    }

    /**
     * Opens the album for one picture; it is cropped unless [crop] is false (a QR code picture
     * is decoded as it is).
     */
    @JvmOverloads
    fun openGallery(activity: Activity, listener: OnResultCallbackListener<LocalMedia>, crop: Boolean = true) {
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setMaxSelectNum(1)
            .isDisplayCamera(false)
            .forResult(CropResult(listener, crop))
    }

    /**
     * Crops each result to MyCropOption's ratio before handing the list on.
     */
    private class CropResult(
        private val listener: OnResultCallbackListener<LocalMedia>,
        private val crop: Boolean
    ) : OnResultCallbackListener<LocalMedia> {

        override fun onResult(result: ArrayList<LocalMedia>) {
            if (crop) result.forEach { cropToRatio(it) }
            listener.onResult(result)
        }

        override fun onCancel() {
            listener.onCancel()
        }

        private fun cropToRatio(media: LocalMedia) {
            val src = media.realPath ?: media.path ?: return
            val decoded = BitmapFactory.decodeFile(src) ?: return
            // a camera keeps the sensor's pixels and tags how far to turn them: crop and save them upright
            val degrees = ExifInterface(src).rotationDegrees
            val bitmap = if (degrees == 0) decoded else Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height,
                Matrix().apply { postRotate(degrees.toFloat()) }, true).also { decoded.recycle() }
            val option = MyCropOption.getInstance()
            val ratio = option.aspectX / option.aspectY
            var w = bitmap.width
            var h = (w / ratio).toInt()
            if (h > bitmap.height) {
                h = bitmap.height
                w = (h * ratio).toInt()
            }
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
            val out = File(PathUtils.getExternalAppCachePath().ifEmpty { PathUtils.getInternalAppCachePath() },
                "crop_${UUID.randomUUID()}.jpg")
            try {
                out.parentFile?.mkdirs()
                FileOutputStream(out).use { cropped.compress(Bitmap.CompressFormat.JPEG, CROP_QUALITY, it) }
                media.cutPath = out.absolutePath
                media.isCut = true
                media.cropImageWidth = w
                media.cropImageHeight = h
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (cropped !== bitmap) cropped.recycle()
                bitmap.recycle()
            }
        }
    }

    /**
     * Loads the album's thumbnails and previews with Glide.
     */
    private object GlideEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView)
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
        }

        override fun pauseRequests(context: Context) {
            Glide.with(context).pauseRequests()
        }

        override fun resumeRequests(context: Context) {
            Glide.with(context).resumeRequests()
        }
    }
}
