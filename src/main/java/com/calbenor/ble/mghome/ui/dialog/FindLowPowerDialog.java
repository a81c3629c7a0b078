/*
 * A two-button prompt that shows a MAC string and reports the user's choice. The back key and
 * outside taps cannot close it, so only the buttons end it. Each button first dismisses the dialog
 * and then calls the matching listener method. Both buttons share a global debounce.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;

public class FindLowPowerDialog extends BaseDialog {
    @BindView(R.id.tvMac)
    TextView tvMac;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnSure)
    Button btnSure;
    private OnFindLowPowerDialogListener listener;


    public void setListener(OnFindLowPowerDialogListener listener) {
        this.listener = listener;
    }

    public interface OnFindLowPowerDialogListener {
        void onClickEnter();

        void onClickCancel();
    }

    public FindLowPowerDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogNoBgStyle);

    }


    @Override
    protected void initAfter() {
        // Both are turned off so a choice is forced. Otherwise neither listener method would run.
        setClickBackDismissDialog(false);
        setClickOutsideDismissDialog(false);
        // applyGlobalDebouncing shares one debounce window across these buttons, so a quick tap on
        // the other button is also ignored.
        ClickUtils.applyGlobalDebouncing(btnCancel, v -> {
            dismiss();
            if (listener != null) {
                listener.onClickCancel();
            }
        });
        ClickUtils.applyGlobalDebouncing(btnSure, v -> {
            dismiss();
            if (listener != null) {
                listener.onClickEnter();
            }
        });
    }

    /**
     * Writes straight into the bound view, so the views must already be bound.
     */
    public void setMac(String mac) {
        tvMac.setText(mac);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_find_lowpower;
    }
}
