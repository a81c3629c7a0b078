/*
 * Wires a FeedbackAtv to its layout with ButterKnife. The constructor looks up each required view
 * under the source view and stores it in the activity's fields. It also attaches a debounced click
 * listener to btnSure that forwards to onClickSubmit. unbind reverses this by nulling those fields
 * and detaching the listener, and it can run only once per binding.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class FeedbackAtv_ViewBinding implements Unbinder {
  private FeedbackAtv target;

  /**
   * Holds the btnSure view so unbind can still remove its click listener after the activity's
   * field has been nulled.
   */
  private View view7f090048;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set when
   * this runs.
   */
  public FeedbackAtv_ViewBinding(FeedbackAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackAtv_ViewBinding(final FeedbackAtv target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is absent from the source view or the view
    // has another type.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", RelativeLayout.class);
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.edEmail, "field 'edEmail'", EditText.class);
    target.edPhone = Utils.findRequiredViewAsType(source, R.id.edPhone, "field 'edPhone'", EditText.class);
    target.edTheme = Utils.findRequiredViewAsType(source, R.id.edTheme, "field 'edTheme'", EditText.class);
    target.edContent = Utils.findRequiredViewAsType(source, R.id.edContent, "field 'edContent'", EditText.class);
    // Fetched as a plain View first, so one reference serves both as the typed btnSure field and
    // as the click target.
    view = Utils.findRequiredView(source, R.id.btnSure, "field 'btnSure' and method 'onClickSubmit'");
    target.btnSure = Utils.castView(view, R.id.btnSure, "field 'btnSure'", Button.class);
    view7f090048 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap calls onClickSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackAtv target = this.target;
    // Because target is cleared on the first call, a second unbind throws here instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.mToolbar = null;
    target.edEmail = null;
    target.edPhone = null;
    target.edTheme = null;
    target.edContent = null;
    target.btnSure = null;

    view7f090048.setOnClickListener(null);
    view7f090048 = null;
  }
}
