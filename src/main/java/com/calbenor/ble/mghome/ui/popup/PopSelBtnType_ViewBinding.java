/*
 * Attaches debounced click listeners to the three type text views found in the inflated popup
 * root. Each listener forwards the clicked view to PopSelBtnType.onClickType. unbind detaches the
 * listeners and drops the view references.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class PopSelBtnType_ViewBinding implements Unbinder {
  private PopSelBtnType target;

  private View tvLightView;
  private View tvCurtainVerView;
  private View tvCurtainHorView;

  /**
   * All three lookups are required. A layout without tvLight, tvCurtainVer or tvCurtainHor fails
   * here with an exception, rather than later at click time.
   */
  public PopSelBtnType_ViewBinding(final PopSelBtnType target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvLight, "method 'onClickType'");
    tvLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCurtainVer, "method 'onClickType'");
    tvCurtainVerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCurtainHor, "method 'onClickType'");
    tvCurtainHorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickType(p0);
      }
    });
  }

  /**
   * Nulling target first makes a second unbind throw. Each listener is then removed, so the views
   * stop referencing the popup captured by the anonymous classes.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvLightView.setOnClickListener(null);
    tvLightView = null;
    tvCurtainVerView.setOnClickListener(null);
    tvCurtainVerView = null;
    tvCurtainHorView.setOnClickListener(null);
    tvCurtainHorView = null;
  }
}
