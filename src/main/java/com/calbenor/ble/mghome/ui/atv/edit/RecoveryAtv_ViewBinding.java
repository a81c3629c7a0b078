/*
 * Binds the toolbar and three menu rows of the recovery screen to a RecoveryAtv and sends clicks
 * on every row to its onClickMenu method. The row views are also kept here so unbind can detach
 * their listeners after clearing the activity's fields; a second unbind throws.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class RecoveryAtv_ViewBinding implements Unbinder {
  private RecoveryAtv target;

  private View llBackupsView;
  private View llLocalView;
  private View llMeshView;

  public RecoveryAtv_ViewBinding(RecoveryAtv target) {
    // Searches from the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RecoveryAtv_ViewBinding(final RecoveryAtv target, View source) {
    this.target = target;

    View view;
    // The toolbar is only looked up and type-checked; it gets no click listener.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.llBackups, "field 'llBackups' and method 'onClickMenu'");
    target.llBackups = Utils.castView(view, R.id.llBackups, "field 'llBackups'", LinearLayout.class);
    llBackupsView = view;
    // All three rows share onClickMenu, which branches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMenu(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLocal, "field 'llLocal' and method 'onClickMenu'");
    target.llLocal = Utils.castView(view, R.id.llLocal, "field 'llLocal'", LinearLayout.class);
    llLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMenu(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMesh, "field 'llMesh' and method 'onClickMenu'");
    target.llMesh = Utils.castView(view, R.id.llMesh, "field 'llMesh'", LinearLayout.class);
    llMeshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMenu(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecoveryAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.llBackups = null;
    target.llLocal = null;
    target.llMesh = null;

    // Listeners are removed through the stored row views, which ends the listeners' hold on the
    // activity.
    llBackupsView.setOnClickListener(null);
    llBackupsView = null;
    llLocalView.setOnClickListener(null);
    llLocalView = null;
    llMeshView.setOnClickListener(null);
    llMeshView = null;
  }
}
