package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base screen: sets the layout, the status bar, the hint dialog and the presenter, then hands over
 * to initLayoutAfter. Subclasses supply the layout id, the presenter and the setup after layout.
 */
abstract class BaseActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity(), BaseView {

    lateinit var mPresenter: P
        protected set
    protected lateinit var mDialog: HintDialog
    protected var loadingDialog: LoadingDialog? = null
    private var fragment: Fragment? = null
    private var busAble: Disposable? = null
    private var loadingDims = false
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initDialog()
        initImmersionBar()
        // The presenter is attached before initLayoutAfter, so the setup can already use it.
        mPresenter = initPresenter() ?: throw IllegalStateException("initPresenter() gave no presenter")
        @Suppress("UNCHECKED_CAST")
        mPresenter.attachView(this as V)
        if (needBus()) {
            // Events arrive on the main thread until onDestroy.
            busAble = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread())
                .subscribe { bean -> onBusEvent(bean) }
        }
        initLayoutAfter(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The screen in front takes the role changes (permissions lost, role edited).
        mPresenter.attachRolePmsListener()
    }

    /**
     * The presenter, for the screens that ask for it by getMPresenter().
     */
    @JvmName("presenter")
    fun getMPresenter(): P = mPresenter

    protected abstract fun setLayoutId(): Int

    protected abstract fun initLayoutAfter(savedInstanceState: Bundle?)

    protected abstract fun initPresenter(): P?

    protected open fun initImmersionBar() {
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Work the screen started; it is disposed when the screen is destroyed.
     */
    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * The title bar's back button: closes the screen with its exit animation.
     */
    protected open fun onClickToolbarCallBack(view: View) {
        ActivityUtils.finishActivity(this, true)
    }

    protected open fun needBus(): Boolean {
        return false
    }

    protected open fun onBusEvent(bus: BusBean) {}

    override fun onDestroy() {
        busAble?.dispose()
        compositeDisposable.dispose()
        // Requests filed under this screen are cancelled before the presenter is detached.
        BaseRxApiManager.getInstance().cancel(this)
        mPresenter.detachView()
        hideDialog()
        hideProgress()
        super.onDestroy()
    }

    private fun initDialog() {
        // One hint dialog serves every show* call; only its icon and message change.
        mDialog = HintDialog(this).setRightBtnText("知道了")
        mDialog.setCancelable(false)
    }

    private fun showDialog() {
        // A loading dialog is closed first so it is not left showing under the hint.
        hideProgress()
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    protected fun hideDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    override fun mContext(): Context {
        return this
    }

    override fun showInfo(msg: String) {
        mDialog.setIcon(R.mipmap.ic_wrong)
        mDialog.setMessage(msg)
        showDialog()
    }

    override fun showErr(msg: String) {
        mDialog.setIcon(R.mipmap.ic_error)
        mDialog.setMessage(msg)
        showDialog()
    }

    override fun showSuccess(msg: String) {
        mDialog.setIcon(R.mipmap.ic_success)
        mDialog.setMessage(msg)
        showDialog()
    }

    override fun showWrong(wrong: String) {
        mDialog.setIcon(R.mipmap.ic_wrong_yellow)
        mDialog.setMessage(wrong)
        showDialog()
    }

    override fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun onRefreshStatusNotify() {
    }

    override fun showProgress(msg: String) {
        showLoading(msg, true)
    }

    override fun showProgressWithoutBg(msg: String) {
        showLoading(msg, false)
    }

    /**
     * One LoadingDialog is made on first use and reused; withBg false shows it without dimming the
     * screen behind it.
     */
    private fun showLoading(msg: String, withBg: Boolean) {
        val dialog = loadingDialog ?: LoadingDialog(this).also {
            loadingDialog = it
            loadingDims = it.window?.attributes?.let { lp ->
                lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0
            } ?: false
        }
        if (withBg && loadingDims) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
        dialog.setTxtInfo(msg)
    }

    override fun hideProgress() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Shows toFragment in containerId and hides the one this shows last; the same fragment again
     * does nothing.
     */
    protected fun showFragment(toFragment: Fragment, containerId: Int, tag: String) {
        val fromFragment = fragment
        if (toFragment === fromFragment) {
            LogUtils.e("==>> 相同的Fragment ，不执行显示跟隐藏")
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (fromFragment != null) {
            transaction.hide(fromFragment)
        }
        if (!toFragment.isAdded) {
            transaction.add(containerId, toFragment, tag)
        } else {
            transaction.show(toFragment)
        }
        transaction.commit()
        fragment = toFragment
    }
}
