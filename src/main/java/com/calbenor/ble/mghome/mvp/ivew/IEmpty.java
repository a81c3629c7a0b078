/*
 * View contract that adds no methods to BaseView, for screens that need none.
 */
package com.calbenor.ble.mghome.mvp.ivew;

import com.calbenor.ble.mghome.base.BaseView;

public interface IEmpty extends BaseView {

}
