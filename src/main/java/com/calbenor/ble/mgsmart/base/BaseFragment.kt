/*
 * Gives fragments a presenter, shared hint and loading dialogs, an optional event bus subscription
 * and helpers to show or hide child fragments. onCreateView inflates the subclass layout and, if
 * needBus says so, subscribes to RxBus. onViewCreated then creates the hint dialog, builds and
 * attaches the presenter, sets isInit and calls initLayoutAfter. onDestroyView cancels requests
 * keyed by the context, and onDestroy disposes the bus subscription and detaches the presenter.
 * The four message methods share one HintDialog and change only its icon and text.
 */
package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Subclasses must implement V themselves, since onViewCreated casts this to V to attach the
 * presenter.
 */
abstract class BaseFragment<V : BaseView, P : BasePresenter<V>> : Fragment(), BaseView {
    /**
     * Assigned only in onViewCreated; reading it earlier throws, which isPresenterInitialised lets
     * callers check first.
     */
    lateinit var mPresenter: P
        protected set
    /**
     * Created on the first showProgress that has a context, then reused.
     */
    private var loadingDialog: LoadingDialog? = null
    private var busAble: Disposable? = null

    private var fgmName: String = ""
    /**
     * Turns true once the presenter is attached, just before initLayoutAfter runs.
     */
    protected var isInit = false
    /**
     * initDialog assigns it only when both context and activity exist at onViewCreated time.
     */
    protected lateinit var mDialog: HintDialog

    private var mView: View? = null

    fun setFgmName(name: String) {
        this.fgmName = name
    }

    fun isPresenterInitialised(): Boolean {
        return this::mPresenter.isInitialized
    }

    private fun initDialog() {
        if (context == null) {
            return
        }
        mDialog = HintDialog(activity ?: return)
    }

    /**
     * Any loading dialog is dismissed first, so only the hint is left on screen; a hint already
     * showing stays up with its new icon and text.
     */
    private fun showDialog() {
        hideProgress()
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    abstract fun setLayoutId(): Int

    protected fun hideDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }











    /**
     * Uses childFragmentManager, so containerId must be inside this fragment's view; a fragment
     * already added is only shown again, never added twice.
     */
    fun showFragment(showFragment: Fragment, containerId: Int, tag: String) {
        //当要显示的fragment已经添加则直接显示即可
        val fragmentTransaction = childFragmentManager.beginTransaction()
        if (showFragment.isAdded) {
            fragmentTransaction.show(showFragment)
        } else {
            //添加到组件，进行显示
            fragmentTransaction.add(containerId, showFragment, tag)
        }
        fragmentTransaction.commit()
    }

    fun hideFragment(hideFragment: Fragment?) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // A null fragment returns before commit, leaving the begun transaction unused.
        hideFragment?:return
        if (hideFragment.isAdded) {
            fragmentTransaction.hide(hideFragment)
        }
        fragmentTransaction.commit()
    }

    protected open fun needBus(): Boolean{
        return false
    }
    protected open fun onBusEvent(bus: BusBean){}


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(setLayoutId(), container, false)
        if (needBus()) {
            // Events arrive on the main thread; the subscription lives until onDestroy, not
            // onDestroyView, and is replaced when the view is recreated.
            busAble?.dispose()
            busAble = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread())
                .subscribe { bean -> onBusEvent(bean) }
        }
        return mView!!
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        busAble?.let {
            it.dispose()
        }
        // Relies on onViewCreated having run, since that is the only place mPresenter is set.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Runs on every view teardown, before onDestroy detaches the presenter.
        BaseRxApiManager.getInstance().cancel(context!!)
        super.onDestroyView()
    }

    /**
     * 初始化控件
     * @param savedInstanceState Bundle?
     */
    abstract fun initLayoutAfter(savedInstanceState: Bundle?)

    /**
     * 初始化presenter
     * @return P
     */
    abstract fun initPresenter(): P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDialog()
        mPresenter = initPresenter()
        mPresenter.attachView(this as V)
        isInit = true
        initLayoutAfter(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun mContext(): Context {
        return context!!
    }

    override fun showInfo(msg: String) {
        mDialog.setIcon(R.mipmap.ic_wrong)
        mDialog.setMessage(msg)
        showDialog()
    }

    override fun showErr(msg: String) {
        mDialog.setIcon( R.mipmap.ic_error)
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

    open fun onBackPress(): Boolean {
        return false
    }

    /**
     * First call with "Loading" creates, shows and labels the dialog; a later call with "Saving"
     * reshows it if hidden and relabels it. Without a context nothing appears.
     */
    override fun showProgress(msg: String) {
        if (loadingDialog == null) {
            if (context != null) {
                loadingDialog = LoadingDialog(context!!)
                loadingDialog?.show()
                loadingDialog?.setTxtInfo(msg)
            }
        } else {
            if (loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            }
            loadingDialog?.setTxtInfo(msg)
        }
    }

    override fun showProgressWithoutBg(msg: String) {
    }

    override fun hideProgress() {
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }
}
