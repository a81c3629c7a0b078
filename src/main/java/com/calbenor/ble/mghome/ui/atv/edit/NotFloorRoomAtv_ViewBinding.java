/*
 * Binds NotFloorRoomAtv to its layout. Both buttons are stored into the activity's fields and get
 * debounced listeners that call the shared onClickBtn, which branches on the view id. The
 * remaining views are only looked up and assigned. The two button views are also kept here so that
 * unbind() can remove their listeners after clearing the activity's fields.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class NotFloorRoomAtv_ViewBinding implements Unbinder {
  private NotFloorRoomAtv target;

  private View view2131296311;

  private View view2131296321;

  public NotFloorRoomAtv_ViewBinding(NotFloorRoomAtv target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public NotFloorRoomAtv_ViewBinding(final NotFloorRoomAtv target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the listener; the description names both so an
    // error message says what was expected.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickBtn'");
    // castView throws if the view with this id is not a Button.
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    view2131296311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same handler with the clicked view, so onClickBtn must switch on
        // its id.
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
    // These views take part in no click binding, so only the activity holds them.
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.llBtn, "field 'llBtn'", LinearLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    NotFloorRoomAtv target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;
    target.btnMove = null;
    target.llBtn = null;
    target.mRecycler = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;

    // Removing the listeners drops the anonymous listeners' references to the activity, so the
    // views no longer keep it reachable.
    view2131296311.setOnClickListener(null);
    view2131296311 = null;
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
  }
}
