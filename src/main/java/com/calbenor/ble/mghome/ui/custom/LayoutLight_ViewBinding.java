/*
 * Fills the four view fields of LayoutLight from its inflated layout at construction and clears
 * them in unbind, which may be called only once. It binds no click handlers.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class LayoutLight_ViewBinding implements Unbinder {
  private LayoutLight target;

  /**
   * Uses the layout itself as the search root.
   */
  public LayoutLight_ViewBinding(LayoutLight target) {
    this(target, target);
  }

  public LayoutLight_ViewBinding(LayoutLight target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes the lookup throw, naming the field.
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    target.mLightBtn = Utils.findRequiredViewAsType(source, R.id.mLightBtn, "field 'mLightBtn'", LightBtn.class);
    target.tvLight = Utils.findRequiredViewAsType(source, R.id.tvLight, "field 'tvLight'", TextView.class);
    target.llLight = Utils.findRequiredViewAsType(source, R.id.llLight, "field 'llLight'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LayoutLight target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeat call hits the guard above.
    this.target = null;

    target.tvTemperature = null;
    target.mLightBtn = null;
    target.tvLight = null;
    target.llLight = null;
  }
}
