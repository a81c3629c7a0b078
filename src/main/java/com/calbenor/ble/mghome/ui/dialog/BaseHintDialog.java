/*
 * Simple prompt with a message, an optional icon, a positive button and an optional negative
 * button. The setters return the dialog so calls can be chained. They write straight to the bound
 * views, so they must run after binding. Each button, when tapped, calls its listener with the
 * dialog and the button's view id and then dismisses. dismiss hides the negative button, so a
 * caller that wants it on the next showing must call setNegativeButton with text again.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.utils.view.DrawableUtils;

public class BaseHintDialog extends BaseDialog {

    TextView tvContent;
    Button btnPositive;
    Button btnNegative;

    public BaseHintDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_base_hint;
    }

    @Override
    protected void initAfter() {
        // Global debouncing ignores a tap that comes right after another debounced tap, so one
        // press can't fire a listener twice.
        ClickUtils.applyGlobalDebouncing(btnNegative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(BaseHintDialog.this, v.getId());
                }
                dismiss();
            }
        });
        ClickUtils.applyGlobalDebouncing(btnPositive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BaseHintDialog.this, v.getId());
                }
                dismiss();
            }
        });
    }

    /**
     * Both listeners stay null until their setters run; with a null listener the button only
     * dismisses.
     */
    private DialogInterface.OnClickListener listener;

    private DialogInterface.OnClickListener negativeListener;

    public BaseHintDialog setIcon(int resId) {
        DrawableUtils.changeTvDrawableLeft(getContext(), tvContent, resId);
        return this;
    }

    public BaseHintDialog setMessage(CharSequence msg) {
        tvContent.setText(msg);
        return this;
    }

    public BaseHintDialog setPositiveButton(CharSequence positivesStr, DialogInterface.OnClickListener listener) {
        btnPositive.setText(positivesStr);
        this.listener = listener;
        return this;
    }

    public BaseHintDialog setNegativeButton(CharSequence negativesStr, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        // Null or empty text hides the button, but the listener is still stored.
        if (TextUtils.isEmpty(negativesStr)) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativesStr);
            btnNegative.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void setNegativeButtonVisibility(int visibility) {
        btnNegative.setVisibility(visibility);
    }

    @Override
    public void dismiss() {
        btnNegative.setVisibility(View.GONE);
        super.dismiss();
    }
}
