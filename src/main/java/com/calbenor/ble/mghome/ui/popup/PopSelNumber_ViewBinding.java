/*
 * Looks up PopSelNumber's two NumberPicker fields in the inflated popup root and throws if either
 * id is missing or has another type. unbind nulls both fields again, and a second unbind throws
 * because the target is already cleared.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;

public class PopSelNumber_ViewBinding implements Unbinder {
  private PopSelNumber target;

  public PopSelNumber_ViewBinding(PopSelNumber target, View source) {
    this.target = target;

    target.mPick = Utils.findRequiredViewAsType(source, R.id.mPick, "field 'mPick'", NumberPicker.class);
    target.mLightnessPick = Utils.findRequiredViewAsType(source, R.id.mLightnessPick, "field 'mLightnessPick'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    PopSelNumber target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPick = null;
    target.mLightnessPick = null;
  }
}
