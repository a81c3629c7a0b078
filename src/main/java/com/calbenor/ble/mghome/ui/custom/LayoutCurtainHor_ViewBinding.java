/*
 * Binds the views of LayoutCurtainHor from its layout into its package-private fields and routes
 * clicks on ivJian and ivJia to onClickIv. The constructor does every lookup at once, so the
 * layout must already be inflated into source. unbind reverses the work and may run only once.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class LayoutCurtainHor_ViewBinding implements Unbinder {
  private LayoutCurtainHor target;

  /**
   * Kept so unbind can detach the click listener, which holds a reference to the target.
   */
  private View ivJianView;

  private View ivJiaView;

  /**
   * Uses the layout itself as the root to search.
   */
  public LayoutCurtainHor_ViewBinding(LayoutCurtainHor target) {
    this(target, target);
  }

  public LayoutCurtainHor_ViewBinding(final LayoutCurtainHor target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is absent or the view has another
    // type.
    target.mCurtainBtnHor = Utils.findRequiredViewAsType(source, R.id.mCurtainBtnHor, "field 'mCurtainBtnHor'", CurtainHorizontalBtn.class);
    target.ivRail = Utils.findRequiredViewAsType(source, R.id.ivRail, "field 'ivRail'", ImageView.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tvPercent, "field 'tvPercent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivJian, "field 'ivJian' and method 'onClickIv'");
    target.ivJian = Utils.castView(view, R.id.ivJian, "field 'ivJian'", ImageView.class);
    ivJianView = view;
    // DebouncingOnClickListener ignores clicks on bound views until the main thread has handled
    // the current one, so rapid repeat taps are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickIv(clicked);
      }
    });
    target.mSeekBarHor = Utils.findRequiredViewAsType(source, R.id.mSeekBarHor, "field 'mSeekBarHor'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.ivJia, "field 'ivJia' and method 'onClickIv'");
    target.ivJia = Utils.castView(view, R.id.ivJia, "field 'ivJia'", ImageView.class);
    ivJiaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickIv(clicked);
      }
    });
    target.llCurtainHor = Utils.findRequiredViewAsType(source, R.id.llCurtainHor, "field 'llCurtainHor'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LayoutCurtainHor target = this.target;
    // A second unbind call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurtainBtnHor = null;
    target.ivRail = null;
    target.tvPercent = null;
    target.ivJian = null;
    target.mSeekBarHor = null;
    target.ivJia = null;
    target.llCurtainHor = null;

    // Removing the listeners drops the target captured by the anonymous classes, so the views no
    // longer keep the layout reachable.
    ivJianView.setOnClickListener(null);
    ivJianView = null;
    ivJiaView.setOnClickListener(null);
    ivJiaView = null;
  }
}
