/*
 * Looks up the dialog's list view in the view tree and stores it in mRecycler; unbind sets it back
 * to null and throws if it is called a second time.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class BleRoomDialog_ViewBinding implements Unbinder {
  private BleRoomDialog target;

  public BleRoomDialog_ViewBinding(BleRoomDialog target) {
    // Uses the window's decor view, so the dialog's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BleRoomDialog_ViewBinding(BleRoomDialog target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BleRoomDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
