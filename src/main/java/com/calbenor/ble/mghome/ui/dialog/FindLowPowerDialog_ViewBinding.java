/*
 * Binds FindLowPowerDialog's MAC text and two buttons from the dialog's view tree. No click
 * listeners are attached here; the dialog sets its own in initAfter. unbind nulls the three fields
 * once, and a repeat call throws.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class FindLowPowerDialog_ViewBinding implements Unbinder {
  private FindLowPowerDialog target;

  @UiThread
  public FindLowPowerDialog_ViewBinding(FindLowPowerDialog target) {
    // The decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindLowPowerDialog_ViewBinding(FindLowPowerDialog target, View source) {
    this.target = target;

    target.tvMac = Utils.findRequiredViewAsType(source, R.id.tvMac, "field 'tvMac'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnSure = Utils.findRequiredViewAsType(source, R.id.btnSure, "field 'btnSure'", Button.class);
  }

  @Override
  public void unbind() {
    FindLowPowerDialog target = this.target;
    // The target is read and cleared before the fields, so a second call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMac = null;
    target.btnCancel = null;
    target.btnSure = null;
  }
}
