/*
 * Connects SceneMainTopLayout's view fields to the child views of its layout, and disconnects them
 * later. The constructor looks up each id once and assigns the matching field. unbind clears those
 * fields and may be called only once per binding instance.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class SceneMainTopLayout_ViewBinding implements Unbinder {
  private SceneMainTopLayout target;

  /**
   * Searches the layout's own children by passing the target as both the owner of the fields and
   * the root view.
   */
  @UiThread
  public SceneMainTopLayout_ViewBinding(SceneMainTopLayout target) {
    this(target, target);
  }

  @UiThread
  public SceneMainTopLayout_ViewBinding(SceneMainTopLayout target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class. The quoted
    // field name is used in that error message.
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvWeather = Utils.findRequiredViewAsType(source, R.id.tvWeather, "field 'tvWeather'", TextView.class);
    target.tvHomeName = Utils.findRequiredViewAsType(source, R.id.tvHomeName, "field 'tvHomeName'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tvArea, "field 'tvArea'", TextView.class);
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tvTemp, "field 'tvTemp'", TextView.class);
    target.tvHumidity = Utils.findRequiredViewAsType(source, R.id.tvHumidity, "field 'tvHumidity'", TextView.class);
    target.tvAir = Utils.findRequiredViewAsType(source, R.id.tvAir, "field 'tvAir'", TextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", TextView.class);
    target.btAllSel = Utils.findRequiredViewAsType(source, R.id.btAllSel, "field 'btAllSel'", TextView.class);
    target.ivAI = Utils.findRequiredViewAsType(source, R.id.ivAI, "field 'ivAI'", ImageView.class);
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.llBtn, "field 'llBtn'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneMainTopLayout target = this.target;
    // Clearing target before the fields makes a second unbind fail at once instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the layout's references to its child views.
    target.tvLocation = null;
    target.tvWeather = null;
    target.tvHomeName = null;
    target.tvArea = null;
    target.tvTemp = null;
    target.tvHumidity = null;
    target.tvAir = null;
    target.tvMsg = null;
    target.btAllSel = null;
    target.ivAI = null;
    target.llBtn = null;
  }
}
