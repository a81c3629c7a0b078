/*
 * Presenter that loads the message history of the current mesh for the logged-in user and hands it
 * to the view. The mesh id and user id are read at call time. Each list the model's stream emits
 * is forwarded to the view, and the other observer callbacks have empty bodies.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.MeshMsgBean;
import com.calbenor.ble.mghome.model.deal.HistoryMsgModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IMsgHistory;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MsgHistoryPresenter extends BasePresenter<IMsgHistory> {
    private HistoryMsgModel model = new HistoryMsgModel();

    /**
     * 获取历史信息列表
     */
    public void getHistoryList() {
        String meshId = MeshUtils.getMeshId();
        String userId = BaseApplication.getInstance().getUserId_2();

        // No scheduler is set here, so the callbacks run on whatever thread the model's stream
        // delivers on.
        model.getHistory(meshId, userId).subscribe(new Observer<List<MeshMsgBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<MeshMsgBean> meshMsgBeans) {
                mView.loadListSuccess(meshMsgBeans);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
