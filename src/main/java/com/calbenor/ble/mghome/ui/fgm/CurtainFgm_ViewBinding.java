/*
 * Connects CurtainFgm to its layout. It looks up llMain, mRecycler, tvHor, tvVer and tvMsg, each
 * required, so a missing id throws. Clicks from tvHor, tvVer, btAllSel, btAllUnSel, ivAI and
 * btnHistory all go to onClickBtn, which tells them apart by view id. Debouncing listeners drop a
 * click that follows another too quickly. The clickable views are kept here so unbind can detach
 * their listeners. unbind nulls every fragment field and may run only once.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class CurtainFgm_ViewBinding implements Unbinder {
  private CurtainFgm target;

  private View tvHorView;
  private View tvVerView;
  private View btAllSelView;
  private View btAllUnSelView;
  private View ivAIView;
  private View btnHistoryView;

  public CurtainFgm_ViewBinding(final CurtainFgm target, View source) {
    this.target = target;

    View view;
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    // One lookup serves both the field and the listener. castView checks that the view really is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.tvHor, "field 'tvHor' and method 'onClickBtn'");
    target.tvHor = Utils.castView(view, R.id.tvHor, "field 'tvHor'", TextView.class);
    tvHorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvVer, "field 'tvVer' and method 'onClickBtn'");
    target.tvVer = Utils.castView(view, R.id.tvVer, "field 'tvVer'", TextView.class);
    tvVerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    // tvMsg is only a field and gets no click listener.
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", TextView.class);
    // These buttons are kept only in this class, since the fragment handles them by id alone.
    view = Utils.findRequiredView(source, R.id.btAllSel, "method 'onClickBtn'");
    btAllSelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btAllUnSel, "method 'onClickBtn'");
    btAllUnSelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAI, "method 'onClickBtn'");
    ivAIView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHistory, "method 'onClickBtn'");
    btnHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CurtainFgm target = this.target;
    // A second unbind fails here instead of acting on views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
    target.mRecycler = null;
    target.tvHor = null;
    target.tvVer = null;
    target.tvMsg = null;

    // Clearing each listener drops the view's reference to the anonymous class, which holds the
    // fragment.
    tvHorView.setOnClickListener(null);
    tvHorView = null;
    tvVerView.setOnClickListener(null);
    tvVerView = null;
    btAllSelView.setOnClickListener(null);
    btAllSelView = null;
    btAllUnSelView.setOnClickListener(null);
    btAllUnSelView = null;
    ivAIView.setOnClickListener(null);
    ivAIView = null;
    btnHistoryView.setOnClickListener(null);
    btnHistoryView = null;
  }
}
