/*
 * A dialog that collects a name and a password. Both fields must be non-empty: each missing value
 * shows its own toast and keeps the dialog open. The name is checked first. When both are present,
 * the callback receives them and the dialog then dismisses. show empties both fields every time it
 * opens. The title view is bound but not set here.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;

public class CreateMeshDialog extends BaseDialog {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.edtName)
    EditText edtName;
    @BindView(R.id.edtPsd)
    EditText edtPsd;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnSure)
    Button btnSure;
    /**
     * Optional. If it is left null, confirm still dismisses without reporting anything.
     */
    private OnCreateMeshDialog onBack;

    public void setOnBack(OnCreateMeshDialog onBack) {
        this.onBack = onBack;
    }

    public interface OnCreateMeshDialog {
        void OnCreateMeshDialogBackListener(String name, String psd);
    }

    public CreateMeshDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @OnClick({R.id.btnCancel, R.id.btnSure})
    void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();

                break;
            case R.id.btnSure:
                // Checks null and empty text. An empty name stops here, so the password is not
                // checked until a name exists.
                if (edtName.getText() == null || TextUtils.isEmpty(edtName.getText().toString())) {
                    ToastUtils.showShort("请输入名称");
                    return;
                }
                if (edtPsd.getText() == null || TextUtils.isEmpty(edtPsd.getText().toString())) {
                    ToastUtils.showShort("请输入密码");
                    return;
                }

                // The callback runs before dismiss, the reverse of CreateBindDialog's order.
                if (onBack != null) {
                    onBack.OnCreateMeshDialogBackListener(edtName.getText().toString(), edtPsd.getText().toString());
                }
                dismiss();
                break;

        }
    }


    @Override
    public void show() {
        super.show();
        // The null checks let show run safely even if the views were never bound.
        if (edtName != null && edtName.getText() != null) {
            edtName.getText().clear();
        }
        if (edtPsd != null && edtPsd.getText() != null) {
            edtPsd.getText().clear();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_create_mesh;
    }

    @Override
    protected void initAfter() {

    }


}
