/*
 * Empty view contract: it adds no methods beyond those BaseView declares.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;

public interface IComfort extends BaseView{
}
