package com.calbenor.ble.mgsmart.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks pictures before upload.
 */
object CompressionUtils {

    /** Longest side, in pixels, of a compressed picture. */
    private const val MAX_SIDE = 1280

    /**
     * Decodes [srcPath] scaled down by a power of two until its longest side is at most 1280 px
     * and writes it to [destPath] as a JPEG (quality 80). Returns false when the source can't be
     * decoded or the file can't be written.
     */
    @JvmStatic
    fun compressionPictureByScale(srcPath: String, destPath: String): Boolean {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(srcPath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(srcPath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return false
        return try {
            File(destPath).parentFile?.mkdirs()
            FileOutputStream(destPath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            bitmap.recycle()
        }
    }
}
