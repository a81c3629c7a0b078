/*
 * Binds the holder's two view fields from its item view on construction and clears them again on
 * unbind. Unbind may run only once: it nulls its own target reference first, so a second call
 * throws IllegalStateException.
 */
package com.calbenor.ble.mghome.ui.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class DeviceListAdapter$DeviceHolder_ViewBinding implements Unbinder {
  private DeviceListAdapter.DeviceHolder target;

  public DeviceListAdapter$DeviceHolder_ViewBinding(DeviceListAdapter.DeviceHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the item view has no view with this id, so any layout
    // change must keep both ids.
    target.rlLogo = Utils.findRequiredViewAsType(source, R.id.rlLogo, "field 'rlLogo'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListAdapter.DeviceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlLogo = null;
    target.tvName = null;
  }
}
