/*
 * Looks up the three view fields of LayoutCurtainVer in the inflated layout when constructed and
 * clears them in unbind. It binds no click handlers.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn;

public class LayoutCurtainVer_ViewBinding implements Unbinder {
  private LayoutCurtainVer target;

  /**
   * Searches within the layout itself.
   */
  public LayoutCurtainVer_ViewBinding(LayoutCurtainVer target) {
    this(target, target);
  }

  public LayoutCurtainVer_ViewBinding(LayoutCurtainVer target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated type.
    target.mCurtainVerBtn = Utils.findRequiredViewAsType(source, R.id.mCurtainVerBtn, "field 'mCurtainVerBtn'", CurtainVerBtn.class);
    target.vSeekBar = Utils.findRequiredViewAsType(source, R.id.vSeekBar, "field 'vSeekBar'", VerticalSeekBar.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tvPercent, "field 'tvPercent'", TextView.class);
  }

  @Override
  public void unbind() {
    LayoutCurtainVer target = this.target;
    // Guards against a second unbind; target is cleared first so a repeat call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurtainVerBtn = null;
    target.vSeekBar = null;
    target.tvPercent = null;
  }
}
