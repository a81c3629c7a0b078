/*
 * Binds the panel settings screen's views to fields of a PanelSettingAtv and sends clicks on eight
 * switch labels to its onClickSw method. A constructor looks up each required view by id under a
 * root view and assigns it to the activity's field. For the switch labels it also keeps the view
 * and installs a debouncing click listener. unbind reverses this: it forgets the activity, nulls
 * every field it set and detaches the eight listeners, so it can succeed at most once.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class PanelSettingAtv_ViewBinding implements Unbinder {
  /**
   * The activity being populated; it becomes null after unbind, which is how a second unbind call
   * is detected.
   */
  private PanelSettingAtv target;

  /**
   * The eight switch views are kept here as well as in the activity so unbind can still remove
   * their click listeners after the activity fields are cleared.
   */
  private View tvSw1View;
  private View tvSw5View;
  private View tvSw2View;
  private View tvSw6View;
  private View tvSw3View;
  private View tvSw7View;
  private View tvSw4View;
  private View tvSw8View;

  public PanelSettingAtv_ViewBinding(PanelSettingAtv target) {
    // Uses the activity window's decor view as the search root, so every id below must already be
    // in the activity's inflated content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PanelSettingAtv_ViewBinding(final PanelSettingAtv target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the field and method if the id is not under
    // source, so a layout without tvSw1 breaks construction here rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.tvSw1, "field 'tvSw1' and method 'onClickSw'");
    // castView checks that the found view is a TextView before assigning it.
    target.tvSw1 = Utils.castView(view, R.id.tvSw1, "field 'tvSw1'", TextView.class);
    tvSw1View = view;
    // All eight switch labels share onClickSw, so that method has to tell them apart by the
    // clicked view's id. The library's debouncing listener drops a repeat click that arrives
    // before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    // The same lookup, store and listener steps repeat for switches 5, 2, 6, 3, 7, 4 and 8; the
    // order in which they are bound does not affect the result.
    view = Utils.findRequiredView(source, R.id.tvSw5, "field 'tvSw5' and method 'onClickSw'");
    target.tvSw5 = Utils.castView(view, R.id.tvSw5, "field 'tvSw5'", TextView.class);
    tvSw5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSw2, "field 'tvSw2' and method 'onClickSw'");
    target.tvSw2 = Utils.castView(view, R.id.tvSw2, "field 'tvSw2'", TextView.class);
    tvSw2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSw6, "field 'tvSw6' and method 'onClickSw'");
    target.tvSw6 = Utils.castView(view, R.id.tvSw6, "field 'tvSw6'", TextView.class);
    tvSw6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSw3, "field 'tvSw3' and method 'onClickSw'");
    target.tvSw3 = Utils.castView(view, R.id.tvSw3, "field 'tvSw3'", TextView.class);
    tvSw3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSw7, "field 'tvSw7' and method 'onClickSw'");
    target.tvSw7 = Utils.castView(view, R.id.tvSw7, "field 'tvSw7'", TextView.class);
    tvSw7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSw4, "field 'tvSw4' and method 'onClickSw'");
    target.tvSw4 = Utils.castView(view, R.id.tvSw4, "field 'tvSw4'", TextView.class);
    tvSw4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSw8, "field 'tvSw8' and method 'onClickSw'");
    target.tvSw8 = Utils.castView(view, R.id.tvSw8, "field 'tvSw8'", TextView.class);
    tvSw8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSw(v);
      }
    });
    // These views take no click listener, so each is found and type-checked in one step and is not
    // stored for unbind.
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tvNormal, "field 'tvNormal'", TextView.class);
    target.sbNormal = Utils.findRequiredViewAsType(source, R.id.sbNormal, "field 'sbNormal'", SeekBar.class);
    target.tvMovement = Utils.findRequiredViewAsType(source, R.id.tvMovement, "field 'tvMovement'", TextView.class);
    target.sbMovement = Utils.findRequiredViewAsType(source, R.id.sbMovement, "field 'sbMovement'", SeekBar.class);
    target.tvMovementTime = Utils.findRequiredViewAsType(source, R.id.tvMovementTime, "field 'tvMovementTime'", TextView.class);
    target.sbMovementTime = Utils.findRequiredViewAsType(source, R.id.sbMovementTime, "field 'sbMovementTime'", SeekBar.class);
    target.tvNPercent = Utils.findRequiredViewAsType(source, R.id.tvNPercent, "field 'tvNPercent'", TextView.class);
    target.tvMPercent = Utils.findRequiredViewAsType(source, R.id.tvMPercent, "field 'tvMPercent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PanelSettingAtv target = this.target;
    // A second unbind throws instead of silently doing nothing, because target was set to null by
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields means the activity holds no references to these views once the
    // screen is torn down.
    target.tvSw1 = null;
    target.tvSw5 = null;
    target.tvSw2 = null;
    target.tvSw6 = null;
    target.tvSw3 = null;
    target.tvSw7 = null;
    target.tvSw4 = null;
    target.tvSw8 = null;
    target.tvNormal = null;
    target.sbNormal = null;
    target.tvMovement = null;
    target.sbMovement = null;
    target.tvMovementTime = null;
    target.sbMovementTime = null;
    target.tvNPercent = null;
    target.tvMPercent = null;
    target.tvTime = null;
    target.tvBack = null;
    target.tvTitle = null;

    // Listeners are removed through the stored views, since the activity fields have just been
    // cleared. Each anonymous listener captures the activity, so leaving it attached would keep
    // the activity reachable from the view.
    tvSw1View.setOnClickListener(null);
    tvSw1View = null;
    tvSw5View.setOnClickListener(null);
    tvSw5View = null;
    tvSw2View.setOnClickListener(null);
    tvSw2View = null;
    tvSw6View.setOnClickListener(null);
    tvSw6View = null;
    tvSw3View.setOnClickListener(null);
    tvSw3View = null;
    tvSw7View.setOnClickListener(null);
    tvSw7View = null;
    tvSw4View.setOnClickListener(null);
    tvSw4View = null;
    tvSw8View.setOnClickListener(null);
    tvSw8View = null;
  }
}
