/*
 * Binds the fragment's mRecycler field to the view with id mRecycler when the fragment's layout is
 * attached, and clears it again on unbind. The lookup throws if the layout has no such
 * RecyclerView. Calling unbind a second time throws, because the target is already null.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class MineDeviceExpandFgm_ViewBinding implements Unbinder {
  private MineDeviceExpandFgm target;

  public MineDeviceExpandFgm_ViewBinding(MineDeviceExpandFgm target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MineDeviceExpandFgm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
