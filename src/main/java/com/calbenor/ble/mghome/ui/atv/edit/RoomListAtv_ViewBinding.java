/*
 * Binds RoomListAtv's views by id from its window's decor view, storing them in the activity's
 * package-private fields. The cancel, move and add buttons each get a debouncing listener that
 * forwards clicks to onClickAddFloor. unbind clears those fields and listeners so the activity and
 * views are no longer referenced, and it may run only once per binding.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class RoomListAtv_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private RoomListAtv target;

  /**
   * Button views kept so unbind can detach their click listeners.
   */
  private View btnCancelView;
  private View btnMoveView;
  private View btnAddView;

  public RoomListAtv_ViewBinding(RoomListAtv target) {
    // Binding an activity directly searches its whole window, decor view included.
    this(target, target.getWindow().getDecorView());
  }

  public RoomListAtv_ViewBinding(final RoomListAtv target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks this id, so every
    // bound id must exist in atv_room_list.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickAddFloor'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddFloor(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMove, "field 'btnMove' and method 'onClickAddFloor'");
    target.btnMove = Utils.castView(view, R.id.btnMove, "field 'btnMove'", Button.class);
    btnMoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddFloor(clicked);
      }
    });
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.llBtn, "field 'llBtn'", LinearLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClickAddFloor'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageView.class);
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddFloor(clicked);
      }
    });
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    RoomListAtv target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;
    target.btnMove = null;
    target.llBtn = null;
    target.mRecycler = null;
    target.btnAdd = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnMoveView.setOnClickListener(null);
    btnMoveView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
