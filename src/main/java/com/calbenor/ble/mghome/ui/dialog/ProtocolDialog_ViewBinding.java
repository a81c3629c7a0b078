/*
 * Fills ProtocolDialog's notice text, two buttons and check image from its layout and nulls them
 * on unbind. No listeners are set here; the dialog attaches its own clicks in initAfter, which
 * reads these fields, so binding must happen before it runs.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

/**
 * 用户协议
 */
public class ProtocolDialog_ViewBinding implements Unbinder {
  private ProtocolDialog target;

  public ProtocolDialog_ViewBinding(ProtocolDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProtocolDialog_ViewBinding(ProtocolDialog target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view is of another type.
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnSure = Utils.findRequiredViewAsType(source, R.id.btnSure, "field 'btnSure'", Button.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProtocolDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInfo = null;
    target.btnCancel = null;
    target.btnSure = null;
    target.ivCheck = null;
  }
}
