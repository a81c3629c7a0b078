/*
 * Shared base for the row providers that render third-party command beans in a multi-type list.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.holder

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.BaseThirdCommandBean

abstract class BaseThirdHolder : BaseItemProvider<BaseThirdCommandBean>() {

}
