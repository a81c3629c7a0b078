/*
 * Looks up MoveToRoomDialog's recycler view in the layout and stores it in the dialog, then nulls
 * that field on unbind; the one-argument constructor searches the dialog window's decor view.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

/**
 * 移动到房间
 */
public class MoveToRoomDialog_ViewBinding implements Unbinder {
  private MoveToRoomDialog target;

  public MoveToRoomDialog_ViewBinding(MoveToRoomDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public MoveToRoomDialog_ViewBinding(MoveToRoomDialog target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MoveToRoomDialog target = this.target;
    // A second unbind throws, as the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
