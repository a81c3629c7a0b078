/*
 * View contract for scenes. The presenter supplies the scene list and a sync count, reads the
 * scenes to sync and the mesh scene IDs, and calls exitAtv with a result string.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SyncSceneBean;

import java.util.List;

public interface ISceneList extends BaseView {

    void loadSceneList(List<SceneBean> listData);

    List<SyncSceneBean> getSyncList();

    void syncSize(int size);

    void exitAtv(String result);

    List<Integer> getMeshSceneAll();
}
