/*
 * A title bar with a back button that finishes the hosting Activity and a title that can be made
 * clickable. Its right button opens the settings screen when a mesh exists and is connected, and
 * shows a hint dialog otherwise. initAfter wires every click listener and pressed effect and opens
 * an RxBus subscription. onDetachedFromWindow disposes that subscription, and onAttachedToWindow
 * opens a new one only if the previous one was disposed. The owner calls onRightIconChange to
 * refresh the right icon from the connection and permission state.
 */
package com.calbenor.ble.mgsmart.uipad.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_title_bar.view.*

class TitleBar : BaseRelativeLayout {
  constructor(context: Context?) : super(context)
  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  private var mShowSetting: Boolean = false
  private var busAble: Disposable? = null
  override fun getLayoutId(): Int {
    return R.layout.layout_title_bar
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // A null subscription is not replaced here. Only one disposed by an earlier detach is renewed,
    // so the first attach relies on the subscription made in initAfter.
    if (busAble?.isDisposed == true) {
      busAble = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe { }
    }
  }

  override fun onDetachedFromWindow() {
    busAble?.dispose()
    super.onDetachedFromWindow()
  }

  override fun initAfter() {
    btnLeft2.setOnClickListener {
      // Finishing only happens when the view's context is the Activity itself. Any other context
      // type skips it.
      if (context is Activity) {
        (context as Activity).finish()
      }
    }

    btnLeft1.setOnClickListener { }
    btnRight.setOnClickListener {
      // Both conditions must hold. A null mesh short-circuits the check before isConnect is read.
      if (MeshUtil.getInstance().mesh != null && MeshUtil.getInstance().isConnect) {
        ActivityUtils.startActivity(SettingMainAtv::class.java)
      } else {
        HintDialog(context)
          .setMessage("请先连接Mesh网络!")
          .setIconState(HintDialog.State.Wrong)
          .setLeftBtnText("取消")
          .setRightBtnText("前往")
          .setSureCallback { }
          .setCancelCallback { }
          .show()
      }
    }

    btnRight.setOnLongClickListener {
      true
    }

    busAble = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe { }
    addClickEffect(btnLeft1)
    addClickEffect(btnLeft2)
    addClickEffect(btnRight)
    addClickEffect(rlTitle)
  }

  // There are three cases. Connected with setting permission shows the icon. Disconnected shows
  // the progress indicator. Connected without permission hides both. INVISIBLE rather than GONE
  // keeps their space reserved in the layout.
  fun onRightIconChange() {
    if (MeshUtil.getInstance().isConnect && AccountUtils.getInstance().hasSettingPMS()) {
      pbLoad.visibility = View.INVISIBLE
      ivRight.visibility = View.VISIBLE
    } else if (!MeshUtil.getInstance().isConnect) {
      pbLoad.visibility = View.VISIBLE
      ivRight.visibility = View.INVISIBLE
    } else if (MeshUtil.getInstance().isConnect && !AccountUtils.getInstance().hasSettingPMS()) {
      pbLoad.visibility = View.INVISIBLE
      ivRight.visibility = View.INVISIBLE
    }
  }

  // While pressed, the given view is both dimmed and scaled.
  private fun addClickEffect(view: View) {
    ClickUtils.applyPressedViewAlpha(view)
    ClickUtils.applyPressedViewScale(view)
  }

  fun setTitle(title: String) {
    tvTitle.text = title
  }

  fun getTitleView() = tvTitle

  // The right-side title indicator is made visible only here, alongside attaching the click
  // listener.
  fun setTitleOnClick(listener: View.OnClickListener) {
    icTitleRight.visibility = View.VISIBLE
    rlTitle.setOnClickListener(listener)
  }
}
