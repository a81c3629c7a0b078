/*
 * Exposes one flag telling whether the build uses the "pad" product flavor.
 */
package com.calbenor.ble.mgsmart.utils

import com.calbenor.ble.mgsmart.BuildConfig

class APPUtils {

    companion object {

        val isHDVersions get() = BuildConfig.FLAVOR == "pad"

    }


}
