/*
 * Drives a scene editor: it loads or builds a SceneBean, turns the scene's stored children into
 * mesh device beans and back, filters the children for the active button tab, sends live level,
 * temperature, curtain and on/off adjustments to the checked devices, and saves the scene with its
 * rooms. Most methods take their inputs from the view rather than from arguments, and results come
 * back through model observables into view callbacks. Device changes follow one path: the devices
 * are handed to initSelBle, then myBle2SceneChild rebuilds the SceneBleBean list from
 * getSceneBleList and passes it to initSceneChildAll.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SceneBleBean;
import com.calbenor.ble.mghome.model.deal.MineDeviceModel;
import com.calbenor.ble.mghome.model.deal.MyBleModel;
import com.calbenor.ble.mghome.model.deal.SceneModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IAddScene;
import com.calbenor.ble.mghome.ui.popup.PopSelBtnType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.SendUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddScenePresenter extends BasePresenter<IAddScene>{

    /**
     * Subscription of the running refreshItem pass, kept so stopRefresh can cancel it before a new
     * pass starts.
     */
    private Disposable refreshDisposable;
    private long oldTime = 0;
    private MyBleModel bleModel = new MyBleModel();
    /**
     * Scene data source: detail lookup, child conversion, room lookup and the mesh save all go
     * through it.
     */
    private SceneModel model = new SceneModel();
    /**
     * Used only to fetch the menu list for room selection in getCanSelRoomList.
     */
    private MineDeviceModel mineModel = new MineDeviceModel();

    /**
     * Loads the scene into the view: it stops with a warning when the mesh is not connected,
     * otherwise builds a blank scene in add mode or fetches the saved one by the view's scene id.
     */
    public void getSceneInfo(){
        if (!MeshService.getInstance().API_get_connection_status()){
            mView.showWrong("请先连接网络");
            return;
        }
        // Add mode needs no request, so the blank scene is delivered synchronously.
        if (mView.isAddMode()){
            createNewScene();
        }else {
            model.getSceneInfo(mView.getSceneId())
                    .subscribe(new Observer<SceneBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SceneBean bean) {

                            mView.loadSceneBean(bean);

                        }

                        @Override
                        public void onError(Throwable e) {
                            // When the error carries no message a fixed fallback text is shown
                            // instead of an empty one.
                            mView.showErr(TextUtils.isEmpty(e.getMessage())?"场景详情获取异常":e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Builds an unsaved scene of type 0 for the current user and last-used mesh; no id is set
     * here, and changerSelBle and getSceneRoom return early on a scene whose id is null.
     */
    private void createNewScene() {
        SceneBean bean = new SceneBean();
        bean.setSceneType(0);
        bean.setUserId(BaseApplication.getInstance().getUserId_2());
        // parseInt throws NumberFormatException if the stored mesh id is not a decimal integer
        // string.
        bean.setMeshId(Integer.parseInt(MySPUtils.getLastMeshId()));
        mView.loadSceneBean(bean);
    }

    /**
     * For a saved scene only, converts its stored children into device beans through the model,
     * hands them to the view, then rebuilds the child list from the view's devices.
     */
    public void changerSelBle(){

        SceneBean sceneBean = mView.getSceneBean();
        if (sceneBean.getId() == null){
            //不是历史场景
            return;
        }

        // These stored children are the input; the list the view ends up with is the one rebuilt
        // by myBle2SceneChild.
        List<SceneBleBean> sceneChild = sceneBean.getSceneChild();

        model.sceneChildChangeMyBle(sceneChild)
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        mView.initSelBle(myBleBeans);

                        // Runs after initSelBle so the children are rebuilt from the devices the
                        // view was just given; a conversion error is ignored and the view is not
                        // touched.
                        myBle2SceneChild();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Filters the scene children for the active tab: BTN_CURTAIN_HOR keeps app id 61700,
     * BTN_CURTAIN_VER keeps 61718, BTN_LIGHT keeps every other id. Any other type yields an empty list. A null or empty
     * source leaves the shown list untouched.
     */
    public void refreshAdapterData(){
        int btnType = mView.getBtnType();
        List<SceneBleBean> sceneAll = mView.getSceneAll();
        // With nothing to filter the current shown list stays as it is rather than being cleared.
        if (sceneAll == null || sceneAll.size()==0){
            return;
        }

        List<SceneBleBean> newList = new ArrayList<>();
        // Example: on BTN_LIGHT a list with one INSONA_CURTAIN child and one MAGE_LIGHT6 child
        // yields only the MAGE_LIGHT6 child; on BTN_CURTAIN_HOR it yields only the curtain.
        for (SceneBleBean bean:sceneAll){
            int devAppId = bean.getDevAppId();
            if (btnType == PopSelBtnType.BTN_CURTAIN_HOR && devAppId == APPConstant.INSONA_CURTAIN){
                newList.add(bean);
            }else if (btnType == PopSelBtnType.BTN_CURTAIN_VER && devAppId == APPConstant.INSONA_CURTAIN2){
                newList.add(bean);
            }else if (btnType == PopSelBtnType.BTN_LIGHT && (devAppId != APPConstant.INSONA_CURTAIN && devAppId != APPConstant.INSONA_CURTAIN2)){
                newList.add(bean);
            }
        }
        // A new list is built each call, so its order follows getSceneAll and the full child list
        // itself is never changed here.
        mView.refreshShowList(newList);
    }

    /**
     * Rebuilds the scene's child list from the view's current devices, one SceneBleBean per
     * device; a null or empty device list pushes an empty child list, so stale children do not
     * survive.
     */
    public void myBle2SceneChild(){

        List<MyBleBean> sceneBleList = mView.getSceneBleList();

        if (sceneBleList == null || sceneBleList.size() == 0){
            mView.initSceneChildAll(new ArrayList<>());
            return;
        }

        List<SceneBleBean> sceneBleBeanList = new ArrayList<>();

        for (MyBleBean bean:sceneBleList){

            SceneBleBean sceneChildBean = new SceneBleBean();
            sceneChildBean.setBleName(MGDeviceUtils.getMyBleName(bean));
            sceneChildBean.setSBleId(bean.getId());
            // Reads the MAC from the bean's current DeviceBean, which refreshItem replaces with
            // the live mesh entry.
            sceneChildBean.setSBleMac(bean.getDevice().btAddrStr);
            sceneChildBean.setDevAppId(MGDeviceUtils.getDevAppId(bean.getDevice()));
            // The same loop index selects which loop's lightness and temperature are read in the
            // switch below.
            sceneChildBean.setUnitIndex(bean.getLoopIndex());
            sceneChildBean.setBleType(bean.getBleType());
            sceneChildBean.setIsOpen(MGDeviceUtils.getMyBleOnOff(bean));

            // the level values stored depend on the device's app id
            switch (MGDeviceUtils.getDevAppId(bean.getDevice())){
                // Button-setting and K7-load devices store no level values, only the common fields
                // set above.
                case APPConstant.BUTTON_SETTING:
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    break;
                // Both curtain ids store the device's lightness reading as the open percent rather
                // than as lightness.
                case APPConstant.INSONA_CURTAIN:
                case APPConstant.INSONA_CURTAIN2:
                    sceneChildBean.setOpenPercent(MGDeviceUtils.getDeviceLightness(bean, bean.getLoopIndex()));
                    break;
                // MAGE_LIGHT6 stores lightness but no temperature.
                case APPConstant.MAGE_LIGHT6:
                    sceneChildBean.setLightness(MGDeviceUtils.getDeviceLightness(bean, bean.getLoopIndex()));
                    break;
                // Every other app id stores both lightness and temperature for its loop.
                default:
                    sceneChildBean.setLightness(MGDeviceUtils.getDeviceLightness(bean, bean.getLoopIndex()));
                    sceneChildBean.setTemperature(MGDeviceUtils.getDeviceTemperature(bean, bean.getLoopIndex()));
                    break;

            }
            sceneBleBeanList.add(sceneChildBean);
        }
        mView.initSceneChildAll(sceneBleBeanList);
    }

    /**
     * Sends a lightness change to the checked devices with isTouch passed through; when nothing is
     * checked, getCheckMyBle shows a toast and an empty list is passed on.
     */
    public void onSettingBleLevel(int progress, boolean isTouch){
        // The first argument picks the adjustment: level, temperature, curtain or on/off.
        SendUtils.getInstance().sceneAdjust(SendUtils.LIGHT_TYPE, isTouch, getCheckMyBle(), progress, false);
    }

    /**
     * Same path for curtain position: progress goes to the checked devices as a curtain
     * adjustment.
     */
    public void onSettingcurtainLevel(int progress, boolean isTouch){
        SendUtils.getInstance().sceneAdjust(SendUtils.CURTAIN_TYPE, isTouch, getCheckMyBle(), progress, false);
    }

    /**
     * On/off always sends with isTouch true and progress 0; the state travels in the last
     * argument.
     */
    public void onOff(boolean onOff){
        SendUtils.getInstance().sceneAdjust(SendUtils.ON_OFF_TYPE, true, getCheckMyBle(), 0, onOff);
    }

    /**
     * Colour-temperature counterpart of onSettingBleLevel, with the same empty-selection
     * behaviour.
     */
    public void onTemper(int progress, boolean isTouch){
        SendUtils.getInstance().sceneAdjust(SendUtils.TEMP_TYPE, isTouch, getCheckMyBle(), progress, false);
    }

    /**
     * Maps the checked scene children back to live device beans by matching each child's SBleId to
     * a device id; the result follows the checked order and a child with no match is skipped.
     * Example: checked ids A and C against devices A and B give just A.
     */
    public List<MyBleBean> getCheckMyBle(){
        List<SceneBleBean> checkBle = mView.getCheckBle();
        List<MyBleBean> sceneBleList = mView.getSceneBleList();
        List<MyBleBean> checkMyBleList = new ArrayList<>();

        // Each early exit shows a toast and returns an empty list, so callers always get a
        // non-null list.
        if (checkBle == null || checkBle.size() == 0){
            mView.showToast("请先选择设备");
            return checkMyBleList;
        }
        if (sceneBleList == null || sceneBleList.size() ==0){
            mView.showToast("请先连接网络");
            return checkMyBleList;
        }

        for (SceneBleBean child:checkBle){
            for (MyBleBean myBle:sceneBleList){
                if (child.getSBleId().equals(myBle.getId())){
                    checkMyBleList.add(myBle);
                    // Stops at the first device with that id, so each checked child adds at most
                    // one device.
                    break;
                }
            }
        }

        return checkMyBleList;
    }

    /**
     * Cancels the running refreshItem subscription if there is one; calling it again after
     * disposal does nothing.
     */
    public void stopRefresh() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()){
            refreshDisposable.dispose();
        }
    }

    /**
     * Swaps each scene device's DeviceBean for the current mesh entry with the same Bluetooth
     * address, then pushes the devices back and rebuilds the children the same way changerSelBle
     * does.
     */
    public void refreshItem(){
        // Any earlier refresh is disposed first, so only the newest pass stays subscribed.
        stopRefresh();
        Observable.create(new ObservableOnSubscribe<List<MyBleBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MyBleBean>> emitter) throws Exception {
                // The list is copied but the beans in it are the view's own objects, so setDevice
                // below changes them in place.
                List<MyBleBean> sceneBleList = new ArrayList<>(mView.getSceneBleList());
                List<DeviceBean> conList = MeshService.getInstance().API_get_list();
                for (MyBleBean bleBean:sceneBleList){
                    // The inner loop does not break, so if several mesh entries share an address
                    // the last one wins; a device with no match keeps its old DeviceBean.
                    for (DeviceBean device:conList){
                        if (bleBean.getDevice().btAddrStr.equals(device.btAddrStr)){
                            bleBean.setDevice(device);
                        }
                    }
                }
                emitter.onNext(sceneBleList);
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        refreshDisposable = d;
                    }

                    @Override
                    public void onNext(List<MyBleBean> sceneBleList) {
                        mView.initSelBle(sceneBleList);

                        myBle2SceneChild();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the user's menu entries for room selection, showing a progress indicator from
     * subscription until completion.
     */
    public void getCanSelRoomList() {
        mineModel.getMenuList(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<MineMenuBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("数据加载中...");
                    }

                    @Override
                    public void onNext(List<MineMenuBean> menuBeans) {
                        // The menu list goes to the view unchanged; choosing rooms from it happens
                        // in the view.
                        mView.loadSelRoomData(menuBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"获取分类菜单异常":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    /**
     * Fetches the room map the model holds for this scene's mesh scene id and hands it to
     * loadAlreadySceneRoom; an unsaved scene is skipped and errors are ignored.
     */
    public void getSceneRoom(){
        SceneBean sceneBean = mView.getSceneBean();

        if (sceneBean.getId() == null){
            //不是历史场景
            return;
        }

        // Uses the mesh id from MeshUtils, not the meshId field stored on the scene bean.
        model.getSceneRoom(MeshUtils.getMeshId(), BaseApplication.getInstance().getUserId_2(), sceneBean.getMeshSceneId())
                .subscribe(new Observer<Map<String, List<String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Map<String, List<String>> stringListMap) {
                        mView.loadAlreadySceneRoom(stringListMap);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Saves the scene with its devices, all children and the chosen rooms through the model, and
     * refuses when the view holds no devices.
     */
    public void onSaveSceneMesh(List<RoomBean> selRoomList){
        List<MyBleBean> checkBle = mView.getSceneBleList();

        if (checkBle == null || checkBle.size() == 0){
            mView.showWrong("请先选择设备");
            return;
        }

        // getSceneAll supplies every child, not only the tab-filtered list shown by
        // refreshAdapterData.
        model.onSaveSceneInMesh(mView.getSceneBean(), checkBle, mView.getSceneAll(), selRoomList)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(Integer result) {
                        // Code 200 reports success and 201 shows the scene-limit warning; any
                        // other code gets no message here, and the progress indicator is hidden in
                        // onComplete either way.
                        if (result == 200){
                            mView.onSaveSceneSuccess();
                        }else if (result == 201){
                            mView.showWrong("场景个数已经达到上限，请先删除不需要的场景再添加");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"信息保存失败，请重试":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });


    }

}
