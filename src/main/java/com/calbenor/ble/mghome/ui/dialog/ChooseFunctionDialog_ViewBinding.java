/*
 * Binds the four views of a ChooseFunctionDialog. Each view is looked up by id inside a source
 * view, cast to its expected widget type, and stored in the dialog's field; unbind later nulls the
 * fields. The one-argument constructor uses the dialog window's decor view as the source. unbind
 * can run only once per binding, because a second call finds the target already cleared.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class ChooseFunctionDialog_ViewBinding implements Unbinder {
  private ChooseFunctionDialog target;

  @UiThread
  public ChooseFunctionDialog_ViewBinding(ChooseFunctionDialog target) {
    // The decor view holds the dialog's whole view tree, so every id can be searched from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseFunctionDialog_ViewBinding(ChooseFunctionDialog target, View source) {
    this.target = target;

    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnSure = Utils.findRequiredViewAsType(source, R.id.btnSure, "field 'btnSure'", Button.class);
  }

  @Override
  public void unbind() {
    ChooseFunctionDialog target = this.target;
    // Clearing the target first turns a second unbind call into an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInfo = null;
    target.mRecycler = null;
    target.btnCancel = null;
    target.btnSure = null;
  }
}
