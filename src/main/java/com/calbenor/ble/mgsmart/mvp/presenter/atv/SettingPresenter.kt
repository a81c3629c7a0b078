package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISetting

/**
 * Presenter of the settings menu, which needs only what BasePresenter does.
 */
class SettingPresenter : BasePresenter<ISetting>()
