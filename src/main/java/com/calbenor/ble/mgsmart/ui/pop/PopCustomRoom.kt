/*
 * Collects a room name from a text field and, on confirm, passes a new RoomBean built from it to
 * the callback set through setCallback. The confirm button and the icon share one debounced
 * listener. Closing the popup always hides the soft keyboard first.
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
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class PopCustomRoom(context: Context) : BasePopupWindow(context) {

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

    override fun initLayout(): Int {
        return R.layout.pop_custom_room
    }

    override fun initAfterViews() {
        // Global debouncing drops repeated clicks that arrive in quick succession across these
        // views. The icon has no branch below, so its clicks do nothing.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(mView.findViewById<Button>(R.id.btnConfirm), mView.findViewById<ImageView>(R.id.imgIcon)), object :
            View.OnClickListener {
            override fun onClick(view: View) {
                when(view.id) {
                    com.calbenor.ble.mghome.R.id.btnConfirm -> {
                        val edt = mView.findViewById<EditText>(R.id.edtName)
                        val roomName = edt.text.toString()
                        // Only an empty field is rejected; a name made of spaces passes.
                        if (TextUtils.isEmpty(roomName)) {
                            ToastUtils.showShort("请输入房间名称！")
                            return
                        }
                        val bean =
                            RoomBean(roomName, 0)
                        // setCallback must have been called first, otherwise this lateinit read
                        // throws.
                        mCallback(bean)
                        dismiss()
                    }
                    else ->{}
                }
            }
        })
    }

    private lateinit var mCallback: (room: RoomBean) -> Unit
    fun setCallback(callback: (room: RoomBean) -> Unit) {
        mCallback = callback
    }

    /**
     * Hides the keyboard tied to the name field before the window closes, whether the popup is
     * dismissed from confirm or from elsewhere.
     */
    override fun dismiss() {
        KeyboardUtils.hideSoftInput(mView.findViewById<EditText>(R.id.edtName))
        super.dismiss()
    }
}
