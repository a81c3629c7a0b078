package com.calbenor.ble.mgsmart.mvp.iv.atv;

import com.calbenor.ble.mgsmart.base.BaseView;
import com.calbenor.ble.mgsmart.entity.app.MeshBean;
import com.calbenor.ble.mgsmart.entity.app.UserBean;

import java.util.List;

/**
 * View of handing one of the user's meshes over to another user.
 */
public interface IHandOver extends BaseView {

    /**
     * Loads the user's meshes again.
     */
    void getMeshList();

    /**
     * The meshes the user owns.
     */
    void loadMeshSuccess(List<MeshBean> list);

    /**
     * The meshes already being handed over.
     */
    void loadHandOverMeshSuccess(List<MeshBean> list);

    void loadMeshFinish();

    void refreshAdapter(List<MeshBean> list);

    void findUserSuccess(UserBean user);

    List<MeshBean> getUnHandOverMeshList();

    List<MeshBean> getHandOverMeshList();

    /**
     * The mesh picked to hand over, or null.
     */
    MeshBean getHandMesh();

    /**
     * The user picked to receive it, or null.
     */
    UserBean getHandUser();

    void handOverSuccess();
}
