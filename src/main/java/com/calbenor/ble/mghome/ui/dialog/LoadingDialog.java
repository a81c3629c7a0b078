/*
 * Loading dialog with an optional hint line. Show and dismiss both blank and hide the hint, so a
 * hint never carries into the next showing; setHint must therefore come after show.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

  public LoadingDialog(Context context) {
    super(context, R.style.BaseDialogNoBgStyle);
  }

  @Override
  protected int initLayout() {
    return R.layout.dialog_loading;
  }

  @Override
  protected void initAfter() {}

  @Override
  public void show() {
    super.show();
    tvHint.setText("");
    tvHint.setVisibility(View.GONE);
  }

  @Override
  public void dismiss() {
    tvHint.setText("");
    tvHint.setVisibility(View.GONE);
    super.dismiss();
  }

  TextView tvHint;

  public void setHint(CharSequence hint) {
    // Null or empty hints are ignored, leaving the hint hidden.
    if(!TextUtils.isEmpty(hint)){
      tvHint.setVisibility(View.VISIBLE);
      tvHint.setText(hint);
    }
  }

}
