/*
 * Manages the current user's binding groups on the current mesh: it lists them, switches one on or
 * off, deletes one and renames one, each through BindBleModel's observables. Delete and rename
 * success reload the whole list with getBindList so the view shows freshly fetched data; on/off
 * success changes nothing in the view. Every failure shows the error's message, or a fixed
 * fallback text when that message is empty.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.model.deal.BindBleModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IBleBind;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BleBindPresenter extends BasePresenter<IBleBind>{

    private BindBleModel model = new BindBleModel();

    /**
     * User and mesh ids are read on each call, so a reload uses whichever mesh is current at that
     * moment.
     */
    public void getBindList(){
        String user = BaseApplication.getInstance().getUserId_2();
        String meshId = MeshUtils.getMeshId();

        model.getBindByGroupList(user, meshId)
                .subscribe(new Observer<List<BindBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onNext(List<BindBleBean> bindBleBeans) {
                        mView.loadBindList(bindBleBeans);
                    }
                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"获取群组列表失败":e.getMessage());
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the on/off command for one group; success is silent and only failures reach the view.
     */
    public void onOffBind(BindBleBean bean){
        model.bindInfoOnOff(bean).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(String s) {

            }
            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage())?"群组执行指令失败，请重试":e.getMessage());
            }
            @Override
            public void onComplete() {

            }
        });
    }

    public void onDelBindInfo(BindBleBean bean){
        model.onDelBindInfo(bean).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(String s) {
                // Reloads instead of removing the item locally, so the shown list comes from a new
                // fetch.
                getBindList();
            }
            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage())?"群组移除失败，请重试":e.getMessage());
            }
            @Override
            public void onComplete() {

            }
        });
    }

    public void onUpdateBindName(String newName, final BindBleBean bean){
        // The name is set locally before the request and restored to the previous name if the
        // update fails.
        final String oldName = bean.getBindName();
        bean.setBindName(newName);
        model.onUpdateBindInfo(bean).subscribe(new Observer<BindBleBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(BindBleBean bindBleBean) {
                mView.showToast("修改成功");
                // The reload replaces the locally renamed bean in the view with fetched data.
                getBindList();
            }
            @Override
            public void onError(Throwable e) {
                // The caller's bean was changed before the request, so without this it would keep
                // the rejected name.
                bean.setBindName(oldName);
                mView.showErr(TextUtils.isEmpty(e.getMessage())?"修改群组名称失败，请重试":e.getMessage());
            }
            @Override
            public void onComplete() {

            }
        });
    }

}
