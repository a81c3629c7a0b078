/*
 * Finds MGHomeAtv's toolbar, drawer, navigation view and frame by id under a root view and assigns
 * them to its fields. A missing id or a wrong view type throws at binding time. unbind nulls the
 * four fields and throws if called a second time.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class MGHomeAtv_ViewBinding implements Unbinder {
  private MGHomeAtv target;

  public MGHomeAtv_ViewBinding(MGHomeAtv atv) {
    // The one-argument form searches the activity's decor view, which covers its whole window
    // tree.
    this(atv, atv.getWindow().getDecorView());
  }

  public MGHomeAtv_ViewBinding(MGHomeAtv target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.mDrawer, "field 'mDrawer'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.mNavigationView, "field 'mNavigationView'", NavigationView.class);
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.mFrame, "field 'mFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MGHomeAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mDrawer = null;
    target.mNavigationView = null;
    target.mFrame = null;
  }
}
