/*
 * Binds an InputSceneIdDialog to its layout: stores the number input and both buttons in the
 * dialog's fields and routes their clicks to onClickCancel and onClickSure. The button views are
 * also kept here so unbind can detach their listeners after clearing the dialog's fields.
 * DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run a handler twice.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

/**
 * 输入场景ID dialog
 */
public class InputSceneIdDialog_ViewBinding implements Unbinder {
  private InputSceneIdDialog target;
  /**
   * Kept only so unbind can remove the listener once the dialog's own field is nulled.
   */
  private View btnCancelView;
  private View btnSureView;

  public InputSceneIdDialog_ViewBinding(InputSceneIdDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public InputSceneIdDialog_ViewBinding(final InputSceneIdDialog target, View source) {
    this.target = target;

    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", EditText.class);
      // Found as a plain View first so one reference serves the field cast, the stored view and
      // the listener.
      View btnCancel = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickCancel'");
      target.btnCancel = Utils.castView(btnCancel, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = btnCancel;
    btnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickCancel(view);
      }
    });
      View btnSure = Utils.findRequiredView(source, R.id.btnSure, "field 'btnSure' and method 'onClickSure'");
      target.btnSure = Utils.castView(btnSure, R.id.btnSure, "field 'btnSure'", Button.class);
    btnSureView = btnSure;
    btnSure.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickSure(view);
      }
    });
  }

  @Override
  public void unbind() {
    InputSceneIdDialog target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumber = null;
    target.btnCancel = null;
    target.btnSure = null;

    // Removing the listeners stops clicks from reaching a dialog whose fields are now null.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSureView.setOnClickListener(null);
    btnSureView = null;
  }
}
