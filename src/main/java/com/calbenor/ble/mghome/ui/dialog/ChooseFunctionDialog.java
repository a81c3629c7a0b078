/*
 * Lets the user pick one switch function, either for a device or for a room, and confirm it.
 * showFunc fills listFunc for the given type, shows the dialog, and then refreshes the adapter
 * with the selection highlight cleared. Tapping a row highlights it and stores it in clickFunc.
 * The confirm button won't close until something is picked and then reports the pick; cancel
 * closes and reports the cancel. Each entry pairs a label with a byte flag, a code and a parameter
 * value.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.SwitchFunctionBean;
import com.calbenor.ble.mghome.ui.adapter.dialog.FuncItemAdapter;
import com.calbenor.ble.mghome.ui.popup.PopSwitchType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择功能
 */
public class ChooseFunctionDialog extends BaseDialog {

    TextView tvInfo;
    RecyclerView mRecycler;
    Button btnCancel;
    Button btnSure;

    private OnChooseFuncBack listener;
    private FuncItemAdapter funcAdapter;
    /**
     * The picked entry; null until a row is tapped, and reset to null by each showFunc.
     */
    private SwitchFunctionBean clickFunc;
    private List<SwitchFunctionBean> listFunc = new ArrayList<>();

    public ChooseFunctionDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_choose_function;
    }

    public void setListener(OnChooseFuncBack listener) {
        this.listener = listener;
    }

    @Override
    protected void initAfter() {
        ClickUtils.applyGlobalDebouncing(btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes the dialog, even with no listener set.
                dismiss();
                if (listener != null) {
                    listener.onClickCancel();
                }
            }
        });
        ClickUtils.applyGlobalDebouncing(btnSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection the dialog stays open and shows a toast asking for a
                // function first.
                if (clickFunc == null) {
                    ToastUtils.showShort("请先选择功能");
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onClickSure(clickFunc);
                }
            }
        });
        // Creates the adapter over listFunc; later initRecycler calls only reset the highlight and
        // replace the data.
        initRecycler();
    }

    /**
     * tvInfo must be bound before this is called.
     */
    public void setTvInfo(CharSequence tvInfo) {
        this.tvInfo.setText(tvInfo);
    }

    /**
     * RecyclerView item的点击
     **/
    private BaseQuickAdapter.OnItemClickListener itemClickListener = (adapter, view, position) -> {
        // notifyDataSetChanged redraws every row so the previous highlight goes away; clickFunc is
        // read from listFunc by the same position, which matches because the adapter shows
        // listFunc.
        funcAdapter.setClickPosition(position);
        funcAdapter.notifyDataSetChanged();
        clickFunc = listFunc.get(position);
    };

    private void initRecycler() {
        if (funcAdapter == null) {
            funcAdapter = new FuncItemAdapter(listFunc);
            funcAdapter.setOnItemClickListener(itemClickListener);
            mRecycler.setAdapter(funcAdapter);
        } else {
            // -1 clears the highlight, matching clickFunc being reset in initFuncList, so no row
            // looks selected when confirm has nothing to send.
            funcAdapter.setClickPosition(-1);
            funcAdapter.replaceData(listFunc);
        }
    }

    public void showFunc(int showType, MyBleBean bleBean) {
        // The list is filled before show and the adapter is refreshed after it, so the rows and
        // the selection reflect this call rather than the previous one.
        initFuncList(showType, bleBean);
        super.show();
        initRecycler();
    }

    private void initFuncList(int showType, MyBleBean bleBean) {
        // Clearing the old pick keeps confirm from sending a function from the previous list.
        clickFunc = null;
        if (listFunc != null) {
            listFunc.clear();
        } else {
            listFunc = new ArrayList<>();
        }
        // Any other showType leaves the list empty.
        if (showType == PopSwitchType.TYPE_DEVICE) {
            initDevFunc(bleBean);
        } else if (showType == PopSwitchType.TYPE_GROUP) {
            initRoomFunc();
        }
    }

    private void initDevFunc(MyBleBean bleBean) {
        // Group-type beans choose their functions by the bound device's type code and use flag 1;
        // other beans choose by the device's app id and use flag 0. A code that matches no case
        // leaves the list empty.
        if (bleBean.getBleType() == MyBleBean.BLE_GROUP) {
            int switchType = bleBean.getBindDev().getTypeCode();
            switch (switchType) {
                case APPConstant.BLE_LIGHT:
                    listFunc.add(new SwitchFunctionBean("开", (byte) 1, 0x0001, 0));
                    listFunc.add(new SwitchFunctionBean("关", (byte) 1, 0x0002, 0));
                    listFunc.add(new SwitchFunctionBean("开/关", (byte) 1, 0x0003, 0));
                    listFunc.add(new SwitchFunctionBean("亮度递增", (byte) 1, 0x0005, 0x1999));
                    listFunc.add(new SwitchFunctionBean("色温切换", (byte) 1, 0x000D, 0x1999));
                    break;
                case APPConstant.BLE_CURTAIN:
                    listFunc.add(new SwitchFunctionBean("开", (byte) 1, 0x0011, 0xFFFF));
                    listFunc.add(new SwitchFunctionBean("关", (byte) 1, 0x000F, 0xFFFF));
                    listFunc.add(new SwitchFunctionBean("开/关", (byte) 1, 0x0010, 0x0000));
                    break;
            }
        } else {
            int appId = MGDeviceUtils.getDevAppId(bleBean.getDevice());
            // Nine light app ids share the same five entries, the two curtain ids share three, and
            // the K7 load id gets only the first three light entries without the last two.
            switch (appId) {
                case APPConstant.HSL:
                case APPConstant.CTL:
                case APPConstant.HSL1:
                case APPConstant.CTL2:
                case APPConstant.CTL1:
                case APPConstant.LIGHT0_10V2:
                case APPConstant.MAGE_LIGHT6:
                case APPConstant.LIGHT0_10V_LIGHTNESS:
                case APPConstant.LIGHT0_10V:
                    listFunc.add(new SwitchFunctionBean("开", (byte) 0, 0x0001, 0));
                    listFunc.add(new SwitchFunctionBean("关", (byte) 0, 0x0002, 0));
                    listFunc.add(new SwitchFunctionBean("开/关", (byte) 0, 0x0003, 0));
                    listFunc.add(new SwitchFunctionBean("亮度递增", (byte) 0, 0x0005, 0x1999));
                    listFunc.add(new SwitchFunctionBean("色温渐变", (byte) 0, 0x000D, 0x1999));
                    break;
                case APPConstant.INSONA_CURTAIN:
                case APPConstant.INSONA_CURTAIN2:
                    listFunc.add(new SwitchFunctionBean("开", (byte) 0, 0x0011, 0xFFFF));
                    listFunc.add(new SwitchFunctionBean("关", (byte) 0, 0x000F, 0xFFFF));
                    listFunc.add(new SwitchFunctionBean("开/关", (byte) 0, 0x0010, 0x0000));
                    break;
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    listFunc.add(new SwitchFunctionBean("开", (byte) 0, 0x0001, 0));
                    listFunc.add(new SwitchFunctionBean("关", (byte) 0, 0x0002, 0));
                    listFunc.add(new SwitchFunctionBean("开/关", (byte) 0, 0x0003, 0));
                    break;
            }
        }
    }

    private void initRoomFunc() {
        // The first argument is 1 for the light entries, 2 for the curtain entries and 3 for the
        // whole-room entries. All of them use flag 1. The whole-room entries reuse the light codes
        // 0x0001 to 0x0003 with parameter 0.
        listFunc.add(new SwitchFunctionBean(1, "灯开", (byte) 1, 0x0001, 0));
        listFunc.add(new SwitchFunctionBean(1, "灯关", (byte) 1, 0x0002, 0));
        listFunc.add(new SwitchFunctionBean(1, "灯开/关", (byte) 1, 0x0003, 0));
        listFunc.add(new SwitchFunctionBean(1, "亮度递增", (byte) 1, 0x0005, 0x1999));
        listFunc.add(new SwitchFunctionBean(1, "色温渐变", (byte) 1, 0x000D, 0x1999));
        listFunc.add(new SwitchFunctionBean(2, "窗帘开", (byte) 1, 0x0011, 0xFFFF));
        listFunc.add(new SwitchFunctionBean(2, "窗帘关", (byte) 1, 0x000F, 0xFFFF));
        listFunc.add(new SwitchFunctionBean(2, "窗帘开/关", (byte) 1, 0x0010, 0x0000));
        listFunc.add(new SwitchFunctionBean(3, "房间设备全开", (byte) 1, 0x0001, 0));
        listFunc.add(new SwitchFunctionBean(3, "房间设备全关", (byte) 1, 0x0002, 0));
        listFunc.add(new SwitchFunctionBean(3, "房间设备开/关", (byte) 1, 0x0003, 0));

    }

    /**
     * onClickSure receives the picked entry, and onClickCancel is called; both are called after
     * the dialog has already been dismissed.
     */
    public interface OnChooseFuncBack {
        void onClickSure(SwitchFunctionBean funcBean);

        void onClickCancel();
    }
}
