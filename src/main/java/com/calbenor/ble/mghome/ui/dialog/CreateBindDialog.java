/*
 * A dialog that asks for a name and a type. The type is chosen from the fixed APPConstant.BLE_TYPE
 * list, shown in a RecyclerView. TypeAdapter tracks a single selected row, which starts at the
 * first entry, and redraws the rows to highlight it. On confirm with a non-empty name, the dialog
 * dismisses and passes the name and the type string at the selected position to the listener. show
 * clears the name each time but keeps the last selected type. The adapter is created in initAfter,
 * and the confirm path reads from it.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.constant.APPConstant;

import java.util.Arrays;
import java.util.List;

/**
 * 创建绑定
 */
public class CreateBindDialog extends BaseDialog {
    @BindView(R.id.edtName)
    EditText edtName;
    @BindView(R.id.tagRecycler)
    RecyclerView tagRecycler;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnSure)
    Button btnSure;

    private OnCreateBindCallBackListener listener;

    public void setListener(OnCreateBindCallBackListener listener) {
        this.listener = listener;
    }

    public interface OnCreateBindCallBackListener {
        void onBindCreateBack(String name, String type);
    }

    /**
     * Backed by the constant array. The adapter's row positions index straight into this list.
     */
    private List<String> listType = Arrays.asList(APPConstant.BLE_TYPE);
    private TypeAdapter adapter;


    @OnClick({R.id.btnCancel, R.id.btnSure})
    void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSure:
                // An empty name shows a toast and returns early, so the dialog stays open.
                if (TextUtils.isEmpty(edtName.getText())) {
                    ToastUtils.showShort("请输入名字");
                    return;
                }
                // The dialog closes before the listener runs. Without a listener, a valid entry is
                // simply discarded.
                dismiss();
                if (listener != null) {
                    // The type is found by position: if the third row is selected (position 2),
                    // listType.get(2) is sent.
                    listener.onBindCreateBack(edtName.getText().toString(), listType.get(adapter.getClickPosition()));
                }
                break;

        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the field is empty whenever the dialog reappears. clickPosition
        // is not reset.
        edtName.getText().clear();
    }

    public CreateBindDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_create_bind;
    }

    @Override
    protected void initAfter() {
        adapter = new TypeAdapter(listType);
        tagRecycler.setAdapter(adapter);
    }

    private static class TypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * Starts at 0, so the first type counts as selected even if the user never taps a row.
         */
        private int clickPosition = 0;

        public TypeAdapter(List<String> data) {
            super(R.layout.item_create_bind_type, data);

        }

        public int getClickPosition() {
            return clickPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tvType, item);
            // Only the row whose layout position equals clickPosition gets the blue selected
            // style. Every other row gets the white unselected style.
            if (helper.getLayoutPosition() == clickPosition) {
                helper.setTextColor(R.id.tvType, ContextCompat.getColor(mContext, R.color.txtBlue));
                helper.setBackgroundRes(R.id.tvType, R.drawable.shape_sel_txt);
            } else {
                helper.setTextColor(R.id.tvType, ContextCompat.getColor(mContext, R.color.white));
                helper.setBackgroundRes(R.id.tvType, R.drawable.shape_unsel_txt);
            }
            helper.getView(R.id.tvType).setOnClickListener(v -> {
                // Saves the tapped row and redraws every row, so the previous highlight is
                // replaced by the new one.
                clickPosition = helper.getLayoutPosition();
                notifyDataSetChanged();
            });
        }
    }
}
