package com.calbenor.ble.mghome.utils.system;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.calbenor.ble.mghome.constant.APPConstant;

/**
 * APP的文件目录：the same root as APPConstant's crash folder, with a folder for backups.
 */
public class MyFileUtils {

    private static final String MAIN_PATH = PathUtils.getExternalStoragePath() + "/mage/";

    private MyFileUtils() {
    }

    public static MyFileUtils getInstance() {
        return MyFileUtilsHolder.instance;
    }

    private static class MyFileUtilsHolder {
        private static MyFileUtils instance = new MyFileUtils();
    }

    /**
     * 创建APP的文件目录. Existing folders are left as they are, so this can run on every start.
     */
    public void initFolder() {
        FileUtils.createOrExistsDir(MAIN_PATH);
        // The crash folder is made when APPConstant's instance is built.
        APPConstant.getInstance();
        FileUtils.createOrExistsDir(getBackupsPath());
    }

    public String getBackupsPath() {
        return MAIN_PATH + "backups/";
    }
}
