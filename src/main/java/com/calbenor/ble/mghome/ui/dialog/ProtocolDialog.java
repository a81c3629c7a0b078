/*
 * Consent dialog showing the app's usage and privacy notice with tappable links to the user
 * agreement and privacy policy pages. Back and outside taps cannot close it, so the user either
 * ticks the check image, which enables sure, and accepts, or cancels, which finishes all
 * activities. Accepting calls the listener and then dismisses.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.ui.atv.WebAtv;

public class ProtocolDialog extends BaseDialog {

    /**
     * Mirrors the tick image; flipped by taps on ivCheck and decides whether btnSure is enabled.
     */
    private boolean isCheck = false;

    TextView tvInfo;
    Button btnCancel;
    Button btnSure;
    ImageView ivCheck;

    public void setListener(OnProtocolDialogClickListener listener) {
        this.listener = listener;
    }

    private OnProtocolDialogClickListener listener;

    public ProtocolDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_protocol;
    }

    @Override
    protected void initAfter() {
        setClickBackDismissDialog(false);
        setClickOutsideDismissDialog(false);

        // Each paragraph's first line is indented two character widths: at a 42-pixel text size
        // that is 84 pixels, with later lines indented 10.
        float textSize = tvInfo.getTextSize();
        // Builds the notice as one spanned text: three indented paragraphs, then a closing line
        // whose two bold, blue, underlined titles are click spans; create() applies it to tvInfo.
        SpanUtils.with(tvInfo)
                .appendLine("感谢您使用星辰家居App！在您使用过程中，程序需要连接数据网络或WLAN网络，产生的流量资费请咨询当地运营商。")
                .setLeadingMargin((int) (textSize * 2), 10)
                .appendLine("您在使用星辰家居App时，星辰家居非常重视您的隐私保护和个人信息保护，为了给您更好的产品体验，我们会申请获取您的设备状态、手机号码、摄像头、手机存储空间及日志信息。我们会在产品使用中，联网获取设备信息、位置信息与相册信息。您所授予的任何权限，星辰家居App均将严密保管，以防发生任何泄露行为。")
                .setLeadingMargin((int) (textSize * 2), 10)
                .appendLine("以上声明提示未能完全覆盖所有权限申请场景，更多权限详细内容查阅星辰家居App")
                .setLeadingMargin((int) (textSize * 2), 10)
                .append("《用户协议》").setBold().setForegroundColor(ContextCompat.getColor(getContext(), R.color.txtBlue))
                .setUnderline().setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The user-agreement link opens PAGE_USER_AGREEMENT, and the privacy-policy link
                // below opens PAGE_PRIVACY_POLICY.
                WebAtv.openWebAtv(getContext(), WebAtv.PAGE_USER_AGREEMENT);
            }
        })
                .append("与")
                .append("《隐私政策》").setBold().setForegroundColor(ContextCompat.getColor(getContext(), R.color.txtBlue))
                .setUnderline().setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebAtv.openWebAtv(getContext(), WebAtv.PAGE_PRIVACY_POLICY);
            }
        })
                .append("完整版。").create();
        // Global debouncing ignores quick repeat taps, so one tap flips the tick only once.
        ClickUtils.applyGlobalDebouncing(ivCheck, view -> {
            if (isCheck) {
                isCheck = false;
                ivCheck.setImageResource(R.mipmap.ic_check_unsel_ico);
                btnSure.setBackgroundResource(R.drawable.btn_def);
                // Sure is disabled whenever the box is unticked, so the accept handler below runs
                // only after a tick.
                btnSure.setEnabled(false);
            } else {
                isCheck = true;
                ivCheck.setImageResource(R.mipmap.ic_check_sel_img);
                btnSure.setBackgroundResource(R.drawable.btn_login);
                btnSure.setEnabled(true);
            }
        });

        ClickUtils.applyGlobalDebouncing(btnCancel, view -> {
            // Declining closes every activity, not just the dialog.
            ActivityUtils.finishAllActivities();
        });
        ClickUtils.applyGlobalDebouncing(btnSure, view -> {
            // The listener runs before dismiss; with none set, accepting still closes the dialog.
            if (listener != null) {
                listener.onClickProtocolListener();
            }
            dismiss();
        });
    }

    public interface OnProtocolDialogClickListener {
        void onClickProtocolListener();
    }
}
