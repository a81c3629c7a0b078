/*
 * Connects MainActivity's view fields and click handlers to the views of its layout, and undoes
 * this on unbind. The constructor looks up each id under a source view, assigns the fields, and
 * attaches click listeners that forward to the activity's methods. Views that got a listener are
 * kept so unbind can clear them.
 */
package com.calbenor.ble.mghome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn;
import com.calbenor.ble.mghome.ui.custom.LightBtn;
import com.calbenor.ble.mghome.ui.custom.VerticalSeekBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnAddView;

  private View btnAllView;

  private View btnAllCardIdNotNullView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source view given, ids are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, so a layout without btnAdd fails at bind time
    // rather than with a later null field.
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onAddTea'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", Button.class);
    btnAddView = view;
    // DebouncingOnClickListener drops a click that comes right after another one, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddTea(clicked);
      }
    });
    target.mLightBtn = Utils.findRequiredViewAsType(source, R.id.mLightBtn, "field 'mLightBtn'", LightBtn.class);
    target.vSeekBar = Utils.findRequiredViewAsType(source, R.id.vSeekBar, "field 'vSeekBar'", VerticalSeekBar.class);
    target.mCurtainBtn = Utils.findRequiredViewAsType(source, R.id.mCurtainBtn, "field 'mCurtainBtn'", CurtainVerBtn.class);
    // btnAll and btnAllCardIdNotNull get only click handlers and no field; the view is kept just
    // so unbind can clear it.
    view = Utils.findRequiredView(source, R.id.btnAll, "method 'onSearchAll'");
    btnAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearchAll(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAllCardIdNotNull, "method 'onSearchCardNotNullAll'");
    btnAllCardIdNotNullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearchCardNotNullAll(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAdd = null;
    target.mLightBtn = null;
    target.vSeekBar = null;
    target.mCurtainBtn = null;

    // Listeners are cleared so the views no longer hold the activity through the anonymous
    // listeners.
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnAllView.setOnClickListener(null);
    btnAllView = null;
    btnAllCardIdNotNullView.setOnClickListener(null);
    btnAllCardIdNotNullView = null;
  }
}
