/*
 * Binds OtherSettingAtv to its layout. It looks up tvBack and tvTitle and attaches debounced
 * listeners to the three menu items, each forwarding to onClickItem. The item views are kept here
 * only so that unbind() can remove their listeners. unbind() clears the activity's fields and may
 * run only once.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class OtherSettingAtv_ViewBinding implements Unbinder {
  private OtherSettingAtv target;

  private View view2131296410;

  private View view2131296412;

  private View view2131296464;

  public OtherSettingAtv_ViewBinding(OtherSettingAtv target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public OtherSettingAtv_ViewBinding(final OtherSettingAtv target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is missing or the view is
    // not a TextView.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The items are bound by id only; a layout missing any of them fails here at construction
    // rather than on click.
    view = Utils.findRequiredView(source, R.id.itemRecovery, "method 'onClickItem'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three items share onClickItem, which tells them apart by the id of the passed view.
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemTest, "method 'onClickItem'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llDevInit, "method 'onClickItem'");
    view2131296464 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OtherSettingAtv target = this.target;
    // The target is cleared first, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;

    // Clearing each listener drops the anonymous listener's reference to the activity.
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296464.setOnClickListener(null);
    view2131296464 = null;
  }
}
