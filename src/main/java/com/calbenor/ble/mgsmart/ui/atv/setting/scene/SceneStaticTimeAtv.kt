/*
 * Edits a scene's timeline, which is a list of time points, each holding the controls (groups or
 * devices) that act at that moment; a second list shows the controls of the selected point.
 * Start-up data arrives through intent extras and is handed to the presenter, which calls back
 * showList and showControlList to fill the two adapters. showControlList also records the selected
 * point in mSelTime, which the move-to-other-time flow depends on. Long-pressing a time point
 * enters an edit mode where points can be retimed or deleted, and the top-left control leaves that
 * mode. Saving goes through the presenter, whose onSaveResult hands the timeline and control
 * status back to the caller and closes the screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneCtlStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneStaticTimeBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneStaticTime
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneStaticTimePresenter
import com.calbenor.ble.mgsmart.ui.adapter.scene.SceneStaticCtlAdapter
import com.calbenor.ble.mgsmart.ui.adapter.scene.SceneStaticTimeAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSceneMoveTime
import com.calbenor.ble.mgsmart.ui.pop.PopTimePick
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils

class SceneStaticTimeAtv : BaseBleActivity<ISceneStaticTime, SceneStaticTimePresenter>(),
    ISceneStaticTime {

    var mTimeAdapter = SceneStaticTimeAdapter()

    var mCtlAdapter = SceneStaticCtlAdapter()

    /**
     * Time point whose controls are currently listed; it is set only by showControlList and read
     * when moving controls to another point.
     */
    private var mSelTime: SceneStaticTimeBean? = null

    /**
     * Minute, second and millisecond of the last added point, reused as the picker's starting
     * value for the next add; it starts at 0, 0, 0.
     */
    var mLastSelTime = IntArray(3) { 0 }

    /**
     * Both popups are built on first use and then reused, with listener and data reset on every
     * show.
     */
    private var popTimePick: PopTimePick? = null
    private var popMoveTime: PopSceneMoveTime? = null

    override fun initPresenter(): SceneStaticTimePresenter {
        return SceneStaticTimePresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_scene_static_time_atv
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        findViewById<GradientTextView>(R.id.tvTitle).text = intent.getStringExtra("sceneName")
        findViewById<TextView>(R.id.tvMenu).text = "保存"
        findViewById<GradientTextView>(R.id.tvMove).text = "移动到其它时间点"

        val llBottomLayout = findViewById<LinearLayout>(R.id.llBottomLayout)
        llBottomLayout.visibility = View.VISIBLE

        initTimeList()
        initDevList()


        ClickUtils.applyGlobalDebouncing(
                arrayOf<View>(
                        findViewById<TextView>(R.id.tvMenu),
                        findViewById<ImageView>(R.id.tvBack),
                        findViewById<TextView>(R.id.imgLeftTop),
                        findViewById<ImageView>(R.id.imgAddTime),
                        findViewById<RelativeLayout>(R.id.rlBtn)
                )
        ) { view ->
            when (view.id) {

                R.id.tvMenu -> {
                    mPresenter.save()
                }

                R.id.tvBack -> onBackPressed()

                R.id.imgLeftTop -> {
                    // Acts only while the time list is in edit mode; it leaves edit mode and
                    // restores the clock icon and label.
                    if (mTimeAdapter.isEdit) {
                        mTimeAdapter.isEdit = !mTimeAdapter.isEdit
                        mTimeAdapter.notifyDataSetChanged()
                        setLeftTopImg(R.mipmap.ic_clock, "时间轴")

                        HideAnimationUtils(true, findViewById<ImageView>(R.id.imgAddTime))
                    }
                }

                R.id.imgAddTime -> {
                    showPickTime(view, mLastSelTime, false,
                        object : PopTimePick.OnPopWheelListener {
                            override fun onPick(firstData: Int, secondData: Int, time: Int, isMoveNext: Boolean) {
                                mLastSelTime[0] = firstData
                                mLastSelTime[1] = secondData
                                mLastSelTime[2] = time
                                // All times use this millisecond encoding: 1 min 30 s 500 ms gives
                                // 60000 + 30000 + 500 = 90500. The picker's move-on flag is
                                // ignored when adding.
                                val totalTime = firstData * 60 * 1000 + secondData * 1000 + time
                                mPresenter.addTime(totalTime)
                            }
                        })
                }

                R.id.rlBtn -> {

                    // The checked flags live on the control objects themselves and are toggled in
                    // initDevList.
                    val selDev = mCtlAdapter.data.filter { it.check }
                    if (selDev.isEmpty()) {
                        showToast("请先选择设备")
                        return@applyGlobalDebouncing
                    }
                    showMoveTime(view, selDev)
                }
            }
        }


        // Missing extras fall back to an empty string or empty lists, so the presenter always
        // receives non-null values; the list casts are unchecked.
        val timerShaft = intent.getStringExtra("timerShaft")?:""
        val sceneDevStatus = if (intent.hasExtra("ctlStatusList")) {
            intent.getSerializableExtra("ctlStatusList") as ArrayList<SceneCtlStatusBean>
        } else arrayListOf()

        val controlList = if (intent.hasExtra("controlList")) {
            intent.getSerializableExtra("controlList") as ArrayList<IControl>
        } else arrayListOf()

        mPresenter.initData(timerShaft,controlList ,sceneDevStatus)
    }

    private fun initTimeList() {

        val rvTime = findViewById<RecyclerView>(R.id.rvTime)
        rvTime.adapter = mTimeAdapter

        // Returns false while already editing, which leaves the long press unconsumed; otherwise
        // it vibrates, redraws every row in edit mode and turns the top-left control into a back
        // label.
        mTimeAdapter.setOnItemLongClickListener { _, _, _ ->
            if (mTimeAdapter.isEdit) false
            else {
                AppCommUtil.vibrate(100L)
                mTimeAdapter.isEdit = true
                mTimeAdapter.notifyDataSetChanged()
                setLeftTopImg(R.mipmap.ic_back_while, "返回")
                HideAnimationUtils(false, findViewById<ImageView>(R.id.imgAddTime))
                true
            }
        }

        mTimeAdapter.addChildClickViewIds(R.id.imgDel, com.calbenor.ble.mghome.R.id.layout)
        mTimeAdapter.setOnItemChildClickListener { _, view, position ->

            when (view.id) {
                R.id.imgDel -> {

                    // The first time point cannot be deleted, and the same guard below blocks
                    // retiming it.
                    if (position == 0) return@setOnItemChildClickListener
                    HintDialog(this)
                        .setMessage("是否删除时间点:" + mTimeAdapter.data[position].timeStr + "?")
                        .setLeftBtnText("取消")
                        .setRightBtnText("删除")
                        .setSureCallback { mPresenter.delTime(mTimeAdapter.data[position].time) }
                        .show()
                }
                com.calbenor.ble.mghome.R.id.layout -> {
                    if (!mTimeAdapter.isEdit) {
                        //选择当前分组,显示设备列表
                        val bean = mTimeAdapter.data[position]
                        // Outside edit mode a tap asks the presenter to select the point by its
                        // millisecond time.
                        mPresenter.selTime(bean.time)
                    } else {//修改时间

                        if (position == 0) return@setOnItemChildClickListener

                        val bean = mTimeAdapter.data[position]
                        val countTime = bean.time
                        // Splits the stored milliseconds back into picker values: 90500 gives 1
                        // minute, (90500 - 60000) / 1000 = 30 seconds and 90500 % 1000 = 500 ms.
                        val minute = countTime / (60 * 1000)
                        val second = (countTime - minute * 60 * 1000) / (1000)
                        val milli = countTime % 1000

                        showPickTime(
                            view,
                            intArrayOf(minute, second, milli), true,
                            object : PopTimePick.OnPopWheelListener {
                                override fun onPick(minutes: Int, seconds: Int, millis: Int, isCheck: Boolean) {
                                    val newTime = minutes * 60 * 1000 + seconds * 1000 + millis
                                    // An unchanged time is dropped; otherwise the position, the
                                    // new time and the check box state (whether later points shift
                                    // too) go to the presenter.
                                    if (newTime == bean.time) return
                                    mPresenter.editTime(position, newTime, isCheck)
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    private fun initDevList() {

        val rvControl = findViewById<RecyclerView>(R.id.rvControl)
        rvControl.adapter = mCtlAdapter

        //设备列表点击
        mCtlAdapter.setOnItemClickListener { _, _, position ->
            val data = mCtlAdapter.data[position]
            // Only groups and devices toggle; any other control type is left unchanged, though the
            // list is still redrawn.
            when (data) {
                is GroupBean -> {
                    data.check = !data.check
                }
                is MGDeviceBean -> {
                    data.check = !data.check
                }
            }
            mCtlAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 选择时间
     */
    fun showPickTime(
        view: View,
        initTime: IntArray,
        isShowCheck: Boolean,
        listener: PopTimePick.OnPopWheelListener
    ) {

        if (popTimePick ==null){
            popTimePick = PopTimePick(this)

            // Wheel ranges are 0 to 10 minutes, 0 to 59 seconds and 0 to 900 ms in steps of 100,
            // so the largest pickable time is 600000 + 59000 + 900 = 659900 ms.
            val minuteValues = arrayListOf<Int>()
            for (i in 0..10) {
                minuteValues.add(i)
            }

            popTimePick?.setFirstWheelData(minuteValues, "分")

            val secondValues = arrayListOf<Int>()
            for (i in 0..59) {
                secondValues.add(i)
            }

            popTimePick?.setSecondWheelData(secondValues, "秒")

            val millisValues = arrayListOf<Int>()
            for (i in 0..9) {
                millisValues.add(i * 100)
            }
            popTimePick?.setWheelEnable(true, true, true)
            popTimePick?.setThirdWheelData(millisValues, "毫秒")
        }

        popTimePick?.setListener(listener)
        popTimePick?.setInitData(initTime[0], initTime[1], initTime[2])
        // The shift check box is offered only when editing an existing point and always starts
        // unchecked.
        popTimePick?.initCheck(
            isShowCheck,
            false,
            "是否需要将该时间点后面的时间依次进行推移"
        )
        popTimePick?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    fun showMoveTime(view: View, selDev: List<IControl>) {

        if (popMoveTime ==null){
            popMoveTime = PopSceneMoveTime(this)
        }

        // The popup lists every time point with the current selection passed in; its callback
        // receives the index of the target point.
        popMoveTime?.setData(mTimeAdapter.data, mSelTime)
        popMoveTime?.setCallback {
            val bean = mTimeAdapter.data[it]
            // Choosing the point that is already selected does nothing.
            if (bean.time == mSelTime?.time) return@setCallback

            // The same control instances are appended to the target, so their checked flag carries
            // over.
            bean.controlList.addAll(selDev)

            // Rebuilds the current point's list without any control whose key matches a moved one,
            // so matching is by key rather than by identity.
            val controlList = mutableListOf<IControl>()
            mSelTime?.run {
                this.controlList?.forEach { d ->
                    if (selDev.find { it.key == d.key } == null) {
                        controlList.add(d)
                    }
                }
            }

            mSelTime?.controlList = controlList
            // Redisplays the current point so the control list shows only what remains.
            mSelTime?.run {
                showControlList(this)
                mTimeAdapter.notifyDataSetChanged()
            }
        }

        popMoveTime?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    fun setLeftTopImg(resId: Int, text: String) {
        val drawInit = findViewById<TextView>(R.id.imgLeftTop)
            .compoundDrawables[0]
        // The new icon takes the old drawable's bounds, so its size matches; if the resource
        // cannot be loaded, neither the icon nor the text changes.
        val rect = drawInit.bounds
        getDrawable(resId)?.let {
            it.bounds = rect
            findViewById<TextView>(R.id.imgLeftTop)
                .setCompoundDrawables(it, null, null, null)
            findViewById<TextView>(R.id.imgLeftTop)
                .setText(text)
        }
    }

    override fun showList(list: MutableList<SceneStaticTimeBean>) {
        mTimeAdapter.setNewInstance(list)
        mTimeAdapter.notifyDataSetChanged()
    }

    override fun showControlList(staticTimeBean: SceneStaticTimeBean) {

        // Points are matched by time, so the highlighted row can be a different object from the
        // one passed in, and only that row stays checked. mSelTime and the control list are
        // updated even when no row matches.
        val sel = mTimeAdapter.data.find { it.time == staticTimeBean.time }
        if (sel != null) {
            for (data in mTimeAdapter.data) {
                data.check = false
            }

            val idx = mTimeAdapter.data.indexOf(sel)
            if (idx >= 0) {
                mTimeAdapter.data[idx].check = true
                mTimeAdapter.notifyDataSetChanged()
            }
        }
        mSelTime = staticTimeBean
        mCtlAdapter.setNewInstance(staticTimeBean.controlList)
    }

    override fun onSaveResult(
        timerShaft: String,
        sceneDevStatus: ArrayList<SceneCtlStatusBean>
    ) {
        val intent = Intent()
        // The time map is always sent empty.
        val timeMap = hashMapOf<Long, String>()
        intent.putExtra("timerShaft", timerShaft)
        intent.putExtra("ctlStatusList", sceneDevStatus)
        intent.putExtra("timeMap", timeMap)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
