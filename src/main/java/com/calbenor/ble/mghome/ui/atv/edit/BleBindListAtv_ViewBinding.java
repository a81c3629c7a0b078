/*
 * Looks up BleBindListAtv's list, add button and toolbar views by id and stores them in the
 * activity's fields. Clicks on btnAdd are debounced and sent to onAddBind. btnAdd is the only view
 * with a listener, so it is the only view this binder keeps for unbind.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class BleBindListAtv_ViewBinding implements Unbinder {
  private BleBindListAtv target;

  private View view2131296307;

  public BleBindListAtv_ViewBinding(BleBindListAtv target) {
    // The decor view is the search root, so the layout must already be inflated into the window.
    this(target, target.getWindow().getDecorView());
  }

  public BleBindListAtv_ViewBinding(final BleBindListAtv target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    // If btnAdd is not an ImageView, castView throws, naming the field from this description.
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onAddBind'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageView.class);
    view2131296307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddBind(p0);
      }
    });
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    BleBindListAtv target = this.target;
    // unbind is allowed only once; a second call fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.btnAdd = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;

    // Removing the listener drops its captured reference to the activity.
    view2131296307.setOnClickListener(null);
    view2131296307 = null;
  }
}
