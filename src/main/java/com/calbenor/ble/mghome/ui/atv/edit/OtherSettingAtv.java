/*
 * Hidden-features menu with three items. One opens the recovery screen, one opens the test screen,
 * and the third opens the device initialisation screen only after a password prompt. Clicks reach
 * onClickItem through the view binding's listeners, and the back view uses the shared toolbar
 * callback.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.IEmpty;
import com.calbenor.ble.mghome.mvp.presenter.EmptyPresenter;

/**
 * Function: 其他功能
 */
public class OtherSettingAtv
        extends BaseBleActivity<IEmpty, EmptyPresenter>
        implements IEmpty
{

    /**
     * Filled by OtherSettingAtv_ViewBinding; the menu items themselves have no fields here.
     */
    TextView tvBack;
    TextView tvTitle;

    @Override protected EmptyPresenter initPresenter()
    {
        return new EmptyPresenter();
    }

    @Override protected int setLayoutId()
    {
        return R.layout.atv_other_setting;
    }

    @Override protected void initLayoutAfter(Bundle savedInstanceState)
    {
        tvTitle.setText("隐藏功能");
        ClickUtils.applyGlobalDebouncing(tvBack,view -> onClickToolbarCallBack(view));
    }

    void onClickItem(View view)
    {
        // Branches on the id of the view the binding passes in; ids outside the three cases do
        // nothing.
        switch (view.getId())
        {
            case R.id.itemRecovery://恢复
                ActivityUtils.startActivity(RecoveryAtv.class);
                break;
            case R.id.itemTest://测试功能
                ActivityUtils.startActivity(ItemTestAtv.class);
                break;
            case R.id.llDevInit://设备初始化
                // A new EditText is created on each click, and the positive-button lambda captures
                // it and reads its text when pressed.
                EditText editText = new EditText(this);
                new AlertDialog.Builder(this)
                        .setTitle("请输入密码才能进行设备初始化")
                        .setIcon(R.mipmap.ic_wrong_yellow)
                        .setView(editText)
                        .setPositiveButton("确定", (dialog, which) -> {
                            // Empty input and wrong input give the same error; only an exact,
                            // case-sensitive match with the fixed string starts InitDevAtv.
                            if (!TextUtils.isEmpty(editText.getText()))
                            {
                                if ("admin".equals(editText.getText().toString()))
                                {
                                    ActivityUtils.startActivity(InitDevAtv.class);
                                }else
                                {
                                    showErr("密码不正确，无法初始化");
                                }
                            }else
                            {
                                showErr("密码不正确，无法初始化");
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
        }
    }
}
