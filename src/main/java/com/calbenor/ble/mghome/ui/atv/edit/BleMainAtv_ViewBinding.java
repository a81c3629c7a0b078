/*
 * Looks up BleMainAtv's frame, buttons, toolbar texts and icons by id and stores them in the
 * activity's fields. Clicks on btnCancel, btnMove, rlMine and rlAdd all go to the same onClickBtn,
 * which receives the clicked view, so that method has to tell the four apart by view. rlMine and
 * rlAdd are never stored on the activity; only this binder holds them, so that unbind can remove
 * their listeners. unbind clears the activity's fields and all four listeners, and it may run only
 * once.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class BleMainAtv_ViewBinding implements Unbinder {
  private BleMainAtv target;

  private View view2131296311;

  private View view2131296321;

  private View view2131296552;

  private View view2131296549;

  public BleMainAtv_ViewBinding(BleMainAtv target) {
    // The decor view is used as the search root, so this constructor needs the content view to be
    // set first.
    this(target, target.getWindow().getDecorView());
  }

  public BleMainAtv_ViewBinding(final BleMainAtv target, View source) {
    this.target = target;

    View view;
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.mFrame, "field 'mFrame'", FrameLayout.class);
    // findRequiredView throws if btnCancel is missing, and castView throws if the view is not a
    // Button. Either way the binding fails before any later view is looked up.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickBtn'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    view2131296311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMove, "field 'btnMove' and method 'onClickBtn'");
    target.btnMove = Utils.castView(view, R.id.btnMove, "field 'btnMove'", Button.class);
    view2131296321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.llBtn, "field 'llBtn'", LinearLayout.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.iv1 = Utils.findRequiredViewAsType(source, R.id.iv1, "field 'iv1'", ImageView.class);
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tvTitle1, "field 'tvTitle1'", TextView.class);
    target.iv2 = Utils.findRequiredViewAsType(source, R.id.iv2, "field 'iv2'", ImageView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    // This view is bound only for its click, so the description names the method alone, and the
    // view is kept only in the binder field.
    view = Utils.findRequiredView(source, R.id.rlMine, "method 'onClickBtn'");
    view2131296552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAdd, "method 'onClickBtn'");
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BleMainAtv target = this.target;
    // Nulling target first makes a repeated unbind call fail immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrame = null;
    target.btnCancel = null;
    target.btnMove = null;
    target.llBtn = null;
    target.tvBack = null;
    target.iv1 = null;
    target.tvTitle1 = null;
    target.iv2 = null;
    target.tvTitle2 = null;
    target.tvMenu = null;

    // Each of the four listeners captures the activity, so each one is detached before its binder
    // field is dropped.
    view2131296311.setOnClickListener(null);
    view2131296311 = null;
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
    view2131296552.setOnClickListener(null);
    view2131296552 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
  }
}
