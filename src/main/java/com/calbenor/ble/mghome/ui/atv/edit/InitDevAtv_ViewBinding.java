/*
 * Fills InitDevAtv's toolbar, list and swipe-refresh fields from the source view with required
 * ButterKnife lookups, each of which throws if the id is absent or the view has another type.
 * unbind nulls them again, and no click listeners are attached here.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class InitDevAtv_ViewBinding implements Unbinder {
  private InitDevAtv target;

  /**
   * Uses the window's decor view, so the content view must be set first.
   */
  public InitDevAtv_ViewBinding(InitDevAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  public InitDevAtv_ViewBinding(InitDevAtv target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.mSwipe = Utils.findRequiredViewAsType(source, R.id.mSwipe, "field 'mSwipe'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    InitDevAtv target = this.target;
    // A second unbind throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.mRecycler = null;
    target.mSwipe = null;
  }
}
