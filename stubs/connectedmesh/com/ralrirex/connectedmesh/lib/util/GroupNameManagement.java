// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): group names per mesh.
package com.ralrirex.connectedmesh.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * Group names of a mesh. The names themselves are kept by MeshService (groupNameSet stores,
 * groupNameManagementGet reads, groupNameManagementClear drops); this class is the apps' handle
 * on them.
 */
public class GroupNameManagement {
    private static final GroupNameManagement INSTANCE = new GroupNameManagement();

    public boolean group_management_enable = true;

    public static GroupNameManagement getInstance() {
        return INSTANCE;
    }

    /** Version to send with the next name of this group in the current mesh: stored version + 1. */
    public int getNextGroupNameVersion(int groupId) {
        MeshService ms = MeshService.getInstance();
        MeshGroupNameInfo info = ms.groupNameManagementGet(Util.byte2HexStr(ms.API_get_mesh_info()));
        if (info != null) {
            for (GroupNameInfo g : info.groupList) {
                if (g.groupId == (groupId & 0xFF)) return (g.version + 1) & 0xFFFF;
            }
        }
        return 1;
    }

    /** The names are already local, so the update completes at once: onGroupManagementStatusChanged(1). */
    public void startGroupNameUpdate() {
        if (!group_management_enable) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            MeshCallback cb = MeshService.getInstance().mCallback;
            if (cb != null) cb.onGroupManagementStatusChanged(1);
        });
    }

    /** meshId: 8 hex digits, or the mesh id as a decimal int. */
    public void clearMeshGroupNameInfo(String meshId) {
        MeshService.getInstance().groupNameManagementClear(meshId);
    }

    public void clearMeshGroupNameInfo(String meshId, int groupId) {
        MeshService.getInstance().groupNameManagementClear(meshId, groupId);
    }

    public static class MeshGroupNameInfo {
        public List<GroupNameInfo> groupList = new ArrayList<>();
    }

    public static class GroupNameInfo {
        public int groupId;
        public String name = "";
        public int version;
    }
}
