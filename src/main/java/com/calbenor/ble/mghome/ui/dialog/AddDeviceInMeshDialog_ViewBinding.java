/*
 * Finds the title, the list and both buttons in the dialog's view tree and stores them in the
 * dialog's fields. Clicks on both buttons go to onClickBtn, which tells them apart by view id.
 * DebouncingOnClickListener drops a click that comes right after another. unbind clears the fields
 * and detaches both click listeners, and a second unbind throws.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class AddDeviceInMeshDialog_ViewBinding implements Unbinder {
  private AddDeviceInMeshDialog target;

  private View view7f09003b;

  private View view7f09003a;

  public AddDeviceInMeshDialog_ViewBinding(AddDeviceInMeshDialog target) {
    // Uses the window's decor view, so the dialog's content must be set before binding or the
    // required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceInMeshDialog_ViewBinding(final AddDeviceInMeshDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnExit, "field 'btnExit' and method 'onClickBtn'");
    target.btnExit = Utils.castView(view, R.id.btnExit, "field 'btnExit'", Button.class);
    view7f09003b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEnter, "field 'btnEnter' and method 'onClickBtn'");
    target.btnEnter = Utils.castView(view, R.id.btnEnter, "field 'btnEnter'", Button.class);
    view7f09003a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceInMeshDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.mRecycler = null;
    target.btnExit = null;
    target.btnEnter = null;

    // The button views are kept in these fields only so their click listeners can be removed here.
    view7f09003b.setOnClickListener(null);
    view7f09003b = null;
    view7f09003a.setOnClickListener(null);
    view7f09003a = null;
  }
}
