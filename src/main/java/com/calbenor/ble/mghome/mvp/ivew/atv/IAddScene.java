/*
 * View contract for a scene-editing screen. The presenter reads the device list, the checked
 * devices, the scene, its ID, the add mode and the button type from it. It then pushes back scene
 * data, room menus and device lists to display, and a save confirmation.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SceneBleBean;

import java.util.List;
import java.util.Map;

public interface IAddScene extends BaseView {

    List<MyBleBean> getSceneBleList();

    void loadSceneBean(SceneBean sceneBean);

    void loadAlreadySceneRoom(Map<String, List<String>> alreadyDevicesRoom);

    List<SceneBleBean> getCheckBle();

    SceneBean getSceneBean();

    /**
     * 是否添加模式
     */
    boolean isAddMode();

    /**
     * Returns a boxed Long, so an implementation may return null.
     */
    Long getSceneId();

    void onSaveSceneSuccess();

    void initSelBle(List<MyBleBean> allList);

    void refreshShowList(List<SceneBleBean> sceneBleBeans);

    void loadSelRoomData(List<MineMenuBean> sceneRoomList);

    int getBtnType();

    List<SceneBleBean> getSceneAll();

    void initSceneChildAll(List<SceneBleBean> sceneBleBeen);
}
