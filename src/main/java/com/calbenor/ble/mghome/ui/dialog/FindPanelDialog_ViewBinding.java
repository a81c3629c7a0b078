/*
 * Binds FindPanelDialog's name text, find button and progress image. The find button's clicks go
 * through a debouncing listener to onFindView, which dismisses the dialog. unbind nulls the three
 * fields and detaches the listener. unbind may run only once; a second call throws.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class FindPanelDialog_ViewBinding implements Unbinder {
  private FindPanelDialog target;

  private View findClickView;

  @UiThread
  public FindPanelDialog_ViewBinding(FindPanelDialog target) {
    // Searches the window's decor view, which contains all three ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPanelDialog_ViewBinding(final FindPanelDialog target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    View view;
    // Fetched as a plain view so the same reference can be cast to TextView and also receive the
    // click listener.
    view = Utils.findRequiredView(source, R.id.btnFind, "field 'btnFind' and method 'onFindView'");
    target.btnFind = Utils.castView(view, R.id.btnFind, "field 'btnFind'", TextView.class);
    findClickView = view;
    // Debouncing keeps a double tap from calling onFindView, and so dismiss, twice in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFindView(v);
      }
    });
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.ivProgress, "field 'ivProgress'", ImageView.class);
  }

  @Override
  public void unbind() {
    FindPanelDialog target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.btnFind = null;
    target.ivProgress = null;

    // The listener is removed so it no longer holds the dialog after unbinding.
    findClickView.setOnClickListener(null);
    findClickView = null;
  }
}
