/*
 * Looks up the required knob view in the fragment's root and stores it in mKnobLayout, failing if
 * it is absent. unbind nulls the field and throws if called twice.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mgsmart.ui.custom.KnobLayout;

public class ComfortFgm_ViewBinding implements Unbinder {
  private ComfortFgm target;

  public ComfortFgm_ViewBinding(ComfortFgm target, View source) {
    this.target = target;

    target.mKnobLayout = Utils.findRequiredViewAsType(source, R.id.mKnobLayout, "field 'mKnobLayout'", KnobLayout.class);
  }

  @Override
  public void unbind() {
    ComfortFgm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKnobLayout = null;
  }
}
