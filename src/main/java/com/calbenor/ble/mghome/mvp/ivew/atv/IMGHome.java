/*
 * Marker view contract that declares nothing beyond BaseView.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;

public interface IMGHome extends BaseView {
}
