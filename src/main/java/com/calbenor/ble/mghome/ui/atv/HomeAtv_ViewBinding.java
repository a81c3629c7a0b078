/*
 * Connects HomeAtv's view fields and bottom-button clicks to a layout, and undoes that link on
 * unbind. The constructor looks up each id under a root view, stores the cast views in the
 * activity's package-visible fields, and routes clicks on both btnAllRoom and btnSelRoom to
 * onClickBottomBtn. unbind nulls those fields and click listeners, and may run only once per
 * binding.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class HomeAtv_ViewBinding implements Unbinder {
  private HomeAtv target;

  private View allRoomClickView;
  private View selRoomClickView;

  public HomeAtv_ViewBinding(HomeAtv target) {
    // Uses the window's decor view as the root, so every id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public HomeAtv_ViewBinding(final HomeAtv target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    target.mTagRecycler = Utils.findRequiredViewAsType(source, R.id.mTagRecycler, "field 'mTagRecycler'", RecyclerView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.mPager, "field 'mPager'", ViewPager.class);
    target.v1 = Utils.findRequiredView(source, R.id.v1, "field 'v1'");
    target.v2 = Utils.findRequiredView(source, R.id.v2, "field 'v2'");
    target.v3 = Utils.findRequiredView(source, R.id.v3, "field 'v3'");
    target.v4 = Utils.findRequiredView(source, R.id.v4, "field 'v4'");
    target.v5 = Utils.findRequiredView(source, R.id.v5, "field 'v5'");
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.mCollToolBarLayout = Utils.findRequiredViewAsType(source, R.id.mCollToolBarLayout, "field 'mCollToolBarLayout'", CollapsingToolbarLayout.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.mSpinner, "field 'mSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btnAllRoom, "field 'btnAllRoom' and method 'onClickBottomBtn'");
    target.btnAllRoom = Utils.castView(view, R.id.btnAllRoom, "field 'btnAllRoom'", Button.class);
    // The clicked view is kept so unbind can remove its listener later.
    allRoomClickView = view;
    // DebouncingOnClickListener drops clicks that follow too closely after one it has just passed
    // on, so a fast double tap reaches onClickBottomBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBottomBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSelRoom, "field 'btnSelRoom' and method 'onClickBottomBtn'");
    target.btnSelRoom = Utils.castView(view, R.id.btnSelRoom, "field 'btnSelRoom'", Button.class);
    selRoomClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBottomBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching the activity again.
    this.target = null;

    target.mToolbar = null;
    target.mTagRecycler = null;
    target.mPager = null;
    target.v1 = null;
    target.v2 = null;
    target.v3 = null;
    target.v4 = null;
    target.v5 = null;
    target.appBarLayout = null;
    target.mCollToolBarLayout = null;
    target.mSpinner = null;
    target.btnAllRoom = null;
    target.btnSelRoom = null;

    // Listeners are removed from the kept views so those views no longer call back into the
    // activity.
    allRoomClickView.setOnClickListener(null);
    allRoomClickView = null;
    selRoomClickView.setOnClickListener(null);
    selRoomClickView = null;
  }
}
