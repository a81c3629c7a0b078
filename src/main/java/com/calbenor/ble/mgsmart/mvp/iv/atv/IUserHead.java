package com.calbenor.ble.mgsmart.mvp.iv.atv;

import com.calbenor.ble.mgsmart.base.BaseView;

/**
 * View of picking and uploading a picture: the user's avatar or a room's image.
 */
public interface IUserHead extends BaseView {

    /**
     * The local file to upload.
     */
    String getUploadFilePath();

    /**
     * fileName is the name the server stored the upload under.
     */
    void uploadFileSuccess(String fileName);

    /**
     * The name of the last upload, empty before one.
     */
    String getUploadFileName();

    void updateUserHeadSuccess(String path);

    long getRoomId();
}
