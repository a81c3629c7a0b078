/*
 * View contract: the presenter pushes a loaded scene list and reads the currently selected room.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;

import java.util.List;

public interface IScene extends BaseView{

    void loadSceneList(List<SceneBean> sceneList);

    RoomBean getSelRoom();
}
