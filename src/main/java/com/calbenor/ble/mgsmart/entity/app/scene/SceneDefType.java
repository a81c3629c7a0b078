/*
 * Represents a scene category with an id and a name. Its icon is looked up as the mipmap
 * "scene_icon_" plus the id, so id 3 looks for "scene_icon_3".
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import com.calbenor.ble.mgsmart.utils.ResUtil;

public class SceneDefType {

    private int id;
    private String imgName;

    public String getName() {
        return imgName;
    }

    public int getId() {
        return id;
    }

    public int getIconResId(){
        return ResUtil.INSTANCE.getMipmapId("scene_icon_"+id);
    }
}
