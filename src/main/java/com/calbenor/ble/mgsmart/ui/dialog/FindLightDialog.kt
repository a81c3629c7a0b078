/*
 * Shows a dialog where the user enters a name for a found light, optionally picks a room, and
 * confirms; the name and room then go to the callback set through setCallBackName. Setters store
 * the hint and content and also write them into the edit field when it can be found, while
 * initAfter applies any stored title, hint and content once the layout is built. Tapping the room
 * row opens a MoveDeviceToRoomDialog that is created once and reused. Choosing a room stores it
 * and turns the right icon into a clickable clear button, and reset undoes both. Every dismissal
 * hides the keyboard and empties the name field.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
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
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.icon
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.EmojiExcludeFilter
import com.ralrirex.connectedmesh.lib.util.Util

/**
 * 找灯弹窗
 */
class FindLightDialog(context: Context) : BaseDialog(
    context, R.style.BaseDialogNoBgStyle
)  {
    /**
     * Kept so that values set before initAfter runs can still be applied to the views there.
     */
    private var content: CharSequence? = null
    private var hint: CharSequence? = null
    private var dialogTitle: CharSequence? = null
    /**
     * Lateinit, so pressing confirm with a valid name before setCallBackName is called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callBack:((name: String, mSelRoom: RoomBean?) -> Unit)

    /**
     * The chosen room, or null when none is picked or after reset; it is passed to the callback as
     * is.
     */
    private var mSelRoom: RoomBean? = null
    //默认设备名称限制byte长度
    private var maxByteSize = 30

    /**
     * Created on the first tap of the room row and reused after that, so only one room picker
     * exists per dialog.
     */
    private lateinit var moveDeviceToRoomDlg: MoveDeviceToRoomDialog

    fun setCallBackName(callBack: (name: String, mSelRoom: RoomBean?) -> Unit): FindLightDialog {
        this.callBack = callBack
        return this
    }


    override fun initAfter() {
        //默认右侧图标不可点击
        findViewById<ImageView>(R.id.imgRight).isClickable = false
        dialogTitle?.let {
            findViewById<GradientTextView>(R.id.tvTitle).setText(it)
        }

        hint?.let {
            findViewById<EditText>(R.id.edtName).hint = it
        }
        content?.let {
            val editable: Editable = Editable.Factory.getInstance().newEditable(it)
            findViewById<EditText>(R.id.edtName).text = editable
        }
        findViewById<EditText>(R.id.edtName).filters =
            arrayOf<InputFilter>(EmojiExcludeFilter()
            )


        findViewById<LinearLayout>(R.id.llRoom).setOnClickListener {
            showSelRoomDlg()
        }

        ClickUtils.applySingleDebouncing(arrayOf(
            findViewById<Button>(R.id.btnCancel),
            findViewById<Button>(R.id.btnSure),
            findViewById<ImageView>(R.id.imgRight)
        ), {
            when (it.id){
                com.calbenor.ble.mghome.R.id.btnCancel -> {
                    dismiss()
                }
                com.calbenor.ble.mghome.R.id.btnSure -> {
                    val deviceName = findViewById<EditText>(R.id.edtName)
                        .text.toString()
                    if (TextUtils.isEmpty(deviceName)) {
                        ToastUtils.showShort("请输入名称后保存")
                    } else if (Util.toUtf8(deviceName).size > maxByteSize) {
                        ToastUtils.showShort("名称过长，请重新输入")
                    } else {
                        // dismiss clears the edit field, but deviceName was already copied to a
                        // String, so the callback still gets the entered name.
                        dismiss()
                        callBack.invoke(deviceName,mSelRoom)
                    }
                }
                com.calbenor.ble.mghome.R.id.imgRight -> {
                    // imgRight is clickable only after a room has been chosen, so this tap clears
                    // that choice.
                    reset()
                }
                else -> {

                }
            }
        })


    }




    /**
     * Clears the room and restores the down-arrow icon. The icon is made unclickable again until
     * another room is picked.
     */
    fun reset(): FindLightDialog {
        mSelRoom = null
        findViewById<TextView>(R.id.tvRoomName)?.let {
            findViewById<TextView>(R.id.tvRoomName)!!.text = ""
        }
        findViewById<ImageView>(R.id.imgRight).setImageResource(com.calbenor.ble.mgsmart.R.mipmap.ic_down_sj_max)
        findViewById<ImageView>(R.id.imgRight).isClickable = false
        return this
    }


    fun setHint(hint: CharSequence): FindLightDialog {
        this.hint = hint
        findViewById<EditText>(R.id.edtName)?.let {
            findViewById<EditText>(R.id.edtName).hint = hint
        }
        return this
    }


    /**
     * After the text is replaced, the cursor is moved to its end. The length comes from the stored
     * content, so a null content leaves the cursor where it is.
     */
    fun setContent(content: String?): FindLightDialog {
        this.content = content
        findViewById<EditText>(R.id.edtName)?.let {
            val editable: Editable = Editable.Factory.getInstance().newEditable(content)
            findViewById<EditText>(R.id.edtName).text = editable

            this@FindLightDialog.content?.let {
                val length: Int = it.length
                findViewById<EditText>(R.id.edtName).setSelection(length)
            }
        }

        return this
    }


    /**
     * Passes 1 for on and 0 for off to the device's icon lookup and shows the icon it returns.
     */
    fun setOnOff(device: MGDeviceBean, onOff: Boolean) {
        val iconId: Int = device.icon(if (onOff) 1 else 0)
        findViewById<ImageView>(R.id.imgIcon).setImageResource(iconId)
    }

    private fun showSelRoomDlg() {
        if (!::moveDeviceToRoomDlg.isInitialized){
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(context)
        }
        moveDeviceToRoomDlg?.let {
            // The picker's callback is set again on every open, always pointing back to this
            // dialog's room fields.
            it.setCallBack {
                mSelRoom = it
                findViewById<TextView>(R.id.tvRoomName).text = it.roomName
                findViewById<ImageView>(R.id.imgRight).setImageResource(com.calbenor.ble.mgsmart.R.mipmap.ic_error)
                findViewById<ImageView>(R.id.imgRight).isClickable = true
            }
            it.show()
        }
    }


    override fun show() {
        super.show()
    }

    /**
     * The field is emptied on every close, including after confirm. Content shown earlier is not
     * shown again unless setContent is called.
     */
    override fun dismiss() {
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtName))
        findViewById<EditText>(R.id.edtName)!!.text.clear()
        super.dismiss()
    }

    override fun initLayout(): Int  = com.calbenor.ble.mgsmart.R.layout.dialog_find_light
}
