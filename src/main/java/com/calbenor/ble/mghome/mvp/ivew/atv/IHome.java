/*
 * View contract where the presenter fills the tag list and the mesh library's group list, and
 * reads which group is selected.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.HomeTagBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import java.util.List;

public interface IHome extends BaseView {
    void initTagRecycler(List<HomeTagBean> list);

    void onLoadGroupList(List<GroupNameManagement.GroupNameInfo> groupList);

    GroupNameManagement.GroupNameInfo getSelGroup();
}
