package com.calbenor.ble.mghome.utils.system;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * 数据备份文件
 */
public class RecoveryUtils {

    private RecoveryUtils() {
    }

    public static RecoveryUtils getInstance() {
        return RecoveryUtilsHolder.instance;
    }

    private static class RecoveryUtilsHolder {
        private static RecoveryUtils instance = new RecoveryUtils();
    }

    /**
     * 保存备份文件：writes the backup sections as one JSON object to a new time-stamped file in the
     * backups folder and returns its path.
     *
     * @throws IOException when the folder or the file cannot be written
     */
    public String onSaveBackupsFile(Map<String, Object> data) throws IOException {
        String folder = MyFileUtils.getInstance().getBackupsPath();
        if (!FileUtils.createOrExistsDir(folder)) {
            throw new IOException("无法创建备份目录：" + folder);
        }
        String name = "backups_" + TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)) + ".json";
        String path = folder + name;
        if (!FileIOUtils.writeFileFromString(path, GsonUtils.toJson(data))) {
            throw new IOException("备份文件写入失败：" + path);
        }
        return path;
    }
}
