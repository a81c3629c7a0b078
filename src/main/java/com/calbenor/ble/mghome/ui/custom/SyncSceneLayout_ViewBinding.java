/*
 * Wires clicks on the btnSync view to SyncSceneLayout.onClickSyncScene, and removes that click
 * listener on unbind.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class SyncSceneLayout_ViewBinding implements Unbinder {
  private SyncSceneLayout target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View btnSync;

  @UiThread
  public SyncSceneLayout_ViewBinding(SyncSceneLayout target) {
    this(target, target);
  }

  @UiThread
  public SyncSceneLayout_ViewBinding(SyncSceneLayout target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSync, "method 'onClickSyncScene'");
    btnSync = view;
    // Butter Knife's debouncing listener drops clicks that arrive in quick succession before
    // doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSyncScene(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncSceneLayout target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnSync.setOnClickListener(null);
    btnSync = null;
  }
}
