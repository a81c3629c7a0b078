/*
 * Butter Knife view binding for SelBleBindAtv. The constructor looks up five views by id and
 * stores them in the activity's fields, failing with a named field if a view is missing. unbind
 * clears those fields and releases the activity.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class SelBleBindAtv_ViewBinding implements Unbinder {
  private SelBleBindAtv target;

  public SelBleBindAtv_ViewBinding(SelBleBindAtv target) {
    // With no source view, the lookup uses the window's decor view, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public SelBleBindAtv_ViewBinding(SelBleBindAtv target, View source) {
    this.target = target;

    target.menuRecycler = Utils.findRequiredViewAsType(source, R.id.menuRecycler, "field 'menuRecycler'", RecyclerView.class);
    target.contentRecycler = Utils.findRequiredViewAsType(source, R.id.contentRecycler, "field 'contentRecycler'", RecyclerView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    SelBleBindAtv target = this.target;
    // A second unbind throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuRecycler = null;
    target.contentRecycler = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
  }
}
