/*
 * Binds FloorAtv's views with ButterKnife. Required lookups fill mRecycler, btnAdd and the toolbar
 * text fields from the source view, and btnAdd gets a debounced listener that calls
 * onClickAddFloor. unbind nulls those fields, detaches the listener and throws if it is called
 * twice.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class FloorAtv_ViewBinding implements Unbinder {
  private FloorAtv target;

  /**
   * Kept so unbind can detach btnAdd's listener after the activity's field has been nulled.
   */
  private View view7f090033;

  public FloorAtv_ViewBinding(FloorAtv target) {
    // Uses the window's decor view, so the activity's content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public FloorAtv_ViewBinding(final FloorAtv target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    // Fetched as a plain View first, so one reference serves as both the typed btnAdd field and
    // the click target.
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClickAddFloor'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageView.class);
    view7f090033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddFloor(p0);
      }
    });
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    FloorAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call throw instead of repeating the cleanup.
    this.target = null;

    target.mRecycler = null;
    target.btnAdd = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;

    view7f090033.setOnClickListener(null);
    view7f090033 = null;
  }
}
