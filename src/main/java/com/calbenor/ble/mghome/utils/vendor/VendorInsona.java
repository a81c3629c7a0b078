package com.calbenor.ble.mghome.utils.vendor;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.Util;

/**
 * Insona 面板（K7 开关面板）的厂商指令. Every command goes out as mesh vendor opcode 0x05 to unit 0
 * of the panel; the panel answers with opcode 0x8005 (read by the panel screens in
 * onVendorDataReceived):
 * <ul>
 * <li>0x0B: read the panel settings; answer {0x0B, normal level, motion level, key level, motion
 * duration} (16-bit little-endian each)</li>
 * <li>0x0C normal16 motion16: set the backlight levels (normal and on motion)</li>
 * <li>0x0D duration16: set how long the motion level holds</li>
 * <li>0x02: read the key bindings; answer {0x02, count, one 16-byte entry per key}</li>
 * <li>0x03 key entry16: bind one key; an entry is function, ack (1/0), address type, 7-byte target,
 * scene id (16-bit), value (32-bit)</li>
 * </ul>
 */
public class VendorInsona {

    private static final int VENDOR_OPCODE = 0x05;

    private static final byte CMD_GET_SW_CONFIG = 0x02;
    private static final byte CMD_SET_SW_CONFIG = 0x03;
    private static final byte CMD_GET_SETTING = 0x0B;
    private static final byte CMD_SET_BG_LEVEL = 0x0C;
    private static final byte CMD_SET_MOTION_DURATION = 0x0D;

    /** The scene function: its parameter is a scene id. */
    private static final int FUNC_SCENE = 6;

    private VendorInsona() {
    }

    public static VendorInsona getInstance() {
        return VendorInsonaHolder.instance;
    }

    private static class VendorInsonaHolder {
        private static VendorInsona instance = new VendorInsona();
    }

    /**
     * 获取面板设置（背光亮度、按键亮度、感应时长）
     */
    public void getSwitchSetting(byte[] vAddr) {
        send(vAddr, new byte[]{CMD_GET_SETTING});
    }

    /**
     * 获取面板按键配置
     */
    public void getInsonaSwConfig(byte[] vAddr) {
        send(vAddr, new byte[]{CMD_GET_SW_CONFIG});
    }

    /**
     * 设置背光亮度 (mesh levels, 0..65535 taken by their 16 bits)
     */
    public void setBgLevel(byte[] vAddr, short normalLevel, short motionLevel) {
        byte[] data = new byte[5];
        data[0] = CMD_SET_BG_LEVEL;
        Util.short2byte(normalLevel, data, 1);
        Util.short2byte(motionLevel, data, 3);
        send(vAddr, data);
    }

    /**
     * 设置感应亮度的持续时间
     */
    public void setMotionDuration(byte[] vAddr, short duration) {
        byte[] data = new byte[3];
        data[0] = CMD_SET_MOTION_DURATION;
        Util.short2byte(duration, data, 1);
        send(vAddr, data);
    }

    /**
     * 配置面板按键
     *
     * @param vAddr    面板地址
     * @param addrType 目标地址类型 (0 device, 1 group or scene)
     * @param target   7-byte target (device MAC + unit mask, or group / scene marker)
     * @param swNum    按键序号
     * @param funCode  按键功能
     * @param ack      whether the target acknowledges
     * @param para     the scene id for the scene function, else the function's value
     */
    public void configInsonaSw(byte[] vAddr, byte addrType, byte[] target, byte swNum, byte funCode,
                               boolean ack, int para) {
        byte[] data = new byte[18];
        int i = 0;
        data[i++] = CMD_SET_SW_CONFIG;
        data[i++] = swNum;
        data[i++] = funCode;
        data[i++] = (byte) (ack ? 0x01 : 0x00);
        data[i++] = addrType;
        System.arraycopy(target, 0, data, i, Math.min(7, target.length));
        i += 7;
        boolean scene = funCode == FUNC_SCENE;
        Util.short2byte((short) (scene ? para : 0), data, i);
        i += 2;
        int value = scene ? 0 : para;
        data[i++] = (byte) value;
        data[i++] = (byte) (value >> 8);
        data[i++] = (byte) (value >> 16);
        data[i] = (byte) (value >> 24);
        send(vAddr, data);
    }

    private void send(byte[] vAddr, byte[] data) {
        MeshService.getInstance().vendorSend(vAddr, 0, VENDOR_OPCODE, data);
    }
}
