package com.calbenor.ble.mgsmart.utils

import android.net.Uri
import org.json.JSONObject

/**
 * Reads the user's phone number out of a scanned user QR code.
 */
object QrCodeParseUtils {

    /**
     * Accepts the three forms a user code can take: a JSON object with a "phone" field
     * (`{"phone":"13800138000"}`), a link with a `phone` query parameter
     * (`...?phone=13800138000`), or the bare number. Returns the phone, or null when the content
     * holds none.
     */
    @JvmStatic
    fun getUserPhone(content: String?): Any? {
        val text = content?.trim() ?: return null
        if (text.startsWith("{")) {
            return try {
                val json = JSONObject(text)
                if (json.has("phone")) json.get("phone").toString() else null
            } catch (e: Exception) {
                null
            }
        }
        if (text.contains("phone=")) {
            return try {
                Uri.parse(text).getQueryParameter("phone")
            } catch (e: Exception) {
                null
            }
        }
        return if (text.all { it.isDigit() || it == '+' }) text else null
    }
}
