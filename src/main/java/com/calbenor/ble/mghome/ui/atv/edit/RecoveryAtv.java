/*
 * Collects every panel's settings and per-switch bindings from mesh vendor messages and hands them
 * to the presenter as a backup. Tapping the backups row shows a confirmation dialog; confirming
 * clears the collected state, sets backupPending and asks the presenter to start gathering panel
 * info. onVendorDataReceived decodes each reply on the UI thread into a PanelDataBean or a set of
 * SwitchConfigBean entries, stored in maps keyed by device address. After each reply it checks
 * whether all expected panels and their eight switches each have arrived. The expected count is
 * raised through addK7Count, and once both maps match it, onBackupsData runs with the current user
 * id.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.PanelDataBean;
import com.calbenor.ble.mghome.entity.SwitchConfigBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IRecovery;
import com.calbenor.ble.mghome.mvp.presenter.atv.RecoveryPresenter;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.Hashtable;
import java.util.Map;

public class RecoveryAtv extends BaseBleActivity<IRecovery, RecoveryPresenter> implements IRecovery {
  /**
   * Number of panels expected in the current backup; each must contribute one PanelDataBean and
   * eight switch entries before the backup is sent.
   */
  private int k7Count = 0;

  private Map<String, PanelDataBean> panelMap = new Hashtable<>();//<MacAddr, PanelDataBean>
  private Map<String, SwitchConfigBean> switchConfigMap = new Hashtable<>();//<MacAddr_SwId, SwitchConfigBean>
  /**
   * Set only by the confirm button and cleared just before onBackupsData, so one confirmation
   * sends at most one backup even if more replies arrive.
   */
  private boolean backupPending = false;

  @Override
  protected RecoveryPresenter initPresenter() {
    return new RecoveryPresenter();
  }

  @Override
  protected int setLayoutId() {
    return R.layout.atv_recovery;
  }

  @Override
  protected void initLayoutAfter(Bundle savedInstanceState) {
    initToolbar(mToolbar);
    setToolbarTitle("数据备份恢复");
  }

  @Override
  protected void onResume() {
    super.onResume();
    registerMeshCallBack();
  }

  /**
   * Package-private so the view binding class can assign them.
   */
  Toolbar mToolbar;
  LinearLayout llBackups;
  LinearLayout llLocal;
  LinearLayout llMesh;

  void onClickMenu(View v) {
    switch (v.getId()) {
      case R.id.llBackups:
        clickBackups();
        break;
    }
  }

  private void initData() {
    // Called before backupPending is set, so stale entries from an earlier run cannot complete the
    // new count.
    k7Count = 0;
    panelMap.clear();
    switchConfigMap.clear();
  }

  private AlertDialog hintDialog;

  private void clickBackups() {
    // The dialog is built once and reused; the isShowing check keeps a second tap from showing it
    // again.
    if (null == hintDialog) {
      hintDialog = new AlertDialog.Builder(this)
              .setMessage("是否需要保存当前mesh的所有信息?（请先确认当前数据是正确的）")
              .setPositiveButton("保存", (dialog, which) -> {
                initData();
                backupPending = true;
                mPresenter.initPanelInfo();
              }).setNegativeButton("取消", null).create();
    }

    if (!hintDialog.isShowing())
      hintDialog.show();

  }

  private void addPanel(DeviceBean deviceBean, PanelDataBean panelDataBean) {
    if (null == deviceBean || null == panelDataBean)
      return;

    // The first report per device address wins and later ones are ignored, so duplicates never
    // push the map size past k7Count.
    if (panelMap.get(deviceBean.btAddrStr) == null) {
      panelMap.put(deviceBean.btAddrStr, panelDataBean);
    }
  }

  public synchronized void addSwitch(DeviceBean deviceBean, SwitchConfigBean switchConfigBean) {
    if (null == deviceBean || null == switchConfigBean)
      return;

    // Example: address string "X" with switch index 3 gives the key "X_3"; a repeat of the same
    // index for that device is dropped.
    String key = deviceBean.btAddrStr + "_" + switchConfigBean.getSwIndex();
    if (switchConfigMap.get(key) == null) {
      switchConfigMap.put(key, switchConfigBean);
    }
  }

  private void computeK7Count() {
    if (null == panelMap || null == switchConfigMap)
      return;

    // Example: with k7Count 3 the backup fires when panelMap holds 3 entries and switchConfigMap
    // holds 24; a count of zero never fires. This check runs only after a vendor message, not when
    // addK7Count is called.
    if (backupPending && k7Count > 0 && panelMap.size() == k7Count && switchConfigMap.size() == k7Count * 8) {
      // The flag is cleared first so that a later reply reaching this check cannot start a second
      // backup.
      backupPending = false;
      mPresenter.onBackupsData(BaseApplication.getInstance().getUserId_2());
    }
  }

  @Override
  public Map<String, PanelDataBean> getPanelInfo() {
    // Returns the map itself rather than a copy, so the caller sees entries added after the call.
    return panelMap;
  }

  @Override
  public Map<String, SwitchConfigBean> getSwitchInfo() {
    return switchConfigMap;
  }

  @Override
  public void addK7Count() {
    k7Count++;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Stops the presenter's panel info gathering before the base class handles the dismissal.
    mPresenter.stopInitPanel();
    super.onDismiss(dialog);
  }

  @Override
  public void onVendorDataReceived(byte addrType, byte[] addr, short opcodeValue, byte[] data) {
    super.onVendorDataReceived(addrType, addr, opcodeValue, data);
    // Decoding and map updates run on the UI thread, so they never interleave with each other or
    // with computeK7Count.
    runOnUiThread(() -> {
      DeviceBean deviceBean;
      // Address type 1 is looked up as a virtual address and any other type as a MAC; if the
      // lookup yields null, addPanel and addSwitch drop the entry.
      if (1 == addrType) {
        deviceBean = MeshService.getInstance().API_get_device_by_vaddr(addr);
      } else {
        deviceBean = MeshService.getInstance().API_get_device_by_mac(addr);
      }

      int nPl, mPl, keyLev, mDur, index = 0;
      int opcode = opcodeValue & 0xFFFF;
      // Only opcode 0x8005 with a non-empty payload is decoded; the first byte selects the kind of
      // reply.
      if (opcode == 0x8005 && null != data && data.length > 0) {
        byte cmd = data[index++];
        // Needs at least eight bytes after the command: four 16-bit fields, each masked with
        // 0xFFFF so a raw 0xFFFF reads as 65535 rather than -1.
        if (0x0B == cmd && data.length - index >= 8) {
          nPl = Util.byte2short(data, index) & 0xFFFF;
          index += 2;
          // Both levels pass through Util.plLevel2Percent before storing; the key level and motion
          // duration are stored as read.
          nPl = Util.plLevel2Percent(nPl);
          mPl = Util.byte2short(data, index) & 0xFFFF;
          index += 2;
          mPl = Util.plLevel2Percent(mPl);
          keyLev = Util.byte2short(data, index) & 0xFFFF;
          index += 2;
          mDur = Util.byte2short(data, index) & 0xFFFF;

          PanelDataBean panelDataBean = new PanelDataBean();
          panelDataBean.setKeyLevel(keyLev);
          panelDataBean.setNormalPercent(nPl);
          panelDataBean.setMotionPercent(mPl);
          panelDataBean.setMotionDuration(mDur);
          addPanel(deviceBean, panelDataBean);
        }

        // A switch list is one length byte followed by fixed 16-byte entries. If the remainder is
        // not a multiple of 16, the whole list is ignored. Example: a 130-byte payload leaves 128
        // bytes, giving 8 entries with indexes 0 to 7.
        if (0x02 == cmd && data.length > index) {
          byte len = data[index++];
          // each switch entry is 16 bytes: btn, ack, bindType, 7 address bytes, short, int
          if ((data.length - index) % 16 == 0) {
            int num = (data.length - index) / 16;
            // One 7-byte buffer is refilled for every entry.
            byte[] macBytes = new byte[7];
            for (int i = 0; i < num; i++) {
              byte btn = data[index++];
              byte ack = data[index++];
              byte bindType = data[index++];
              System.arraycopy(data, index, macBytes, 0, 7);
              index += 7;
              short sceneId = Util.byte2short(data, index);
              index += 2;
              Util.byte2int(data, index);
              // Advancing past the last four bytes lines index up with the start of the next
              // 16-byte entry.
              index += 4;

              // The cases are tested in order. Bind type 0 with an all-zero address gives a type 0
              // entry holding only its index, and bind type 0 otherwise gives type 1. A non-zero
              // bind type with btn 0x06 gives type 3, and anything else gives type 2.
              if (bindType == 0x00 && Util.byte2HexStr(macBytes).equals("00000000000000")) {
                SwitchConfigBean switchConfigBean = new SwitchConfigBean(0);
                switchConfigBean.setSwIndex(i);
                addSwitch(deviceBean, switchConfigBean);
              } else if (bindType == 0x00) {
                SwitchConfigBean switchConfigBean = new SwitchConfigBean(1);
                switchConfigBean.setSwIndex(i);
                switchConfigBean.setAck(ack == 0x01);
                // The first six address bytes form the device address string. The unit index is
                // the position of the seventh byte's lowest set bit; for example, 0x04 gives 2.
                switchConfigBean.setDevMac(MeshUtils.byte2HexStrInv(macBytes, 0, 6));
                switchConfigBean.setSwFun(btn);
                switchConfigBean.setSwType(bindType);
                switchConfigBean.setUnitIndex(Integer.numberOfTrailingZeros(macBytes[6] & 0xFF));
                addSwitch(deviceBean, switchConfigBean);
              } else if (btn == 0x06) {
                SwitchConfigBean switchConfigBean = new SwitchConfigBean(3);
                switchConfigBean.setSwSceneId(sceneId);
                switchConfigBean.setSwIndex(i);
                switchConfigBean.setAck(ack == 0x01);
                addSwitch(deviceBean, switchConfigBean);
              } else {
                SwitchConfigBean switchConfigBean = new SwitchConfigBean(2);
                switchConfigBean.setAck(ack == 0x01);
                switchConfigBean.setSwIndex(i);
                // The room id is read from the address bytes starting at offset 1.
                switchConfigBean.setRoomId(Util.byte2short(macBytes, 1));
                addSwitch(deviceBean, switchConfigBean);
              }
            }
          }
        }
      }

      // Runs after every vendor message, including ones that added nothing, so completion is
      // detected as soon as the last entry arrives.
      computeK7Count();
    });

  }
}
