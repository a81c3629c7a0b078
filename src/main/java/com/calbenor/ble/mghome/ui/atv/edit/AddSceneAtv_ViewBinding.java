/*
 * Looks up the views of an AddSceneAtv layout by id, stores them in the activity's fields, and
 * sends clicks on tvName, btAllSel, btType, btAllUnSel and btnAdd to the activity's clickView.
 * Each of those five clickable views is also kept in a field of this binder, so unbind can detach
 * its listener later. unbind clears the activity's fields and all five listeners, and it may run
 * only once.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calbenor.ble.mghome.R;

public class AddSceneAtv_ViewBinding implements Unbinder {
  private AddSceneAtv target;

  private View view2131296666;

  private View view2131296304;

  private View view2131296306;

  private View view2131296305;

  private View view2131296307;

  public AddSceneAtv_ViewBinding(AddSceneAtv target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AddSceneAtv_ViewBinding(final AddSceneAtv target, View source) {
    this.target = target;

    View view;
    // The description text is used only in the exception message that findRequiredView throws when
    // the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.tvName, "field 'tvName' and method 'clickView'");
    target.tvName = Utils.castView(view, R.id.tvName, "field 'tvName'", TextView.class);
    view2131296666 = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so quick double taps produce one clickView call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btAllSel, "field 'btAllSel' and method 'clickView'");
    target.btAllSel = Utils.castView(view, R.id.btAllSel, "field 'btAllSel'", TextView.class);
    view2131296304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btType, "field 'btType' and method 'clickView'");
    target.btType = Utils.castView(view, R.id.btType, "field 'btType'", TextView.class);
    view2131296306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btAllUnSel, "field 'btAllUnSel' and method 'clickView'");
    target.btAllUnSel = Utils.castView(view, R.id.btAllUnSel, "field 'btAllUnSel'", TextView.class);
    view2131296305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    // These six views get no listener, so the binder keeps no reference to them and unbind only
    // has to null the activity's fields.
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.llBtn, "field 'llBtn'", RelativeLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tvMenu, "field 'tvMenu'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'clickView'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", TextView.class);
    view2131296307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddSceneAtv target = this.target;
    // Clearing target before anything else makes any second call to unbind fail here instead of
    // running again on views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.btAllSel = null;
    target.btType = null;
    target.btAllUnSel = null;
    target.llBtn = null;
    target.mRecycler = null;
    target.llMain = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvMenu = null;
    target.btnAdd = null;

    // The anonymous listeners capture the activity, so removing them stops the views from keeping
    // the activity reachable after unbind.
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296304.setOnClickListener(null);
    view2131296304 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
    view2131296305.setOnClickListener(null);
    view2131296305 = null;
    view2131296307.setOnClickListener(null);
    view2131296307 = null;
  }
}
