/*
 * Butter Knife binding for SceneListAtv. The constructor finds each required view in the source
 * view and assigns it to the activity's field. It also sends debounced clicks on btnAdd to
 * onClickAddScene. unbind sets those fields back to null and removes the click listener. A second
 * call to unbind throws, because the target has already been cleared.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.ui.custom.SyncSceneLayout;

public class SceneListAtv_ViewBinding implements Unbinder {
  private SceneListAtv target;

  /**
   * The btnAdd view is kept so that unbind can remove its click listener after the activity's
   * field has been cleared.
   */
  private View btnAddView;

  @UiThread
  public SceneListAtv_ViewBinding(SceneListAtv target) {
    // Binds against the window's decor view, so every id is searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SceneListAtv_ViewBinding(final SceneListAtv target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClickAddScene'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageView.class);
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddScene(clicked);
      }
    });
    target.syncLayout = Utils.findRequiredViewAsType(source, R.id.mySyncLayout, "field 'syncLayout'", SyncSceneLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneListAtv target = this.target;
    // target becomes null after the first unbind, so calling unbind again fails here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.btnAdd = null;
    target.syncLayout = null;
    target.appBarLayout = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
