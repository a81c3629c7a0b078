/*
 * Binds CreateBindDialog's name field, tag list and two buttons. Both buttons route clicks to the
 * dialog's onClickBtn, which branches on the view id. Each button is found as a plain view so the
 * same reference can carry the click listener and be cast into its field. unbind nulls the fields
 * and detaches both listeners, and it may be called only once.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class CreateBindDialog_ViewBinding implements Unbinder {
  private CreateBindDialog target;

  /**
   * Kept so unbind can remove the listener after the dialog's fields have been cleared.
   */
  private View cancelClickView;

  private View sureClickView;

  @UiThread
  public CreateBindDialog_ViewBinding(CreateBindDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateBindDialog_ViewBinding(final CreateBindDialog target, View source) {
    this.target = target;

    target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", EditText.class);
    target.tagRecycler = Utils.findRequiredViewAsType(source, R.id.tagRecycler, "field 'tagRecycler'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickBtn'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    cancelClickView = view;
    // butterknife's debouncing listener drops rapid repeated clicks before they reach onClickBtn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtn(v);
      }
    });
    // Same wiring as cancel. onClickBtn tells the two buttons apart by view id.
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
    CreateBindDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtName = null;
    target.tagRecycler = null;
    target.btnCancel = null;
    target.btnSure = null;

    // Removing the listeners releases the anonymous classes that hold the dialog, then the stored
    // views are dropped.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    sureClickView.setOnClickListener(null);
    sureClickView = null;
  }
}
