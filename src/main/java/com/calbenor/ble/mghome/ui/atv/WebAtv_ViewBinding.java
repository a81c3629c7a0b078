/*
 * Fills WebAtv's back, title and menu text views and its WebView from a root view, defaulting to
 * the window's decor view. findRequiredViewAsType throws if an id is absent or has another type.
 * unbind nulls those fields and may run only once.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class WebAtv_ViewBinding implements Unbinder {
  private WebAtv target;

  public WebAtv_ViewBinding(WebAtv target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebAtv_ViewBinding(WebAtv target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.mWebView, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebAtv target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the exception above.
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.mWebView = null;
  }
}
