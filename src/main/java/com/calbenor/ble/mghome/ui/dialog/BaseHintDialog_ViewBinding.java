/*
 * Looks up the message view and both buttons of the hint dialog and stores them in its fields;
 * unbind sets them back to null. If any of the three views is missing from the layout, the lookup
 * fails.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class BaseHintDialog_ViewBinding implements Unbinder {
  private BaseHintDialog target;

  public BaseHintDialog_ViewBinding(BaseHintDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseHintDialog_ViewBinding(BaseHintDialog target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.btnPositive = Utils.findRequiredViewAsType(source, R.id.btnPositive, "field 'btnPositive'", Button.class);
    target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btnNegative, "field 'btnNegative'", Button.class);
  }

  @Override
  public void unbind() {
    BaseHintDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.btnPositive = null;
    target.btnNegative = null;
  }
}
