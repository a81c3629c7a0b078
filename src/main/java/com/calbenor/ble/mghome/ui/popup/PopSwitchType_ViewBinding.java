/*
 * Attaches debounced click listeners to the device, group and scene text views found in the
 * inflated popup root. Each listener forwards the clicked view to PopSwitchType.onClickType.
 * unbind detaches the listeners.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class PopSwitchType_ViewBinding implements Unbinder {
  private PopSwitchType target;

  private View tvDeviceView;
  private View tvGroupView;
  private View tvSceneView;

  /**
   * All three ids must be present in source, or the lookup throws during construction. The clicked
   * view is passed through so the handler can switch on its id.
   */
  public PopSwitchType_ViewBinding(final PopSwitchType target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvDevice, "method 'onClickType'");
    tvDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGroup, "method 'onClickType'");
    tvGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvScene, "method 'onClickType'");
    tvSceneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickType(p0);
      }
    });
  }

  /**
   * Nulling target first makes any repeated unbind throw. Clearing each listener releases the
   * popup instance captured by the anonymous classes.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvDeviceView.setOnClickListener(null);
    tvDeviceView = null;
    tvGroupView.setOnClickListener(null);
    tvGroupView = null;
    tvSceneView.setOnClickListener(null);
    tvSceneView = null;
  }
}
