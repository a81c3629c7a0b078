/*
 * Shows a popup with a scene name field, an icon image and a confirm button. Both clickable views
 * share one debounced handler. On confirm, an empty name shows a toast and keeps the popup open,
 * while any other text closes it. setName pre-fills the field. dismiss hides the soft keyboard
 * before the window closes.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

@Deprecated("弃用")
class PopSceneNameIcon(context: Context) : BasePopupWindow(context) {
    override fun initLayout(): Int {
        return R.layout.pop_scene_name_icon
    }
    override fun initAfterViews() {
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(mView.findViewById<Button>(R.id.btnConfirm), mView.findViewById<ImageView>(R.id.imgIcon))){
            if(it.id == R.id.btnConfirm) {
                val edtName = mView.findViewById<EditText>(R.id.edtName)
                // TextUtils.isEmpty rejects only zero-length text, so a name made only of spaces
                // passes.
                if(TextUtils.isEmpty(edtName.text.toString())) {
                    ToastUtils.showShort("请输入场景名称！")
                }else{

                    dismiss()
                }
            }
        }
    }
    fun setListener(listener: PopSceneNameIconListener) {
        this.mListener = listener
    }
    private lateinit var mListener: PopSceneNameIconListener
    interface PopSceneNameIconListener{

    }

    /**
     * Looks up edtName from mView directly, so it can only be called once the layout is inflated.
     */
    fun setName(name: String) {
        mView.findViewById<EditText>(R.id.edtName).setText(name)
    }

    override fun dismiss() {
        // Hides the keyboard tied to edtName so it does not stay on screen after the popup is
        // gone.
        KeyboardUtils.hideSoftInput(mView.findViewById<EditText>(R.id.edtName))
        super.dismiss()
    }
    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }
}
