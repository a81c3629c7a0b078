/*
 * Binds PanelListAtv's four annotated view fields by looking up each id in a source view, by
 * default the activity's decor view. Unbinding sets the fields back to null.
 * findRequiredViewAsType fails when a view is missing or has the wrong type.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class PanelListAtv_ViewBinding implements Unbinder {
  private PanelListAtv target;

  public PanelListAtv_ViewBinding(PanelListAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  public PanelListAtv_ViewBinding(PanelListAtv target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    PanelListAtv target = this.target;
    // Clearing target first makes a second unbind call throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
  }
}
