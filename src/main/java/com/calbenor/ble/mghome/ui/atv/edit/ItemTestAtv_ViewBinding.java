/*
 * Wires an ItemTestAtv screen to its layout. The constructor looks up three text views and four
 * buttons by resource id and stores the text views into the activity's fields. It attaches click
 * listeners to the buttons that forward to the activity's handlers. Each button is also kept in a
 * field of this binding so that unbind() can later detach its listener. unbind() may run only
 * once, and afterwards the activity's bound fields are null.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class ItemTestAtv_ViewBinding implements Unbinder {
  private ItemTestAtv target;

  private View view2131296327;

  private View view2131296330;

  private View view2131296313;

  private View view2131296317;

  public ItemTestAtv_ViewBinding(ItemTestAtv target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // layout; the content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public ItemTestAtv_ViewBinding(final ItemTestAtv target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the member in that error.
    target.edMs = Utils.findRequiredViewAsType(source, R.id.edMs, "field 'edMs'", EditText.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The button needs no activity field, so only this binding keeps the view, for unbind().
    view = Utils.findRequiredView(source, R.id.btnStop, "method 'onClickStopViolence'");
    view2131296327 = view;
    // The debouncing listener filters rapid repeat clicks before forwarding the clicked view to
    // onClickStopViolence.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStopViolence(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnViolence, "method 'onClickViolence'");
    view2131296330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViolence(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDev, "method 'onClickDev'");
    view2131296313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDev(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGroup, "method 'onClickGroup'");
    view2131296317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGroup(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ItemTestAtv target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of touching
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edMs = null;
    target.tvBack = null;
    target.tvTitle = null;

    // Detaching each listener drops the anonymous listener's reference to the activity, so the
    // views no longer keep it reachable.
    view2131296327.setOnClickListener(null);
    view2131296327 = null;
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
    view2131296313.setOnClickListener(null);
    view2131296313 = null;
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
  }
}
