/*
 * Lets the user rename a device and optionally pick a room, then passes both to a caller-supplied
 * callback. The title, hint and text setters store their values in fields that initAfter copies
 * into the views, and they also write to the views directly when the name field can be found.
 * Tapping the room row opens a MoveDeviceToRoomDialog. Its result fills the room label and turns
 * the right-hand icon into a clear button that calls reset. Confirming checks the name before it
 * invokes the callback and closes the dialog.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.EmojiExcludeFilter
import com.ralrirex.connectedmesh.lib.util.Util

class EditDeviceDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    /**
     * Lateinit, so pressing confirm with a valid name before setCallBackName has been called
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var callBack: (String, RoomBean?) -> Unit
    private var content: CharSequence? = null
    private var hint: CharSequence? = null
    /**
     * The room picked in the child dialog. It stays null until a room is chosen and goes back to
     * null on reset, and in either case the callback receives null.
     */
    private var mSelRoom: RoomBean? = null


    /**
     * 设备名称最大字节长度
     */
    private var maxByteSize = 30

    private var dialogTitle:CharSequence? = null
    /**
     * Created on first use by showSelRoomDlg and reused after that.
     */
    internal lateinit var moveDeviceToRoomDlg: MoveDeviceToRoomDialog

    fun setCallBackName(callBack: (String, RoomBean?) -> Unit): EditDeviceDialog {
        this.callBack = callBack
        return this
    }

    override fun initAfter() {
        findViewById<ImageView>(R.id.imgRight).isClickable = false
        dialogTitle?.let {
            findViewById<GradientTextView>(R.id.tvTitle).text = it
        }

        hint?.let {
            findViewById<EditText>(R.id.edtName).hint = it
        }
        content?.let {
            findViewById<EditText>(R.id.edtName).text = Editable.Factory.getInstance().newEditable(it)
        }
        findViewById<EditText>(R.id.edtName).filters = arrayOf(EmojiExcludeFilter())

        findViewById<LinearLayout>(R.id.llRoom).setOnClickListener {
            showSelRoomDlg()
        }


        ClickUtils.applySingleDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnCancel),
                findViewById<Button>(R.id.btnSure),
                findViewById<ImageView>(R.id.imgRight)
            ), View.OnClickListener {
                when (it.id) {
                    R.id.btnCancel -> {
                        dismiss()
                    }
                    R.id.btnSure -> {
                        // The checks run in order: first an empty name, then the size of the
                        // converted name against maxByteSize. With the limit of 30, a name whose
                        // Util.toUtf8 array has 31 entries is refused and the dialog stays open.
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtName).text)) {
                            ToastUtils.showShort("请输入名称后保存")
                        } else if (Util.toUtf8(findViewById<EditText>(R.id.edtName).text.toString()).size > maxByteSize) {
                            ToastUtils.showShort("名称过长，请重新输入")
                        } else {
                            // The callback runs before dismiss, which clears the field, so the
                            // name is read while it is still there.
                            callBack(findViewById<EditText>(R.id.edtName).text.toString(), mSelRoom)
                            dismiss()
                        }
                    }
                    R.id.imgRight -> {
                        reset()
                    }
                }
            })
    }

    override fun initLayout(): Int = R.layout.dialog_edit_device


    /**
     * Returns the room choice to none: the label is emptied, the down-arrow icon comes back and
     * the icon is made unclickable until another room is picked.
     */
    fun reset(): EditDeviceDialog {
        mSelRoom = null
        if (findViewById<TextView>(R.id.tvRoomName) != null) {
            findViewById<TextView>(R.id.tvRoomName).text = ""
        }
        findViewById<ImageView>(R.id.imgRight).setImageResource(R.mipmap.ic_down_sj_max)
        findViewById<ImageView>(R.id.imgRight).isClickable = false
        return this
    }

    fun setHint(hint: CharSequence): EditDeviceDialog {
        this.hint = hint
        if (findViewById<EditText>(R.id.edtName) != null) {
            this.hint?.let {
                findViewById<EditText>(R.id.edtName).hint = it
            }
        }
        return this
    }

    /**
     * A null content gives an empty field; otherwise the cursor is placed after the last
     * character.
     */
    fun setContent(content: String?): EditDeviceDialog {
        this.content = content
        if (findViewById<EditText>(R.id.edtName) != null) {
            findViewById<EditText>(R.id.edtName).text = Editable.Factory.getInstance().newEditable(this.content)
            this.content?.let {
                val length = it.length
                findViewById<EditText>(R.id.edtName).setSelection(length)
            }

        }

        return this
    }


    /**
     * 显示选择房间弹窗
     */
    private fun showSelRoomDlg() {
        if (!this::moveDeviceToRoomDlg.isInitialized) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(context)
        }
        // The callback is set again on every opening and replaces the previous one on the reused
        // dialog.
        moveDeviceToRoomDlg.setCallBack {
            mSelRoom = it
            findViewById<TextView>(R.id.tvRoomName).text = it.roomName
            findViewById<ImageView>(R.id.imgRight).setImageResource(R.mipmap.ic_error)
            findViewById<ImageView>(R.id.imgRight).isClickable = true

        }
        moveDeviceToRoomDlg.show()
    }

    /**
     * Hides the keyboard and empties the name field so typed text does not show the next time; the
     * chosen room is left as it is.
     */
    override fun dismiss() {
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtName))
        findViewById<EditText>(R.id.edtName).text.clear()
        super.dismiss()
    }
}
