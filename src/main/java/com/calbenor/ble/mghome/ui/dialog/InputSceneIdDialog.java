/*
 * Dialog that asks for a numeric scene id and hands it to a listener. The view binding fills its
 * three view fields and routes the two buttons to onClickCancel and onClickSure. Sure rejects
 * empty input with a toast; otherwise it dismisses and then reports the parsed number.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;

/**
 * 输入场景ID dialog
 */
public class InputSceneIdDialog extends BaseDialog {
    EditText tvNumber;
    Button btnCancel;
    Button btnSure;

    private OnInputSceneIdDialog listener;

    public void setListener(OnInputSceneIdDialog listener) {
        this.listener = listener;
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_input_scene;
    }

    public InputSceneIdDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAfter() {

    }

    void onClickCancel(View view) {
        dismiss();
    }

    void onClickSure(View view) {
        if (TextUtils.isEmpty(tvNumber.getText())) {
            ToastUtils.showShort("输入场景id");
            return;
        }
        dismiss();
        if (listener != null) {
            // Text outside the int range, such as 99999999999, makes parseInt throw after the
            // dialog is already dismissed.
            int sceneId = Integer.parseInt(tvNumber.getText().toString());
            listener.onBackSceneId(sceneId);
        }
    }

    public interface OnInputSceneIdDialog {
        void onBackSceneId(int sceneId);
    }
}
