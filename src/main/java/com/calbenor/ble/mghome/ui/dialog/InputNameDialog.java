/*
 * A single-field text prompt whose title, hint, initial text and length limit are set by the
 * caller. Confirm rejects an empty value and values where Util.toUtf8 returns more than 30
 * elements; both cases show a toast and keep the dialog open. A valid value goes to the callback,
 * and the dialog closes only if a callback is set. show clears the field, so setOldName must be
 * called after show for its text to remain.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.ralrirex.connectedmesh.lib.util.Util;

public class InputNameDialog extends BaseDialog {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.edtName)
    EditText edtName;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnSure)
    Button btnSure;

    public interface OnInputNameDialogCallBack {
        void onInputCallBack(String name);
    }

    private OnInputNameDialogCallBack callBack;

    public void setCallBack(OnInputNameDialogCallBack callBack) {
        this.callBack = callBack;
    }

    public InputNameDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_input_name;
    }

    @Override
    protected void initAfter() {


        // One single-debounce handler serves both buttons and branches on the view id.
        ClickUtils.applySingleDebouncing(new Button[]{btnCancel, btnSure}, v -> {
            switch (v.getId()) {
                case R.id.btnCancel:
                    dismiss();

                    break;
                case R.id.btnSure:
                    // An empty field only shows a toast. Nothing is returned and the dialog stays
                    // open.
                    if (TextUtils.isEmpty(edtName.getText())) {
                        ToastUtils.showShort("请输入名称后保存");
                    } else {
                        // The check uses the length of the array returned by Util.toUtf8, not the
                        // string's character count. More than 30 is rejected.
                        int length = Util.toUtf8(edtName.getText().toString()).length;
                        if (length > 30) {
                            ToastUtils.showShort("名称过长，请重新输入");
                            return;
                        }
                        // Without a callback the dialog does not dismiss, even for a valid name.
                        if (callBack != null) {
                            callBack.onInputCallBack(edtName.getText().toString());
                            dismiss();
                        }
                    }
                    break;

            }
        });

    }





    /**
     * Sets both the hint and the title. Despite its name, it hides nothing.
     */
    public void setTitleOrHide(String title, String hint) {
        edtName.setHint(hint);
        tvTitle.setText(title);
    }

    /**
     * Puts the cursor after the last character. An empty or null name leaves the field unchanged.
     */
    public void setOldName(String oldName) {
        if (!TextUtils.isEmpty(oldName)) {
            edtName.setText(oldName);
            edtName.setSelection(oldName.length());
        }
    }

    public void setTvTitle(String name){
        tvTitle.setText(name);
    }

    public void setEditHint(String name){
        edtName.setHint(name);
    }

    /**
     * 设置密码样式，最大长度4位
     */
    public void initPasswordStyle(){
        // Caps input at 4 characters. This replaces any filters already set on the field.
        edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }



    @Override
    public void show() {
        super.show();
        // Any text placed before show, including an old name, is erased here.
        if (edtName != null && !TextUtils.isEmpty(edtName.getText())) {
            edtName.getText().clear();
        }
    }


}
