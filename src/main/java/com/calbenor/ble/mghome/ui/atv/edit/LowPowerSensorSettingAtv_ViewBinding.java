/*
 * Attaches the LowPowerSensorSettingAtv fields to views in its layout by id and clears them again
 * on unbind. It registers no click listeners, because the activity attaches its own debounced
 * clicks to tvBack and tvMenu in initLayoutAfter. Every lookup is required, so a layout missing
 * any of the ten ids fails at construction.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class LowPowerSensorSettingAtv_ViewBinding implements Unbinder {
  private LowPowerSensorSettingAtv target;

  public LowPowerSensorSettingAtv_ViewBinding(LowPowerSensorSettingAtv target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public LowPowerSensorSettingAtv_ViewBinding(LowPowerSensorSettingAtv target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws, naming the quoted member, if the id is missing or
    // the view has a different type.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvInterval = Utils.findRequiredViewAsType(source, R.id.tvInterval, "field 'tvInterval'", TextView.class);
    target.sbInterval = Utils.findRequiredViewAsType(source, R.id.sbInterval, "field 'sbInterval'", SeekBar.class);
    target.tvDie = Utils.findRequiredViewAsType(source, R.id.tvDie, "field 'tvDie'", TextView.class);
    target.sbDie = Utils.findRequiredViewAsType(source, R.id.sbDie, "field 'sbDie'", SeekBar.class);
    target.ivHelp = Utils.findRequiredViewAsType(source, R.id.ivHelp, "field 'ivHelp'", ImageView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LowPowerSensorSettingAtv target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.tvName = null;
    target.tvInterval = null;
    target.sbInterval = null;
    target.tvDie = null;
    target.sbDie = null;
    target.ivHelp = null;
    target.mRecycler = null;
  }
}
