/*
 * Declares a presenter that adds no members to CommControlPresenter, bound to an IEmpty view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.CommControlPresenter

class PickColorAtvPresenter : CommControlPresenter<IEmpty>() {



}
