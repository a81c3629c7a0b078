/*
 * Fragment counterpart of the activity base: inflates and binds the layout, and once the host
 * activity exists builds the hint dialog, attaches the presenter and calls initLayoutAfter. It
 * subscribes to the app bus on start and keeps that subscription until onDestroy, so events arrive
 * on the main thread even while the fragment is stopped or hidden. View bindings are released in
 * onDestroyView, while the bus subscription, requests and presenter are released in onDestroy. The
 * mesh connection status comes from the mesh service.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.entity.bus.RxBus;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.LoadingDialog;
import com.ralrirex.connectedmesh.lib.MeshService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>> extends Fragment implements BaseView {
    
    /**
     * Set true just before initLayoutAfter; subclasses can check it to tell whether setup has run.
     */
    protected boolean isInit = false;
    protected View mView;
    protected Unbinder unbinder;
    // 展示 对话框
    protected BaseHintDialog mDialog;
    // 加载对话框
    private LoadingDialog loadingDialog;
    protected P mPresenter;
    private Disposable busAble;
    /**
     * Name set and read by callers; the base itself does not use it.
     */
    private String fgmName;


    public void setFgmName(String name) {
        fgmName = name;
    }
    public String getFgmName() {
        return fgmName;
    }


    protected abstract int setLayoutId();

    protected abstract void initLayoutAfter(Bundle savedInstanceState);

    protected abstract P initPresenter();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(setLayoutId(), container, false);
        // The unbinder is kept so onDestroyView can clear bound fields when the view goes while
        // the fragment lives on.
        unbinder = ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDialog();
        mPresenter = initPresenter();
        // isInit flips before initLayoutAfter, so it is already true inside it.
        mPresenter.attachView((V) this);
        isInit = true;
        initLayoutAfter(savedInstanceState);
    }


    private void initDialog() {
        // requireNonNull throws if the fragment has no context.
        mDialog = new BaseHintDialog(Objects.requireNonNull(getContext()))
                .setMessage("")
                .setPositiveButton("知道了", null);
        mDialog.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes only when no live subscription exists, so repeated onStart calls do not stack
        // subscriptions; nothing disposes it on stop.
        if (busAble == null || busAble.isDisposed()) {
            busAble = RxBus.get().toFlowable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onBusEvent);
        }
    }

    protected void onBusEvent(BusBean event){

    }





    @Override
    public void onDestroy() {
        if (busAble != null) {
            // Disposal happens only here, so onBusEvent may run after onDestroyView, when bound
            // views are already null.
            busAble.dispose();
        }
        BaseRxApiManager.getInstance().cancel(this);
        // Requests registered for this fragment are cancelled before the presenter detaches.
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public Context getMyContext() {
        return getContext();
    }

    private void showDialog() {
        // The loading dialog is hidden before the hint dialog is shown.
        hideProgress();
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    protected void hideDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showInfo(String msg) {
        mDialog.setIcon(R.mipmap.ic_wrong);
        mDialog.setMessage(msg);
        showDialog();
    }

    @Override
    public void showErr(String msg) {
        mDialog.setIcon(R.mipmap.ic_error);
        mDialog.setMessage(msg);
        showDialog();
    }

    @Override
    public void showSuccess(String msg) {
        mDialog.setIcon(R.mipmap.ic_success);
        mDialog.setMessage(msg);
        showDialog();
    }

    @Override
    public void showWrong(String msg) {
        mDialog.setIcon(R.mipmap.ic_wrong_yellow);
        mDialog.setMessage(msg);
        showDialog();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }



    @Override
    public void showProgress(String hintStr) {

        // Same create-or-reuse flow as the activity base, except no dismiss listener is
        // registered.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(Objects.requireNonNull(getContext()));
            loadingDialog.show();
            loadingDialog.setHint(hintStr);

        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            loadingDialog.setHint(hintStr);

        }
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public boolean isConnectMesh() {
        // Reports the live connection state from the mesh service singleton.
        return MeshService.getInstance().API_get_connection_status();
    }
}
