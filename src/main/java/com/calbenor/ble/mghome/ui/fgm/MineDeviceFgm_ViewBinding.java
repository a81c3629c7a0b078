/*
 * Binds the two recycler views of MineDeviceFgm from its inflated layout and clears them again on
 * unbind. Each lookup fails with an exception if the id is missing or the view is not a
 * RecyclerView.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class MineDeviceFgm_ViewBinding implements Unbinder {
  private MineDeviceFgm target;

  public MineDeviceFgm_ViewBinding(MineDeviceFgm target, View source) {
    this.target = target;

    target.menuRecycler = Utils.findRequiredViewAsType(source, R.id.menuRecycler, "field 'menuRecycler'", RecyclerView.class);
    target.contentRecycler = Utils.findRequiredViewAsType(source, R.id.contentRecycler, "field 'contentRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MineDeviceFgm target = this.target;
    // A second unbind throws, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuRecycler = null;
    target.contentRecycler = null;
  }
}
