/*
 * Describes one step of an automation: the device, group or third-party device it drives, the
 * state to apply, and its timing. The IControl constructor snapshots the control's current
 * readings and picks the action kind from the control's functions. The ThirdDeviceBean constructor
 * copies the gateway's status commands instead. getStateText turns the stored values into a short
 * label, and the IControl-style methods delegate to the held control, so they require one to be
 * set.
 */
package com.calbenor.ble.mgsmart.entity.app.automatic;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.constant.ComfortConst;
import com.calbenor.ble.mgsmart.constant.expand.MGExpandKt;
import com.calbenor.ble.mgsmart.entity.app.device.ControlExpandKt;
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType;
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean;
import com.calbenor.ble.mgsmart.entity.app.third.BaseThirdDevStatus;
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean;
import com.calbenor.ble.mgsmart.utils.ColorUtil;
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil;
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;

public class AdvanceActionBean extends BaseNode {

    private static final long serialVersionUID = -4334197787407106409L;


    public AdvanceActionBean() {

    }


    // 控制的目标("device","group","third")
    private String type = "device";

    // 提前的传输时间
    private int transitionTime;

    // 要持续的时间
    private int time;


    /**
     * A leaf in the tree adapter, so it has no children.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }



    public String getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public boolean onOff() {
          //是这个状态的情况下w文字为开启，否则为关闭
        return actionOnOff;
    }

    /**
     * Returns "" when there is no control, which is the case for third-party actions. The checks
     * run in order, so an "onOff" action wins over the device type, and a triad panel or curtain
     * wins over the hsl action and the function checks.
     */
    public String getStateText(){
        if (control != null) {
            if (action.equals("onOff")) {
                if (!onOff()) {
                    return "灯关闭";
                } else {
                    return "灯开启";
                }
            }
            else if (control.getDeviceType() == DeviceType.triadPanel&&control instanceof MGDeviceBean) {
                TriadPanelStatusBean triadPanelStatusBean=((MGDeviceBean) control).getTriadPanelConfig();
                if(triadPanelStatusBean!=null) {
                    // Mode 0x01 shows AC mode, temperature and speed on two lines, 0x02 only the
                    // temperature, and 0x03 only the speed. Any other mode shows the default "on"
                    // text. With temperature 26 and mode 0x02, the label is "温度:26°C".
                    switch (triadPanelStatusBean.getPanelMode()){
                        case 0x01:
                            return String.format("%s%s°C\n%s", ComfortConst.INSTANCE.getACModelText(actionACModel),actionTemp,ComfortConst.INSTANCE.getSpeedText(actionSpeed));
                        case 0x02:
                            return String.format("温度:%s°C",actionTemp);
                        case 0x03:
                            return String.format("%s",ComfortConst.INSTANCE.getSpeedText(actionSpeed));
                        default:
                            return "已开启";
                    }
                }
                else {
                    return "已开启";
                }
            }
            else if (control.getDeviceType() == DeviceType.curtain) {
                // Curtain levels use their own percentage conversion instead of
                // Util.plLevel2Percent.
                return String.format("%s%%", MGExpandKt.level2PercentCurtain(actionLevel));
            }
            else if (action.equals("hsl")) {
                return String.format("%s%%", Util.plLevel2Percent(actionLevel));
            } else if (hasFunction(4)) {
                int cct = MGExpandKt.level2CCTK(actionCCT);
                return String.format("%s%%,%sK",  Util.plLevel2Percent(actionLevel),cct);
            } else if (hasFunction(3)) {
                return String.format("%s%%", Util.plLevel2Percent(actionLevel));
            }
            else {
                return "已开启";
            }

        }
        return "";
    }

    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    /**
     * Copies the control's current on/off, level and colour-temperature readings as the starting
     * action values. control is assigned first because hasFunction delegates to it.
     */
    public AdvanceActionBean(IControl control) {
        this.control = control;
        if( control instanceof GroupBean){
            this.type = "group";
        }
        this.actionOnOff = ControlExpandKt.getReadOnOff(control);
        this.actionLevel = ControlExpandKt.getReadLevel(control);
        this.actionCCT = ControlExpandKt.getReadCCT(control);

        DeviceBean.UnitInfo unitInfo = ControlExpandKt.getUnitInfo(control);
        // An off control always gives "onOff". An on control is checked for colour, then colour
        // temperature, then brightness. For example, a control with functions 4 and 3 but not 5
        // gets "cct".
        if(this.actionOnOff){
            // 功能 5：色彩，4：色温，3：亮度
            if (this.hasFunction(5) && unitInfo != null && unitInfo.functionId == 5) {
                this.action = "hsl";
                this.actionHue = ControlExpandKt.hue(control);
                this.actionSat = ControlExpandKt.sat(control);
            }

            else if(this.hasFunction(4) ){
                this.action = "cct";

            }else if( this.hasFunction(3)){
                this.action = "level";

            }else {
                this.action = "onOff";

            }
        }else {

            this.action = "onOff";

        }


    }

    /**
     * Third-party actions hold no IControl. They keep the gateway's current status commands, if
     * any, and use the "tcps" action.
     */
    public AdvanceActionBean(ThirdDeviceBean thirdDeviceBean) {
        this.thirdDeviceBean=thirdDeviceBean;
        this.type="third";
        BaseThirdDevStatus thirdDevStatus=GatewayUtil.Companion.getINSTANCE().getDeviceStatus(thirdDeviceBean);
        // When the gateway has no status for the device, commons stays null.
        if(thirdDevStatus!=null){
            commons=thirdDevStatus.getStatusCommons();
        }
        this.action = "tcps";
    }


    private IControl control;
    /**
     * Defaults to on, so the no-arg constructor starts from an "on" state.
     */
    private boolean actionOnOff = true;
    private int actionLevel = 0;
    private int actionCCT;
    /**
     * Serialised under the JSON key "thirdPartyDevice".
     */
    @SerializedName("thirdPartyDevice")
    private ThirdDeviceBean thirdDeviceBean;

    public void setThirdDeviceBean(ThirdDeviceBean thirdDeviceBean) {
        this.thirdDeviceBean = thirdDeviceBean;
    }

    public ThirdDeviceBean getThirdDeviceBean() {
        return thirdDeviceBean;
    }

    public IControl getControl() {
        return control;
    }

    public void setControl(IControl control) {
        this.control = control;
    }

    public boolean isActionOnOff() {
        return actionOnOff;
    }

    public void setActionOnOff(boolean actionOnOff) {
        this.actionOnOff = actionOnOff;
    }

    public int getActionLevel() {
        return actionLevel;
    }

    public void setActionLevel(int actionLevel) {
        this.actionLevel = actionLevel;
    }

    public int getActionCCT() {
        return actionCCT;
    }

    public void setActionCCT(int actionCCT) {
        this.actionCCT = actionCCT;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Builds the colour from the stored hue and saturation through ColorUtil.HStoColor.
     */
    public int getActionColor() {
        return ColorUtil.INSTANCE.HStoColor(actionHue, actionSat);
    }

    public int getActionHue() {
        return actionHue;
    }

    public int getActionSat() {
        return actionSat;
    }

    public void setActionColor(int hue, int sat) {
        // Logs every call at error level, then stores both values.
        LogUtils.e("setActionColor  hue=" + hue + "  sat=" + sat);
        this.actionHue = hue;
        this.actionSat = sat;
    }

    private int actionHue;
    private int actionSat;


    private String action = "onOff";

    // IControl
    public String showName(){
        return control.showName();
    }
    public DeviceType getDeviceType(){
        return control.getDeviceType();
    }

    public boolean getCheck(){
        return check;
    }

    /**
     * Also used inside the IControl constructor and getStateText, so the same requirement applies
     * there.
     */
    public boolean hasFunction(int functionId) {
        return control.hasFunction(functionId);
    }

    public String getKey(){
        // Unlike the other delegating methods, this one returns null when no control is set.
        if(control!=null){
            return control.getKey();
        }
        return null;

    }

    public void setCommons(List<Byte[]> commons) {
        this.commons = commons;
    }

    public List<Byte[]> getCommons() {
        return commons;
    }

    /**
     * Raw status commands from the gateway, filled only for third-party actions.
     */
    private List<Byte[]> commons;

    /**
     * The value -1 marks the panel temperature, speed and AC mode as unset until a caller assigns
     * them.
     */
    private int actionTemp =-1;
    private int actionSpeed =-1;
    private int actionACModel = -1;

    public int getActionTemp() {
        return actionTemp;
    }

    public void setActionTemp(int actionTemp) {
        this.actionTemp = actionTemp;
    }

    public int getActionSpeed() {
        return actionSpeed;
    }

    public void setActionSpeed(int actionSpeed) {
        this.actionSpeed = actionSpeed;
    }

    public int getActionACModel() {
        return actionACModel;
    }

    public void setActionACModel(int actionACModel) {
        this.actionACModel = actionACModel;
    }

    public List<Integer> getTriadPanelParameter() {
        // Builds the parameter list from this action's fields in TriadPanelUtil.
        return TriadPanelUtil.Companion.getINSTANCE().getStatusParameterAction(this);
    }

    /**
     * A public selection flag for the UI, read back through getCheck.
     */
    public boolean check = false;
}
