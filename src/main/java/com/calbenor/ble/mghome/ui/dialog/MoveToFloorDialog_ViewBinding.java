/*
 * Binds MoveToFloorDialog's recycler view and sends clicks on both the cancel and sure buttons to
 * the single onClickBtn, which tells them apart by view id. The button views are held here, not in
 * dialog fields, so unbind can detach their listeners.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

/**
 * 移动到楼层
 */
public class MoveToFloorDialog_ViewBinding implements Unbinder {
  private MoveToFloorDialog target;
  private View btnCancelView;
  private View btnSureView;

  public MoveToFloorDialog_ViewBinding(MoveToFloorDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public MoveToFloorDialog_ViewBinding(final MoveToFloorDialog target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
      // Only the listener needs this button, so it is found as a plain View and not cast.
      View btnCancel= Utils.findRequiredView(source, R.id.btnCancel, "method 'onClickBtn'");
    btnCancelView = btnCancel;
    btnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickBtn(view);
      }
    });
      View btnSure= Utils.findRequiredView(source, R.id.btnSure, "method 'onClickBtn'");
    btnSureView = btnSure;
    btnSure.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickBtn(view);
      }
    });
  }

  @Override
  public void unbind() {
    MoveToFloorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;

    // Listeners go before the references; otherwise later clicks could reach a dialog whose
    // recycler field is null.
    btnCancelView.setOnClickListener(null);
      btnSureView.setOnClickListener(null);
      btnCancelView = null;
      btnSureView = null;
  }
}
