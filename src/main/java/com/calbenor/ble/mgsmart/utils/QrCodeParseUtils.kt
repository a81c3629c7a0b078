package com.calbenor.ble.mgsmart.utils

import org.json.JSONObject

/**
 * Reads the user's phone number out of a scanned user QR code.
 */
object QrCodeParseUtils {

    /**
     * A user code holds `{"p": phone, "t": time}` encrypted with [AESUtil] (UserInfoPresenter.createQR).
     * Returns the phone, or null when the content is no such code.
     */
    @JvmStatic
    fun getUserPhone(content: String?): Any? {
        return try {
            val json = JSONObject(AESUtil.decryptAES(content?.trim() ?: return null))
            if (json.has("p")) json.get("p").toString() else null
        } catch (e: Exception) {
            null
        }
    }
}
