/*
 * Binds the four views of the device selection screen by id onto the activity's fields and clears
 * them again in unbind.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class BleSelEnterEnterGroupAtv_ViewBinding implements Unbinder {
  private BleSelEnterEnterGroupAtv target;

  @UiThread
  public BleSelEnterEnterGroupAtv_ViewBinding(BleSelEnterEnterGroupAtv target) {
    // Uses the window's decor view as the root in which all the ids are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BleSelEnterEnterGroupAtv_ViewBinding(BleSelEnterEnterGroupAtv target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type; the quoted field name appears in that error.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BleSelEnterEnterGroupAtv target = this.target;
    // A second unbind call throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.mRecycler = null;
  }
}
