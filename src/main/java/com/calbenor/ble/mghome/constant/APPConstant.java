/*
 * Holds app-wide constants and some mutable static settings, and through its lazily created
 * singleton makes sure the crash folder exists. The int constants give device breeds and hex app
 * ids that device code such as MyBleBean.getDevBreed matches against. Non-final statics like
 * IS_EXIT, DELAY_SEND_DATA, TRANSITIONTIME and DELAY are shared global state that any caller can
 * change. The first getInstance call builds the only instance, whose constructor creates the crash
 * directory under external storage.
 */
package com.calbenor.ble.mghome.constant;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

public class APPConstant {
    public static final int BLE_LIGHT = 1;
    public static final int BLE_CURTAIN = 2;
    public static final int BLE_PANEL = 3;
    public static final int BLE_SENSORS = 4;
    public static final String[] BLE_TYPE = {"灯光", "窗帘", "感应器"};
    public static final int SCAN_TYPE = 0;
    public static final int LIGHT = 65534;

    /**
     * Not final and starts at 0, so it only holds a meaningful value once some caller assigns it.
     */
    public static int ALL_DEVICE_TYPE;

    public static int PID_ONOFF = 7;
    public static int PID_LEVEL = 8;
    public static int PID_CTL = 9;
    public static int PID_HSL = 10;


    public static final int HSL1 = 0xF102;//61698 rgb灯
    public static final int HSL = 0x1112;//4370 RGB灯
    public static final int CTL = 0xF101;//61697; 温度灯

    public static final int CTL1 = 0xF10A;//61706; 温度灯
    public static final int CTL2 = 0xF109;//61705; 温度灯

    public static final int BUTTON_SETTING = 0xF103;//61699 //按钮
    public static final int SKYLINE_SOFA = 0xF100;//61696; 智能沙发

    public static final int INSONA_CURTAIN2 = 0xF116;//61718 窗帘
    public static final int INSONA_CURTAIN = 0xF104;//61700 窗帘
    public static final int APP_ID_INSONA_K7 = 0xF117;//61719 K7键盘
    public static final int APP_ID_INSONA_K7_LOAD = 0xF121;//61729 //K7转载

    public static String PRE_LOG = "BlueBee";
    public static String TYPE = "TYPE";
    public static String INDEX = "INDEX";

    public static boolean IS_CENTRAL_JOIN = false;

    public static boolean IS_EXIT;

    /**
     * 群组消息的延时，默认200
     */
    public static int DELAY_SEND_DATA = 200;
    /**
     * Both start at 0 until assigned, and being bytes they can only hold values from -128 to 127.
     */
    public static byte TRANSITIONTIME;
    public static byte DELAY;
    public static final int LIGHT0_10V = 0xF133;// 61747 light0_10v
    public static final int LIGHT0_10V_LIGHTNESS = 0xF130;// 61744 light0_10v
    public static final int LIGHT0_10V2 = 0xF119;// 61721 light0_10v
    public static final int MAGE_LIGHT6 = 0xF11B;//61723

    public static final int LIGHT_GROUP_NUM = 16;
    public static final int CURTAIN_GROUP_NUM = 32;

    public static int[] FLOOR_ID_LIST = {1, 2, 3, 4, 5, 6, 7, 8};

    public static String[] FLOOR_NAME_LIST = {"第一层楼", "第二层楼",
            "第三层楼", "第四层楼", "第五层楼", "第六层楼", "第七层楼", "第八层楼"};

    public static String[] UNIT_NAME_LIST = {"第一回路", "第二回路",
            "第三回路", "第四回路", "第五回路", "第六回路", "第七回路", "第八回路"};

    //单个楼层最大房间数
    public static int FLOOR_ROOM_MAX = 30;
    //划定最多房间数
    public static int MAX_ROOM = 25;

    public static String CONTROL_ID = "CONTROL_ID";

    /**
     * Evaluated once when the class is initialized, so the storage path is read a single time per
     * process.
     */
    private static final String MAIN_PATH = PathUtils.getExternalStoragePath() + "/mage/";

    private APPConstant() {
        createFolder();
    }

    /**
     * The first call loads APPConstantHolder, whose static initializer the JVM runs once, building
     * the instance and its crash folder; every later call returns that same object.
     */
    public static APPConstant getInstance() {
        return APPConstantHolder.instance;
    }

    private void createFolder() {
        // Creates the directory if it is absent and leaves an existing one as it is.
        FileUtils.createOrExistsDir(getCrashPath());
    }

    public String getCrashPath() {
        return MAIN_PATH + "/crash/";
    }

    private static class APPConstantHolder {
        private static APPConstant instance = new APPConstant();
    }

}
