/*
 * Binds CreateMeshDialog's title, the two text fields and the two buttons. Cancel and confirm both
 * forward clicks to onClickBtn through debouncing listeners, and the dialog picks the action by
 * view id. The button views are also kept here so unbind can detach their listeners after nulling
 * the dialog's fields. A second unbind throws.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class CreateMeshDialog_ViewBinding implements Unbinder {
  private CreateMeshDialog target;

  private View cancelClickView;

  private View sureClickView;

  @UiThread
  public CreateMeshDialog_ViewBinding(CreateMeshDialog target) {
    // Uses the window's decor view, so the dialog's content must already be in place when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateMeshDialog_ViewBinding(final CreateMeshDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", EditText.class);
    target.edtPsd = Utils.findRequiredViewAsType(source, R.id.edtPsd, "field 'edtPsd'", EditText.class);
    View view;
    // Looked up as a plain view first so one reference serves both the typed field and the
    // listener.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickBtn'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    cancelClickView = view;
    // Debouncing suppresses quick repeated taps. This matters for confirm, which fires the
    // callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtn(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSure, "field 'btnSure' and method 'onClickBtn'");
    target.btnSure = Utils.castView(view, R.id.btnSure, "field 'btnSure'", Button.class);
    sureClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtn(v);
      }
    });
  }

  @Override
  public void unbind() {
    CreateMeshDialog target = this.target;
    // Marks the binding as spent. Any later unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.edtName = null;
    target.edtPsd = null;
    target.btnCancel = null;
    target.btnSure = null;

    // Detaching the listeners stops the anonymous classes from keeping the dialog reachable.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    sureClickView.setOnClickListener(null);
    sureClickView = null;
  }
}
