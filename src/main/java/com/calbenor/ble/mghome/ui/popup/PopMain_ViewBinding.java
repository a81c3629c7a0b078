/*
 * Connects PopMain's six menu rows to its onClickMenu handler using ButterKnife debouncing click
 * listeners. It keeps a reference to each row so that unbind can detach them later. Binding
 * happens once, in the constructor, against the inflated popup root. unbind may only run once,
 * because it nulls the target and throws if it is called again.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class PopMain_ViewBinding implements Unbinder {
  private PopMain target;

  private View llBtnSceneView;
  private View llBtnLightView;
  private View llBtnCurtainView;
  private View llBtnComfortView;
  private View llBtnSafetyView;
  private View llBtnLifeView;

  /**
   * Each required lookup throws if the id is missing from source, so the layout must contain all
   * six rows. Every row passes the clicked view itself, so onClickMenu can switch on its id.
   */
  public PopMain_ViewBinding(final PopMain target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.llBtnScene, "method 'onClickMenu'");
    llBtnSceneView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not
    // report a choice twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBtnLight, "method 'onClickMenu'");
    llBtnLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBtnCurtain, "method 'onClickMenu'");
    llBtnCurtainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBtnComfort, "method 'onClickMenu'");
    llBtnComfortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBtnSafety, "method 'onClickMenu'");
    llBtnSafetyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBtnLife, "method 'onClickMenu'");
    llBtnLifeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its reference is dropped, so the views stop holding the
    // anonymous listeners, which capture the popup.
    llBtnSceneView.setOnClickListener(null);
    llBtnSceneView = null;
    llBtnLightView.setOnClickListener(null);
    llBtnLightView = null;
    llBtnCurtainView.setOnClickListener(null);
    llBtnCurtainView = null;
    llBtnComfortView.setOnClickListener(null);
    llBtnComfortView = null;
    llBtnSafetyView.setOnClickListener(null);
    llBtnSafetyView = null;
    llBtnLifeView.setOnClickListener(null);
    llBtnLifeView = null;
  }
}
