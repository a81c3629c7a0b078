/*
 * Loads scene lists for the current user through SceneModel and passes each emitted list to the
 * view's loadSceneList. getScene asks for the user's full list and filterData for the scenes of
 * the room the view has selected. Both report errors the same way and show no progress indicator.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.model.deal.BaiDuModel;
import com.calbenor.ble.mghome.model.deal.SceneModel;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IScene;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenePresenter extends BasePresenter<IScene> {
    private BaiDuModel bdModel = new BaiDuModel();
    private SceneModel model = new SceneModel();

    public void getScene() {
        // Both loaders end in the same view callback, so the call itself does not tell the view
        // which query produced the list.
        model.getSceneList(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<SceneBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SceneBean> list) {
                        //获取场景
                        mView.loadSceneList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // TextUtils.isEmpty covers both a null and an empty message, so the
                        // fallback text is shown in either case.
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "场景列表获取失败，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void filterData() {
        RoomBean selRoom = mView.getSelRoom();
        // selRoom is passed to the model even when it is null, so what an unselected room yields
        // is left to getSceneFromRoom.
        model.getSceneFromRoom(BaseApplication.getInstance().getUserId_2(), selRoom)
                .subscribe(new Observer<List<SceneBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SceneBean> list) {
                        //获取场景
                        mView.loadSceneList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "场景列表获取失败，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getWeatherInfo() {
        Map<String, Object> body = new HashMap<>();
        body.put("district_id", 440106);
        body.put("data_type", "all");
        body.put("output", "json");
        body.put("ak", "YOUR_BAIDU_AK");
        body.put("mcode", "YOUR_BAIDU_MCODE");
    }
}
