/*
 * Loads images into ImageViews with Glide, from URLs or drawable resources, with a shared
 * placeholder drawable. The name-based loaders resolve a non-empty image name to a path through
 * IPConstant. Otherwise they fall back to the given resource id, where -1 means there is no
 * fallback.
 */
package com.calbenor.ble.mgsmart.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.IPConstant

/**
 * 图片加载类
 */
class GlideUtils {
    companion object {
        fun loadCorners(context: Context, imgView: ImageView, url: String) {
            // Corners are rounded with an 18-pixel radius, and the image is resized to 300 by 300
            // before display.
            val option = RequestOptions.bitmapTransform(RoundedCorners(18))
                .override(300, 300)
            Glide.with(context)
                .load(url)
                .placeholder(R.drawable.icon_def_img_middle)
                .apply(option)
                .into(imgView)
        }
        fun loadCornersRes(context: Context, imgView: ImageView, resId: Int) {
            val option = RequestOptions.bitmapTransform(RoundedCorners(18))
                .override(300, 300)
            Glide.with(context)
                .load(resId)
                .placeholder(R.drawable.icon_def_img_middle)
                .apply(option)
                .into(imgView)
        }
        fun loadImgRes(context: Context, imgView: ImageView, resId: Int) {
            val options = RoundedCorners(18)
            // Loads the resource with a cross-fade only, without rounded corners or a placeholder.
            Glide.with(context)
                .load(resId)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgView)
        }

        fun loadImageCornersFromName(context: Context, imgView: ImageView, imgName: String?,resId:Int){
            if(imgName.isNullOrEmpty()){
                // With no name and resId -1, nothing is loaded and the view is left as it was.
                if(resId != -1){
                    loadCornersRes(context,imgView,resId)
                }
            }else{
                var imgPath = IPConstant.getInstance().getImagePath(imgName)
                GlideUtils.loadCorners(context,imgView,imgPath)
            }

        }
        fun loadImageFromName(context: Context, imgView: ImageView, imgName: String?,resId:Int){
            if(imgName.isNullOrEmpty()){
                if(resId != -1){
                    Glide.with(context)
                        .load(resId)
                        .placeholder(R.drawable.icon_def_img_middle)
                        .into(imgView)
                }
            }else{
                var imgPath = IPConstant.getInstance().getImagePath(imgName)
                // When an image name is given, resId serves as the placeholder shown while the
                // path loads, and -1 selects the default placeholder.
                if(resId == -1){
                    Glide.with(context)
                        .load(imgPath)
                        .placeholder(R.drawable.icon_def_img_middle)
                        .into(imgView)
                }else{
                    Glide.with(context)
                        .load(imgPath)
                        .placeholder(resId)
                        .into(imgView)
                }

            }

        }
    }
}
