package com.calbenor.ble.mgsmart.mvp.presenter

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty

/**
 * Presenter of the screens that need only what BasePresenter does.
 */
class EmptyPresenter : BasePresenter<IEmpty>()
