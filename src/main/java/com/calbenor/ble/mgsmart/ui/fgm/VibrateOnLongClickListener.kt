/*
 * Long-press listener that vibrates for 50 and consumes the event by returning true.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.view.View
import com.calbenor.ble.mgsmart.utils.AppCommUtil

internal object VibrateOnLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        AppCommUtil.vibrate(50)
        return true
    }
}
