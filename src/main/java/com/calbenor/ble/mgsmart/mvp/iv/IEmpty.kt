package com.calbenor.ble.mgsmart.mvp.iv

import com.calbenor.ble.mgsmart.base.BaseView

/**
 * View of the screens whose presenter needs nothing beyond BaseView.
 */
interface IEmpty : BaseView
