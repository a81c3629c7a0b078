package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Header of the scene page: whose home it is, the room shown (or the whole house), today's date kept current while
 * the page is up, and the room's temperature and humidity once a panel reports them.
 */
class SceneTopLayout : BaseRelativeLayout {

    private var dateDisposable: Disposable? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.layout_scene_top
    }

    override fun initAfter() {
        findViewById<LinearLayout>(R.id.llEnv).visibility = View.GONE
        showDate()
        // The date line turns over at midnight while the page stays open.
        dateDisposable = Observable.interval(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showDate() }
    }

    private fun showDate() {
        val now = System.currentTimeMillis()
        findViewById<TextView>(R.id.tvDate).text =
            String.format("%s %s", TimeUtils.millis2String(now, "MM月dd日"), TimeUtils.getChineseWeek(now))
    }

    /**
     * A new room clears the readings of the previous one until its own panel reports.
     */
    fun updateRoomInfo(masterName: String?, room: RoomBean?) {
        findViewById<TextView>(R.id.tvMasterName).text =
            if (masterName.isNullOrEmpty()) context.getString(R.string.s_ui_scene_top_home)
            else context.getString(R.string.s_ui_scene_top_master_home, masterName)
        findViewById<TextView>(R.id.tvRoomName).text =
            room?.roomName ?: context.getString(R.string.s_ui_scene_top_all_rooms)
        findViewById<LinearLayout>(R.id.llEnv).visibility = View.GONE
    }

    /**
     * Humidity is shown only when the panel measures it (above 0).
     */
    fun updateEnvStatus(status: TriadPanelStatusBean) {
        findViewById<LinearLayout>(R.id.llEnv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvEnvTemp).text = String.format("%s℃", status.envTemp)
        val tvHumidity = findViewById<TextView>(R.id.tvEnvHumidity)
        if (status.envHumidity > 0) {
            tvHumidity.visibility = View.VISIBLE
            tvHumidity.text = String.format("%s%%", status.envHumidity)
        } else {
            tvHumidity.visibility = View.GONE
        }
    }

    fun onDestroyView() {
        dateDisposable?.dispose()
        dateDisposable = null
    }
}
