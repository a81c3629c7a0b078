/*
 * Looks up the views of SwitchSettingAtv's layout, assigns them to its fields, and routes clicks
 * on the name, scene-id and type views to onClickBtn; unbind clears those fields and listeners.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class SwitchSettingAtv_ViewBinding implements Unbinder {
  private SwitchSettingAtv target;

  private View tvNameView;
  private View tvSetIdView;
  private View btTypeView;

  /**
   * Uses the window's decor view as the root for every view lookup.
   */
  public SwitchSettingAtv_ViewBinding(SwitchSettingAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  public SwitchSettingAtv_ViewBinding(final SwitchSettingAtv target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw IllegalStateException when a view is missing or of the
    // wrong type, so layout and fields must stay in step.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvName, "field 'tvName' and method 'onClickBtn'");
    target.tvName = Utils.castView(view, R.id.tvName, "field 'tvName'", TextView.class);
    // The clickable views are kept here so unbind can remove their listeners after the activity
    // fields are nulled.
    tvNameView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession before passing
    // the view to onClickBtn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSetId, "field 'tvSetId' and method 'onClickBtn'");
    target.tvSetId = Utils.castView(view, R.id.tvSetId, "field 'tvSetId'", TextView.class);
    tvSetIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btType, "field 'btType' and method 'onClickBtn'");
    target.btType = Utils.castView(view, R.id.btType, "field 'btType'", TextView.class);
    btTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SwitchSettingAtv target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.tvName = null;
    target.tvSetId = null;
    target.btType = null;
    target.mRecycler = null;

    // Removing the listeners stops the views from calling back into the released activity.
    tvNameView.setOnClickListener(null);
    tvNameView = null;
    tvSetIdView.setOnClickListener(null);
    tvSetIdView = null;
    btTypeView.setOnClickListener(null);
    btTypeView = null;
  }
}
