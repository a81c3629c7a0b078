package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

/**
 * View of the settings menu (SettingMainAtv); it needs nothing beyond BaseView.
 */
interface ISetting : BaseView
