/*
 * View contract that the presenter notifies when a mesh scan ends or when a mesh is created from
 * adding a device; it also reads the found meshes from it.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MeshBean;

import java.util.List;

/**
 * Description:创建mesh界面
 */

public interface IMeshManager extends BaseView {

    void onScanMeshFinish();

    List<MeshBean> getFindMesh();

    void onCreateMeshFromAddDevice();
}
