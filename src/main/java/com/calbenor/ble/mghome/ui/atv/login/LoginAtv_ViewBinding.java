/*
 * Connects LoginAtv's annotated fields to views found under a root view, which the one-argument
 * constructor takes from the activity window's decor view, and routes ivPsw clicks to onClickBtn.
 * Each required lookup throws when the id is absent or the view has the wrong type. unbind clears
 * every field and the click listener, and a second call throws because target is already null.
 */
package com.calbenor.ble.mghome.ui.atv.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class LoginAtv_ViewBinding implements Unbinder {
  private LoginAtv target;

  /**
   * Kept so unbind can remove the click listener after the activity's own field has been cleared.
   */
  private View ivPswView;

  public LoginAtv_ViewBinding(LoginAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginAtv_ViewBinding(final LoginAtv target, View source) {
    this.target = target;

    View view;
    target.edtAccount = Utils.findRequiredViewAsType(source, R.id.edtAccount, "field 'edtAccount'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    // The view is found once and cast separately because the same instance must also receive the
    // click listener.
    view = Utils.findRequiredView(source, R.id.ivPsw, "field 'ivPsw' and method 'onClickBtn'");
    target.ivPsw = Utils.castView(view, R.id.ivPsw, "field 'ivPsw'", ImageView.class);
    ivPswView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before forwarding each accepted one
    // to onClickBtn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    target.tvRemember = Utils.findRequiredViewAsType(source, R.id.tvRemember, "field 'tvRemember'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.edtAccount = null;
    target.edtPassword = null;
    target.btnLogin = null;
    target.ivPsw = null;
    target.tvRemember = null;

    ivPswView.setOnClickListener(null);
    ivPswView = null;
  }
}
