/*
 * Binds the fragment's mRecycler field to the R.id.mRecycler view inside the source view, and
 * clears that field again on unbind. findRequiredViewAsType throws if the view is missing or is
 * not a RecyclerView.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class DeviceListFgm_ViewBinding implements Unbinder {
  private DeviceListFgm target;

  @UiThread
  public DeviceListFgm_ViewBinding(DeviceListFgm target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeviceListFgm target = this.target;
    // unbind may run only once. Clearing target makes a second call throw instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
