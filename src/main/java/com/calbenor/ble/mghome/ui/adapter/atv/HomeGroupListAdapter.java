/*
 * ListView adapter for group names that reuses row views through a holder kept in each view's tag.
 * setList replaces the list and refreshes it. Each row shows the group's name, or its numeric id
 * when the name is empty.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement.GroupNameInfo;

import java.util.List;

public class HomeGroupListAdapter extends BaseAdapter {

    private List<GroupNameInfo> list;

    public void setList(List<GroupNameInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no row views before setList
        // supplies data.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // On first use the row is inflated and its holder is cached in the tag. Recycled views
        // read the holder back, which works because every row comes from this same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_group, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        GroupNameInfo info = list.get(position);
        if (TextUtils.isEmpty(info.name)) {
            // An unnamed group with groupId 5 shows "5".
            holder.tvName.setText(String.valueOf(info.groupId));
        } else {
            holder.tvName.setText(info.name);
        }
        return convertView;
    }

    public static class GroupHolder {
        public TextView tvName;
        public View itemView;

        public GroupHolder(View itemView) {
            this.itemView = itemView;
            tvName = this.itemView.findViewById(R.id.tvName);
        }
    }


}
