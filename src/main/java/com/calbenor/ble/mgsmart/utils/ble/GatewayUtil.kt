/*
 * Decodes a gateway's IP configuration bytes into the GatewayConfigBean held by the single
 * GatewayUtil instance, then wraps that bean in an Observable subscribed on the Android main
 * thread.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.blankj.utilcode.util.ConvertUtils
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.utils.NumUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class GatewayUtil {
    companion object {
        /**
         * Lazy SYNCHRONIZED initialisation gives concurrent first callers the same instance, so
         * every caller shares one mConfigBean.
         */
        val instance: GatewayUtil by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { GatewayUtil() })
    }

    /**
     * While this is null, every field write in onIpCurrentGet is skipped and nothing is emitted.
     */
    private var mConfigBean: GatewayConfigBean? = null

    /**
     * 网关 ip地址、子网掩码、网关地址 、端口
     */
    fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        ip?.let {
            // Fewer than 15 bytes leaves the bean untouched, and bytes after index 14 are ignored.
            if (it.size >= 15) {
                mConfigBean?.ipAddress = it.slice(0..3).joinToString(separator = ".") {
                    NumUtils.byteTo255(it).toString()
                }
                mConfigBean?.routerAddress = it.slice(4..7).joinToString(separator = ".") {
                    NumUtils.byteTo255(it).toString()
                }
                mConfigBean?.subnetMask = it.slice(8..11).joinToString(separator = ".") {
                    NumUtils.byteTo255(it).toString()
                }
                // Bytes 12 and 13 form a big-endian port. Only the low byte is padded to two
                // digits: values 1 and 5 give "1"+"05", which is 0x105 = 261; unpadded, this would
                // be "15", which is 21.
                var hex = NumUtils.byteTo255(ip[12]).toString(16) + NumUtils.byteTo255(ip[13]).toString(16).padStart(2, '0')
                mConfigBean?.port = ConvertUtils.hexString2Int(hex)
                mConfigBean?.mode = NumUtils.byteTo255(ip[14])
            }
        }
        // The elvis return exits before any Observable is built when no bean is set.
        Observable.just(mConfigBean ?: return)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {

            }

    }

    fun gatewayGetIpInfo(){

    }


    fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte) {

    }


}
