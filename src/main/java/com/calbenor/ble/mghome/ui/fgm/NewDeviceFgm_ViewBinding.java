/*
 * Binds NewDeviceFgm's recycler and add button from the layout and routes add-button clicks to
 * onClickAddBle through a debouncing listener. Lookups throw if an id is missing or has the wrong
 * type.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class NewDeviceFgm_ViewBinding implements Unbinder {
  private NewDeviceFgm target;

  private View btnAddView;

  public NewDeviceFgm_ViewBinding(final NewDeviceFgm target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClickAddBle'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageView.class);
    // The view is kept so that unbind can detach its click listener.
    btnAddView = view;
    // A debouncing listener drops repeated clicks that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddBle(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewDeviceFgm target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.btnAdd = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
