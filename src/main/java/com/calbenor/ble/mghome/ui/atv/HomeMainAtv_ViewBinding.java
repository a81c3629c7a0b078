/*
 * Binds HomeMainAtv's view fields to the views found by id under a root view. Clicks on six of
 * them (ivEdit, ivLast, tvMain, ivNext, btnAllRoom, btnSelRoom) all go to the activity's single
 * onClickBtn handler. The constructor does every lookup and attaches every listener in one pass,
 * and unbind later nulls all seventeen fields and detaches all six listeners. The clicked* fields
 * exist so unbind can still reach those views after the activity's own references are nulled.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class HomeMainAtv_ViewBinding implements Unbinder {
  private HomeMainAtv target;

  /**
   * Kept alongside target.ivEdit because unbind nulls the target fields before it removes
   * listeners. The other clicked* fields play the same role for their views.
   */
  private View clickedIvEdit;

  private View clickedIvLast;

  private View clickedTvMain;

  private View clickedIvNext;

  private View clickedBtnAllRoom;

  private View clickedBtnSelRoom;

  public HomeMainAtv_ViewBinding(HomeMainAtv atv) {
    // Uses the window's decor view as the search root, so each id below may sit anywhere in the
    // activity's view tree.
    this(atv, atv.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException naming the field when the id is not found,
   * and castView throws when the view has another class. A layout missing any of these ids
   * therefore fails here instead of leaving a null field.
   */
  public HomeMainAtv_ViewBinding(final HomeMainAtv target, View source) {
    this.target = target;

    View view;
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivEdit, "field 'ivEdit' and method 'onClickBtn'");
    target.ivEdit = Utils.castView(view, R.id.ivEdit, "field 'ivEdit'", ImageView.class);
    clickedIvEdit = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // released on the next main-thread frame, so a fast double tap calls onClickBtn once. Since
    // all six views call the same method, the view passed in p0 is the only thing telling
    // onClickBtn which one was clicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivLast, "field 'ivLast' and method 'onClickBtn'");
    target.ivLast = Utils.castView(view, R.id.ivLast, "field 'ivLast'", ImageView.class);
    clickedIvLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMain, "field 'tvMain' and method 'onClickBtn'");
    target.tvMain = Utils.castView(view, R.id.tvMain, "field 'tvMain'", TextView.class);
    clickedTvMain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivNext, "field 'ivNext' and method 'onClickBtn'");
    target.ivNext = Utils.castView(view, R.id.ivNext, "field 'ivNext'", ImageView.class);
    clickedIvNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAllRoom, "field 'btnAllRoom' and method 'onClickBtn'");
    target.btnAllRoom = Utils.castView(view, R.id.btnAllRoom, "field 'btnAllRoom'", Button.class);
    clickedBtnAllRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSelRoom, "field 'btnSelRoom' and method 'onClickBtn'");
    target.btnSelRoom = Utils.castView(view, R.id.btnSelRoom, "field 'btnSelRoom'", Button.class);
    clickedBtnSelRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.llBtn, "field 'llBtn'", LinearLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.mPager, "field 'mPager'", ViewPager.class);
    // v1 to v6 are bound as plain View, with no type check, because no class is given.
    target.v1 = Utils.findRequiredView(source, R.id.v1, "field 'v1'");
    target.v2 = Utils.findRequiredView(source, R.id.v2, "field 'v2'");
    target.v3 = Utils.findRequiredView(source, R.id.v3, "field 'v3'");
    target.v4 = Utils.findRequiredView(source, R.id.v4, "field 'v4'");
    target.v5 = Utils.findRequiredView(source, R.id.v5, "field 'v5'");
    target.v6 = Utils.findRequiredView(source, R.id.v6, "field 'v6'");
    target.ivTop = Utils.findRequiredViewAsType(source, R.id.ivTop, "field 'ivTop'", ImageView.class);
    target.llSel = Utils.findRequiredViewAsType(source, R.id.llSel, "field 'llSel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeMainAtv target = this.target;
    // The first call sets target to null, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.ivEdit = null;
    target.ivLast = null;
    target.tvMain = null;
    target.ivNext = null;
    target.btnAllRoom = null;
    target.btnSelRoom = null;
    target.llBtn = null;
    target.mPager = null;
    target.v1 = null;
    target.v2 = null;
    target.v3 = null;
    target.v4 = null;
    target.v5 = null;
    target.v6 = null;
    target.ivTop = null;
    target.llSel = null;

    // Removing each listener means the view no longer holds the anonymous listener, and through it
    // the activity.
    clickedIvEdit.setOnClickListener(null);
    clickedIvEdit = null;
    clickedIvLast.setOnClickListener(null);
    clickedIvLast = null;
    clickedTvMain.setOnClickListener(null);
    clickedTvMain = null;
    clickedIvNext.setOnClickListener(null);
    clickedIvNext = null;
    clickedBtnAllRoom.setOnClickListener(null);
    clickedBtnAllRoom = null;
    clickedBtnSelRoom.setOnClickListener(null);
    clickedBtnSelRoom = null;
  }
}
