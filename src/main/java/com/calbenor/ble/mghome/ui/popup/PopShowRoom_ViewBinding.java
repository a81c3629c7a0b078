/*
 * Looks up the RecyclerView with id mRecycler in the popup's inflated root and assigns it to
 * PopShowRoom's field. unbind clears that field, and a second unbind throws because the target is
 * already nulled.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class PopShowRoom_ViewBinding implements Unbinder {
  private PopShowRoom target;

  public PopShowRoom_ViewBinding(PopShowRoom target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PopShowRoom target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
