/*
 * Persists app settings through the default store of the blankj SPUtils helper, using one fixed
 * key string per setting. Each getter reads the same key that its setter writes, so renaming a key
 * means changing it in both places. A getter returns its default value until its setter has run at
 * least once.
 */
package com.calbenor.ble.mghome.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.List;

public class MySPUtils {

    public static void onSaveAddMeshName(String meshName){
        SPUtils.getInstance().put("addMeshName", meshName);
    }

    public static String getOnAddMeshName() {
        // No default value is passed here, so SPUtils supplies its own when nothing has been saved
        // under this key.
        return SPUtils.getInstance().getString("addMeshName");
    }

    public static boolean isConnectMesh() {
        // Returns false until meshConnect has stored a value.
        return SPUtils.getInstance().getBoolean("is_connect_mesh", false);
    }

    public static void meshConnect(boolean value){
        SPUtils.getInstance().put("is_connect_mesh", value);
    }

    public static String getLastMeshId() {
        return SPUtils.getInstance().getString("last_mesh_id", "");
    }

    public static String getLastMeshName() {
        return SPUtils.getInstance().getString("last_mesh_name", "");
    }

    public static void saveMeshId(String meshId){
        // Empty or null ids are skipped, so the id stored earlier stays in place; saveMeshName and
        // saveMeshPwd below follow the same rule.
        if(!TextUtils.isEmpty(meshId)){
            SPUtils.getInstance().put("last_mesh_id", meshId);
        }
    }

    public static void saveMeshName(String meshName){
        if(!TextUtils.isEmpty(meshName)){
            SPUtils.getInstance().put("last_mesh_name", meshName);
        }
    }

    public static void saveMeshPwd(String meshPwd){
        if(!TextUtils.isEmpty(meshPwd)){
            SPUtils.getInstance().put("last_mesh_pwd", meshPwd);
        }
    }

    /**
     * Falls back to a fixed default when no password has been saved, including when every call to
     * saveMeshPwd passed an empty value.
     */
    public static String getMeshPwd(){
        //默认密码
        return SPUtils.getInstance().getString("last_mesh_pwd","1234");
    }

    /**
     * The tags are stored together as one JSON array string.
     */
    public static List<String> getHomeTags(){
        String strings =SPUtils.getInstance().getString("home_tag_list");
        if(TextUtils.isEmpty(strings))
        return null;

        return GsonUtils.fromJson(strings, GsonUtils.getListType(String.class));

    }

    /**
     * Writes the whole list at once and replaces the previous value, so callers must pass the full
     * list and not only new tags.
     */
    public static void saveHomeTags(List<String> homeTags){
        String spStr = GsonUtils.toJson(homeTags);
        SPUtils.getInstance().put("home_tag_list",spStr);
    }

    //窗帘按钮样式，默认0
    public static int getCurtainBtnType(){
        // Returns 0 until saveCurtainBtnType has stored a style.
        return SPUtils.getInstance().getInt("curtain_btn_type",0);
    }

    public static void saveCurtainBtnType(int curtainBtnType){
        SPUtils.getInstance().put("curtain_btn_type",curtainBtnType);
    }

    //记录首页选择房间
    public static void saveSelRoomIdHome(int selRoomId){
        SPUtils.getInstance().put("home_room_id", selRoomId);
    }
    public static int getSelRoomIdHome(){
        // Returns -1 until a room id has been saved with saveSelRoomIdHome.
        return SPUtils.getInstance().getInt("home_room_id", -1);
    }

    public static boolean isLookProtocol() {
        return SPUtils.getInstance().getBoolean("is_look_protocol", false);
    }
    public static void saveLookProtocol(boolean look){
        SPUtils.getInstance().put("is_look_protocol", look);
    }
}
