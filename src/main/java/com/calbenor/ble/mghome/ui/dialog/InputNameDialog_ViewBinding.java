/*
 * Looks up an InputNameDialog's title, name input and two buttons in a view tree and stores them
 * in the dialog's fields, then nulls them on unbind. The one-argument constructor searches the
 * dialog window's decor view, so the dialog's content must already be set.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class InputNameDialog_ViewBinding implements Unbinder {
  private InputNameDialog target;

  public InputNameDialog_ViewBinding(InputNameDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public InputNameDialog_ViewBinding(InputNameDialog target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view is of another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", EditText.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnSure = Utils.findRequiredViewAsType(source, R.id.btnSure, "field 'btnSure'", Button.class);
  }

  @Override
  public void unbind() {
    InputNameDialog target = this.target;
    // A second unbind throws, since the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.edtName = null;
    target.btnCancel = null;
    target.btnSure = null;
  }
}
