/*
 * Connects LightFgm to its layout: it finds views by id in the source view, fills the fragment's
 * view fields, and attaches click listeners that all call onChooseSelType, which then switches on
 * the clicked view's id. The clickable views are also kept in this object so that unbind can
 * detach their listeners and clear the fragment fields. The findRequired calls throw when a view
 * is missing or has the wrong type, and their text names the field or method for that error.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.ui.custom.LightBtn;

public class LightFgm_ViewBinding implements Unbinder {
  private LightFgm target;

  /**
   * References to the six clickable views, kept only so that unbind can remove their listeners.
   */
  private View tvLightView;
  private View tvTemperatureView;
  private View btAllSelView;
  private View btAllUnSelView;
  private View ivAIView;
  private View btnHistoryView;

  @UiThread
  public LightFgm_ViewBinding(final LightFgm target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    // tvLight is both a field and a click target. It is found as a plain View first and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.tvLight, "field 'tvLight' and method 'onChooseSelType'");
    target.tvLight = Utils.castView(view, R.id.tvLight, "field 'tvLight'", TextView.class);
    tvLightView = view;
    // DebouncingOnClickListener drops clicks that follow each other too quickly, so a double tap
    // does not run onChooseSelType twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseSelType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTemperature, "field 'tvTemperature' and method 'onChooseSelType'");
    target.tvTemperature = Utils.castView(view, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    tvTemperatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseSelType(p0);
      }
    });
    // mLightBtn and tvMsg are fields only; their input is handled by the listeners set in
    // LightFgm.
    target.mLightBtn = Utils.findRequiredViewAsType(source, R.id.mLightBtn, "field 'mLightBtn'", LightBtn.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", TextView.class);
    // The select-all, clear, scene and history views have no fields. They exist here only to get a
    // click handler.
    view = Utils.findRequiredView(source, R.id.btAllSel, "method 'onChooseSelType'");
    btAllSelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseSelType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btAllUnSel, "method 'onChooseSelType'");
    btAllUnSelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseSelType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAI, "method 'onChooseSelType'");
    ivAIView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseSelType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHistory, "method 'onChooseSelType'");
    btnHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseSelType(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LightFgm target = this.target;
    // unbind may run once. A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.tvLight = null;
    target.tvTemperature = null;
    target.mLightBtn = null;
    target.tvMsg = null;

    // Removing each listener drops its captured reference to the fragment, and nulling the view
    // references lets those views be released.
    tvLightView.setOnClickListener(null);
    tvLightView = null;
    tvTemperatureView.setOnClickListener(null);
    tvTemperatureView = null;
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
