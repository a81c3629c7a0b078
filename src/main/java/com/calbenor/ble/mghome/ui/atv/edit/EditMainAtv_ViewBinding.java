/*
 * Binds the back button and title of the system management menu and routes clicks on eleven views
 * to the same onClickItem method. It keeps each clicked view in a field so that unbind can detach
 * its listener. unbind clears the activity's fields and the listeners; calling it twice throws.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class EditMainAtv_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private EditMainAtv target;

  /**
   * Kept only so unbind can remove the listeners. The anonymous listeners capture target, so a
   * listener left attached would keep the activity reachable.
   */
  private View itemFloorRoomView;
  private View itemDevView;
  private View itemGroupView;
  private View itemSceneView;
  private View itemPanelView;
  private View itemAutoView;
  private View itemNetView;
  private View mToolbarView;
  private View tvUserView;
  private View tvPrivacyView;
  private View tvFeedbackView;

  @UiThread
  public EditMainAtv_ViewBinding(EditMainAtv target) {
    // The decor view is the root in which all ids are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditMainAtv_ViewBinding(final EditMainAtv target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // A single local variable is reused for each lookup; the matching field keeps each result.
    View view;
    // findRequiredView throws if the layout has no view with this id; the quoted method name
    // appears in that error.
    view = Utils.findRequiredView(source, R.id.itemFloorRoom, "method 'onClickItem'");
    itemFloorRoomView = view;
    // ButterKnife's DebouncingOnClickListener shares one enabled flag across all its instances.
    // After a click it ignores further clicks on any bound view until the main thread re-enables
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemDev, "method 'onClickItem'");
    itemDevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemGroup, "method 'onClickItem'");
    itemGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemScene, "method 'onClickItem'");
    itemSceneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemPanel, "method 'onClickItem'");
    itemPanelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemAuto, "method 'onClickItem'");
    itemAutoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemNet, "method 'onClickItem'");
    itemNetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    // Toolbar taps go through the same debounce. That debounce only covers the current frame, so
    // taps spaced under 300 ms apart still reach the counter in onClickItem.
    view = Utils.findRequiredView(source, R.id.mToolbar, "method 'onClickItem'");
    mToolbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvUser, "method 'onClickItem'");
    tvUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickItem'");
    tvPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFeedback, "method 'onClickItem'");
    tvFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
  }

  /**
   * Must run once, after which neither the activity's bound fields nor these views may be used.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditMainAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;

    // Each listener is removed before its field is nulled, so a view that outlives the activity no
    // longer calls into it.
    itemFloorRoomView.setOnClickListener(null);
    itemFloorRoomView = null;
    itemDevView.setOnClickListener(null);
    itemDevView = null;
    itemGroupView.setOnClickListener(null);
    itemGroupView = null;
    itemSceneView.setOnClickListener(null);
    itemSceneView = null;
    itemPanelView.setOnClickListener(null);
    itemPanelView = null;
    itemAutoView.setOnClickListener(null);
    itemAutoView = null;
    itemNetView.setOnClickListener(null);
    itemNetView = null;
    mToolbarView.setOnClickListener(null);
    mToolbarView = null;
    tvUserView.setOnClickListener(null);
    tvUserView = null;
    tvPrivacyView.setOnClickListener(null);
    tvPrivacyView = null;
    tvFeedbackView.setOnClickListener(null);
    tvFeedbackView = null;
  }
}
