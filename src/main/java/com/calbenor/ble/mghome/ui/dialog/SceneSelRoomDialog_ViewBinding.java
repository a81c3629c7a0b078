/*
 * Connects SceneSelRoomDialog to its layout. It fills mRecycler and routes the cancel and sure
 * buttons to onClickCancel and onClickSure. Debouncing listeners drop a click that follows another
 * too closely. Each lookup is required, so a missing id throws. unbind clears the field and both
 * listeners, and it may run only once.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class SceneSelRoomDialog_ViewBinding implements Unbinder {
  private SceneSelRoomDialog target;

  private View btnCancelView;
  private View btnSureView;

  public SceneSelRoomDialog_ViewBinding(SceneSelRoomDialog target) {
    // Views are searched under the dialog window's decor view, so the dialog's layout must already
    // be installed or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public SceneSelRoomDialog_ViewBinding(final SceneSelRoomDialog target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClickCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSure, "method 'onClickSure'");
    btnSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSure(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SceneSelRoomDialog target = this.target;
    // A second unbind fails here instead of touching views it has already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSureView.setOnClickListener(null);
    btnSureView = null;
  }
}
