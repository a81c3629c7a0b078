/*
 * Binds the five view fields of MeshManagerAtv to views looked up by id, and clears them again in
 * unbind.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class MeshManagerAtv_ViewBinding implements Unbinder {
  private MeshManagerAtv target;

  @UiThread
  public MeshManagerAtv_ViewBinding(MeshManagerAtv target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeshManagerAtv_ViewBinding(MeshManagerAtv target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view with that id is missing or is of the wrong type. The
    // field names appear in that error message.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    target.mSwipe = Utils.findRequiredViewAsType(source, R.id.mSwipe, "field 'mSwipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshManagerAtv target = this.target;
    // target is nulled before the fields, so a second unbind call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.mSwipe = null;
  }
}
