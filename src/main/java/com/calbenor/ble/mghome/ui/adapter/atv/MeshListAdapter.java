/*
 * Lists meshes by name and id. The mesh whose id equals connectMeshId is marked connected in the
 * accent colour, and every other mesh is marked not connected. setConnectMeshId only stores the
 * id, so the caller must refresh the rows for the change to show.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MeshBean;

import java.util.List;

public class MeshListAdapter extends BaseQuickAdapter<MeshBean, BaseViewHolder> {

    private String connectMeshId;

    public void setConnectMeshId(String connectMeshId) {
        this.connectMeshId = connectMeshId;
    }

    public MeshListAdapter(List<MeshBean> data, String connectMeshId) {
        super(R.layout.item_mesh_info, data);
        this.connectMeshId = connectMeshId;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeshBean item) {
        if (TextUtils.isEmpty(item.getMeshName())) {
            // A mesh with no name shows only its id, while a named one reads as name plus id, for
            // example Home(12).
            helper.setText(R.id.tvName, item.getMeshId());
        } else {
            helper.setText(R.id.tvName, item.getMeshName() + "(" + item.getMeshId() + ")");
        }
        // The match is exact string equality, so a null connectMeshId marks no row as connected.
        if (item.getMeshId().equals(connectMeshId)) {
            helper.setText(R.id.tvStatus, "已连接");
            helper.setTextColor(R.id.tvStatus, ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            helper.setText(R.id.tvStatus, "暂未连接");
            helper.setTextColor(R.id.tvStatus, ContextCompat.getColor(mContext, R.color.txt3));
        }
        helper.addOnClickListener(R.id.llMesh);
    }
}
