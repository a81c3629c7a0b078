/*
 * Base for presenter-backed screens: sets the layout, binds views, builds a hint dialog, styles
 * the status bar and attaches a presenter, then hands over to the subclass. Subclasses supply the
 * layout id, the presenter and any post-setup work. App bus events reach onBusEvent on the main
 * thread while the screen is resumed, and the presenter can show hint, toast and loading dialogs
 * through this class. It also swaps fragments in one container while remembering the one shown,
 * and onDestroy cancels this screen's requests, detaches the presenter and dismisses dialogs.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.entity.bus.RxBus;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * V is the view interface the presenter expects; the subclass must implement it, since onCreate
 * casts itself to V without a check.
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity implements BaseView,DialogInterface.OnDismissListener {

    /**
     * One hint dialog serves info, error, success and warning messages; only its icon and text
     * change.
     */
    protected BaseHintDialog mDialog;
    protected P mPresenter;
    private LoadingDialog loadingDialog;
    /**
     * Fragment last shown through the three-argument showFragment.
     */
    private Fragment fragment;
    private Disposable busAble;

    /**
     * Called in onCreate after the hint dialog is built and before the presenter is created;
     * subclasses may override it.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.colorPrimary)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        ButterKnife.bind(this);
        // Order matters: the dialog exists before the presenter is attached, so show calls work
        // from that point, and mPresenter is set before initLayoutAfter, so subclasses can use it
        // there.
        initDialog();
        initImmersionBar();
        mPresenter = initPresenter();
        mPresenter.attachView((V) this);
        initLayoutAfter(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new subscription is made on each onStart, remade on onResume if disposed, and disposed
        // in onPause. Events arrive on the main thread only while started and not paused.
        subscribeBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (busAble == null || busAble.isDisposed()) {
            subscribeBus();
        }
    }

    private void subscribeBus() {
        busAble = RxBus.get().toFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBusEvent);
    }

    /**
     * Does nothing by default; subclasses override it to handle bus events.
     */
    protected void onBusEvent(BusBean busBean) {

    }


    protected abstract int setLayoutId();

    protected abstract void initLayoutAfter(Bundle savedInstanceState);

    protected abstract P initPresenter();


    /**
     * The back arrow and its click handler are set only if an action bar exists after
     * setSupportActionBar.
     */
    protected void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(this::onClickToolbarCallBack);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setToolbarTitle(final CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * 导航按钮
     *
     * @param view
     */
    protected void onClickToolbarCallBack(View view) {
        // Default navigation click finishes this activity; subclasses override it to do otherwise.
        ActivityUtils.finishActivity(this, true);

    }

    @Override
    protected void onPause() {
        if (busAble != null) {
            // Disposing here stops events while paused; onResume subscribes again.
            busAble.dispose();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Requests registered for this activity are cancelled before the presenter is detached,
        // and open dialogs are dismissed so they do not outlive the window.
        BaseRxApiManager.getInstance().cancel(this);
        mPresenter.detachView();
        hideDialog();
        hideProgress();
        super.onDestroy();
    }

    private void initDialog() {
        mDialog = new BaseHintDialog(this)
                .setMessage("")
                .setPositiveButton("知道了", null);
        // Back does not close the hint dialog.
        mDialog.setCancelable(false);

    }

    private void showDialog() {
        // The loading dialog is hidden first so the hint dialog is not shown alongside it.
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

        // The first call creates the loading dialog and registers this activity as its dismiss
        // listener; later calls reuse it, reshow it only if hidden, and always update the hint.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setHint(hintStr);
            loadingDialog.setOnDismissListener(this);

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

    /**
     * Called when the loading dialog is dismissed; does nothing by default.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }


    protected void showFragment(Fragment toFragment, int layoutId, String tag) {

        // The tracked fragment becomes toFragment even when nothing is shown, so passing null
        // clears it.
        showFragment(toFragment, fragment, layoutId, tag);
        fragment = toFragment;
    }

    protected void showFragment(Fragment toFragment, Fragment fromFragment, int layoutId, String tag) {
        // A null target means no transaction at all.
        if (toFragment == null) {
            return;
        }

        // Same instance as the current one: there is nothing to hide or show.
        if (toFragment == fromFragment) {
            LogUtils.e("==>> 相同的Fragment ，不执行显示跟隐藏");
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (fromFragment != null) {
            transaction.hide(fromFragment);
        }

        // A fragment is added on its first show and only unhidden afterwards, so its view and
        // state persist across switches. Example: with A shown, showing B hides A and adds B;
        // showing A again hides B and shows A.
        if (!toFragment.isAdded()) {
            transaction.add(layoutId, toFragment, tag);
        } else {
            transaction.show(toFragment);
        }
        // commit is asynchronous and throws if the activity state has already been saved.
        transaction.commit();
    }

    protected void hideFragment(Fragment toFragment) {
        // A fragment that is not added has nothing to hide, so it is skipped.
        if (toFragment == null || !toFragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(toFragment);
        transaction.commit();
    }

    protected void removeFragment(Fragment toFragment) {
        if (toFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(toFragment);
        transaction.commit();
    }



    @Override
    public Context getMyContext() {
        return this;
    }

    /**
     * The activity base always reports no mesh connection; the fragment base asks the mesh service
     * instead.
     */
    @Override
    public boolean isConnectMesh() {
        return false;
    }
}
