/*
 * Looks up the RecyclerView with id mRecycler in the given root view and stores it in SceneFgm's
 * field, then clears that field on unbind; because the target reference is nulled first, a second
 * unbind throws.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class SceneFgm_ViewBinding implements Unbinder {
  private SceneFgm target;

  public SceneFgm_ViewBinding(SceneFgm target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SceneFgm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
