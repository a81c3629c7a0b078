/*
 * Exposes mDevList of one bound PopDevListInfo as a mutable Kotlin property reference, reading and
 * writing the field directly. It reports the name mDevList, PopDevListInfo as owner and the JVM
 * getter signature.
 */
package com.calbenor.ble.mgsmart.ui.pop

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to [PopDevListInfo.mDevList].
 */
internal class PopDevListInfoDevListReference(receiver: PopDevListInfo) : MutablePropertyReference0(receiver) {

    public override fun get(): Any? {
        return (receiver as PopDevListInfo).mDevList
    }

    public override fun set(value: Any?) {
        // A non-List value fails with ClassCastException. Element types are not checked.
        @Suppress("UNCHECKED_CAST")
        (receiver as PopDevListInfo).mDevList = value as List<MGDeviceBean>
    }

    override val name: String
        get() = "mDevList"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PopDevListInfo::class.java)
    }

    override fun getSignature(): String {
        return "getMDevList()Ljava/util/List;"
    }

}
