/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the fixed key and
 * IV below. encryptAES returns Base64 text and decryptAES takes Base64 text back, so the two are
 * inverses for the same key and IV.
 */
package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils

object AESUtil {

    private var AESKey = "AES_KEY_PLACEHOLDER"
    private var CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding" //AES：加密方式 CBC：工作模式 PKCS5Padding：填充模式
    private var VIPARA = "1234567890ABCDEF" //AES为16bytes. DES为8bytes，长度不对，会报错的


    fun encryptAES(data: String): String {
        val dataBytes = ConvertUtils.string2Bytes(data)
        val keyBytes = ConvertUtils.string2Bytes(AESKey)
        val mode = CBC_PKCS5_PADDING
        val ivBytes = VIPARA.toByteArray()
        val encryptData = EncryptUtils.encryptAES2Base64(dataBytes, keyBytes, mode, ivBytes)
        return ConvertUtils.bytes2String(encryptData)
    }


    fun decryptAES(data: String): String {
        val dataBytes = ConvertUtils.string2Bytes(data)
        val keyBytes = ConvertUtils.string2Bytes(AESKey)
        val mode = CBC_PKCS5_PADDING
        val ivBytes = VIPARA.toByteArray()
        val enData = EncryptUtils.decryptBase64AES(dataBytes, keyBytes, mode, ivBytes)
        // A null result from the library becomes an empty string, so callers cannot tell a failed
        // decryption from an empty plaintext.
        return ConvertUtils.bytes2String(enData) ?: ""
    }

}
