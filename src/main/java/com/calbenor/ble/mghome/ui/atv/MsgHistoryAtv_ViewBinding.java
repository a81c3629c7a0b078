/*
 * Binds mToolbar and mRecycler of MsgHistoryAtv by id, using either the window's decor view or a
 * given root, and nulls them in unbind. A missing or wrongly typed view makes the lookup throw.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class MsgHistoryAtv_ViewBinding implements Unbinder {
  private MsgHistoryAtv target;

  @UiThread
  public MsgHistoryAtv_ViewBinding(MsgHistoryAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgHistoryAtv_ViewBinding(MsgHistoryAtv target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgHistoryAtv target = this.target;
    // The target is cleared before the fields, so calling unbind twice throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecycler = null;
  }
}
