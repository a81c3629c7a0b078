/*
 * Loads the stored mesh messages for a mesh and user on a new thread and delivers them on the
 * Android main thread.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.entity.MeshMsgBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HistoryMsgModel extends BaseModel {

    public Observable<List<MeshMsgBean>> getHistory(final String meshId, final String userId) {
        return Observable.<List<MeshMsgBean>>create(emitter -> {
            List<MeshMsgBean> list = DaoUtils.getInstance().createMeshMsgDaoUtils().getMsgList(meshId, userId);
            // RxJava 2 does not accept null in onNext, so a null query result is replaced with an
            // empty list.
            emitter.onNext(list == null ? new ArrayList<MeshMsgBean>() : list);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
