/*
 * A custom RelativeLayout panel for a comfort unit that runs in one of three panel modes: air
 * conditioning, fresh air or warm air. It keeps the power state, fan speed, AC mode, set
 * temperature and ambient temperature in fields, and redraws two SectorMenuButton sector menus and
 * two text readouts from them. User gestures update these fields first and then reach the host
 * through IComfortBtnListener, while the public setters only change the display. initAfter must
 * run before any refresh or setter, because the menu lists are lateinit. Every setPanelModel call
 * ends with the panel switched off.
 */
package com.calbenor.ble.mgsmart.ui.custom.triadpanel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.ui.custom.sectormenu.ButtonData
import com.calbenor.ble.mgsmart.ui.custom.sectormenu.ButtonEventListener
import com.calbenor.ble.mgsmart.ui.custom.sectormenu.SectorMenuButton
import com.calbenor.ble.mgsmart.ui.pop.PopSpinnerWheel
import com.calbenor.ble.mgsmart.utils.AppCommUtil

/**
 * Description: 舒适度模块控制
 */
class LayoutTriadPanel : BaseRelativeLayout {

    //开机状态
    private var mOnOff: Boolean = false

    //风速等级(0：自动；  1:1级   2:2级   3:3级）
    private var mSpeed: Int = 0
    //3:纯新风,  2:风暖   1:空调
    private var mPanelModel: Int = ComfortConst.PANEL_MODE_AC

    //空调模式: 0:制冷  1:制热 2:除湿 3:送风 默认制冷
    private var mACModel: Int = 0

    /**
     * 设定温度
     */
    private var mTempSet = 22
    /**环境温度*/
    private var mTempAmbient = 24

    /**
     * Stays null until setListener is called; each call uses ?., so user gestures made before then
     * are not reported.
     */
    private var mListener: IComfortBtnListener? = null

    /**
     * Filled only in initAfter; reading these lists earlier throws
     * UninitializedPropertyAccessException. The AC speed list has four entries, including
     * automatic.
     */
    private lateinit var mMenuDatasSpeedAC: MutableList<MenuData>
    //新风
    private lateinit var mMenuDatasSpeedFA: MutableList<MenuData>
    private lateinit var mMenuDatasAcMode: MutableList<MenuData>

    /**
     * The popup is built on the first showSpinnerWheel call and then reused, so data and listener
     * set on earlier calls are replaced on later ones.
     */
    private val mPopSpinner: PopSpinnerWheel by lazy { PopSpinnerWheel(context) }

    /**
     * icons: 菜单图标
     * selIcons: 选中图标
     * tags：各状态标识(风速或空调模式)
     */
    class MenuData(var icon: Int, var selIcon: Int, var tag: Int)

    /**
     * None of the three constructors does any setup of its own; the menus, lists and listeners are
     * all built in initAfter.
     */
    constructor(context: Context) : super(context) {
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Every findViewById call in this class looks up its views (btnOnOff, bg1, bg2, tv1, tv2,
     * menuSpeed, menuACMode) in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_panel_3or1
    }

    override fun initAfter() {
        // Must be set before initSpeedACMenu, because getSpeedMenuData chooses its list from
        // mPanelModel.
        mPanelModel = ComfortConst.PANEL_MODE_AC
        mMenuDatasSpeedAC = mutableListOf(
                MenuData(R.mipmap.ic_menu_speed_1, R.mipmap.ic_speed_ac_level1, ComfortConst.SPEED_LEVEL_1),
                MenuData(R.mipmap.ic_menu_speed_2, R.mipmap.ic_speed_ac_level2, ComfortConst.SPEED_LEVEL_2),
                MenuData(R.mipmap.ic_menu_speed_3, R.mipmap.ic_speed_ac_level3, ComfortConst.SPEED_LEVEL_3),
                MenuData(R.mipmap.ic_menu_speed_auto, R.mipmap.ic_speed_ac_auto, ComfortConst.SPEED_LEVEL_AUTO)
        )
        mMenuDatasSpeedFA = mutableListOf(
                MenuData(R.mipmap.ic_menu_speed_1, R.mipmap.ic_speed_fa_level1, ComfortConst.SPEED_LEVEL_1),
                MenuData(R.mipmap.ic_menu_speed_2, R.mipmap.ic_speed_fa_level2, ComfortConst.SPEED_LEVEL_2),
                MenuData(R.mipmap.ic_menu_speed_3, R.mipmap.ic_speed_fa_level3, ComfortConst.SPEED_LEVEL_3)
        )
        mMenuDatasAcMode = mutableListOf(
                MenuData(R.mipmap.ic_menu_model_cold, R.mipmap.ic_ac_model_cold, ComfortConst.AC_MODEL_COLD),
                MenuData(R.mipmap.ic_menu_model_heat, R.mipmap.ic_ac_model_heat, ComfortConst.AC_MODEL_HEAT),
                MenuData(R.mipmap.ic_menu_model_day, R.mipmap.ic_ac_model_day, ComfortConst.AC_MODEL_DAY),
                MenuData(R.mipmap.ic_menu_model_wind, R.mipmap.ic_ac_model_wind, ComfortConst.AC_MODEL_WIND)
        )
        // Both menus read the lists created above, so these calls must come after them.
        initSpeedACMenu()
        initACModeMenu()

        // A long press toggles power. The listener gets the requested state before the local UI
        // changes. Returning true consumes the long press, so the click listener below does not
        // also show its hint.
        findViewById<ImageView>(R.id.btnOnOff).setOnLongClickListener { v ->
            AppCommUtil.vibrate(30)
            mListener?.onOffChange(!mOnOff)
            setOnOff(!mOnOff)
            true
        }
        findViewById<ImageView>(R.id.btnOnOff).setOnClickListener {
            ToastUtils.showShort("长按可进行开关机")
        }
        // Tapping bg2 opens the temperature wheel in every mode except fresh air, and only while
        // the panel is on.
        findViewById<ImageView>(R.id.bg2).setOnClickListener {
            if (mPanelModel == ComfortConst.PANEL_MODE_FA) return@setOnClickListener
            if(!mOnOff){
                ToastUtils.showShort("请先开机(长按开机键)！")
                return@setOnClickListener
            }
            showSpinnerWheel()
        }
        // Called last because setPanelModel fills both menus and then calls setOnOff(false), so
        // the panel starts in its off state.
        setPanelModel(ComfortConst.PANEL_MODE_AC)
    }

    /**
     * The first button always shows the current speed, and the other speeds follow without it. For
     * example, with mSpeed at level 2 the order is level 2, level 1, level 3, auto.
     */
    private fun initSpeedACMenu() {
        val datas: List<MenuData> = getSpeedMenuData()
        val menuButtonDatas: MutableList<ButtonData> = ArrayList()
        //根据当前风速设置合适的菜单位置
        val curData = datas.firstOrNull { it.tag == mSpeed } ?: datas[0]
        //当前选中菜单
        val menuButtonData: ButtonData = ButtonData.buildIconButton(context, curData.icon, curData.selIcon, 0f, curData.tag)
        menuButtonDatas.add(menuButtonData)
        datas.forEach {
            if (it.tag != mSpeed) {
                val data = ButtonData.buildIconButton(context, it.icon, it.selIcon, 0f, it.tag)
                menuButtonDatas.add(data)
            }
        }
        findViewById<SectorMenuButton>(R.id.menuSpeed).setButtonDatas(menuButtonDatas)
        // A button tap only records the chosen tag. The change is applied and reported once the
        // collapse animation ends. Index 0 is the head entry, which holds the current speed.
        findViewById<SectorMenuButton>(R.id.menuSpeed).setButtonEventListener(object : ButtonEventListener {
            override fun onButtonClicked(index: Int) {
                mSpeed = findViewById<SectorMenuButton>(R.id.menuSpeed).buttonDatas[index].tag
            }

            override fun onLongClick() {
            }

            override fun onCollapse() {
            }

            // Runs each time the menu finishes collapsing. setSpeed rebuilds the menu around the
            // new head, and only then is the host told about the change.
            override fun onCollapseAnimEnd() {
                LogUtils.e(".......onCollapse")
                AppCommUtil.vibrate(30)
                setSpeed(mSpeed)
                mListener?.onSpeedChange(mSpeed)
            }

            override fun onExpand() {
            }

        })

    }


    /**
     * The mode menu uses the same pattern as the speed menu: tapping stores the tag, and the
     * collapse end applies and reports it.
     */
    private fun initACModeMenu() {
        refreshACModelMenu()

        findViewById<SectorMenuButton>(R.id.menuACMode).setButtonEventListener(object : ButtonEventListener {
            override fun onButtonClicked(index: Int) {
                mACModel = findViewById<SectorMenuButton>(R.id.menuACMode).buttonDatas[index].tag
                // Shows the tapped index and its tag as a toast.
                ToastUtils.showShort("index:$index  $mACModel")
            }

            // In AC mode setOnOff hides btnOnOff, so a long press on this menu is the way to turn
            // the panel off. It vibrates longer than the other gestures.
            override fun onLongClick() {
                AppCommUtil.vibrate(80)
                mListener?.onOffChange(!mOnOff)
                setOnOff(!mOnOff)
            }

            override fun onCollapse() {
            }

            // setACModel also rebuilds the speed menu, because the AC mode decides whether
            // automatic speed is offered.
            override fun onCollapseAnimEnd() {
                LogUtils.e(".......onCollapse")
                AppCommUtil.vibrate(30)
                setACModel(mACModel)
                mListener?.onACModelChange(mACModel)
            }

            override fun onExpand() {
            }

        })
    }

    /**
     * 刷新风速菜单，切换新风和空调模式时需要设置显示列表
     */
    fun refreshSpeedMenu() {
        val datas: List<MenuData> = getSpeedMenuData()
        val menuButtonDatas: MutableList<ButtonData> = ArrayList()
        //根据当前风速设置合适的菜单位置
        val curData = datas.firstOrNull { it.tag == mSpeed } ?: datas[0]
        when (mPanelModel) {
            ComfortConst.PANEL_MODE_AC -> {
                //当前选中菜单
                val menuButtonData: ButtonData = ButtonData.buildIconButton(context, curData.icon, curData.selIcon, 0f, curData.tag)
                menuButtonDatas.add(menuButtonData)
                when (mACModel) {
                    ComfortConst.AC_MODEL_COLD, ComfortConst.AC_MODEL_HEAT -> { //空调制冷/制热 显示全部风速(含自动)
                        datas.forEach {
                            val data = ButtonData.buildIconButton(context, it.icon, it.selIcon, 0f, it.tag)
                            menuButtonDatas.add(data)
                        }
                    }
                    else -> {
                        datas.forEach {
                            if (it.tag != ComfortConst.SPEED_LEVEL_AUTO) {
                                val data = ButtonData.buildIconButton(context, it.icon, it.selIcon, 0f, it.tag)
                                menuButtonDatas.add(data)
                            }
                        }
                    }
                }

            }
            ComfortConst.PANEL_MODE_FH -> { //风暖

            }
            ComfortConst.PANEL_MODE_FA -> { //新风
                val menuButtonData: ButtonData = ButtonData.buildIconButton(context, curData.selIcon, curData.selIcon, 0f, curData.tag)
                menuButtonDatas.add(menuButtonData)
                datas.forEach {
                    if (it.tag != ComfortConst.SPEED_LEVEL_AUTO) {
                        val data = ButtonData.buildIconButton(context, it.icon, it.selIcon, 0f, it.tag)
                        menuButtonDatas.add(data)
                    }
                }
            }
        }

        // Unlike refreshACModelMenu, this also calls initButtonInfo after setting the new data.
        findViewById<SectorMenuButton>(R.id.menuSpeed).setButtonDatas(menuButtonDatas)
        findViewById<SectorMenuButton>(R.id.menuSpeed).invalidate()
        findViewById<SectorMenuButton>(R.id.menuSpeed).initButtonInfo()
    }

    /**
     * The head is the current mode, or cold if mACModel matches none, and all four modes follow
     * it.
     */
    private fun refreshACModelMenu() {
        val menuButtonDatas: MutableList<ButtonData> = ArrayList()
        //根据当前模式设置合适的菜单位置
        val curData = mMenuDatasAcMode.firstOrNull { it.tag == mACModel } ?: mMenuDatasAcMode[0]

        //当前选中菜单
        val menuButtonData: ButtonData = ButtonData.buildIconButton(context, curData.icon, curData.selIcon, 0f, curData.tag)
        menuButtonDatas.add(menuButtonData)
        mMenuDatasAcMode.forEach {
            val data = ButtonData.buildIconButton(context, it.icon, it.selIcon, 0f, it.tag)
            menuButtonDatas.add(data)
        }

        findViewById<SectorMenuButton>(R.id.menuACMode).setButtonDatas(menuButtonDatas)
        findViewById<SectorMenuButton>(R.id.menuACMode).invalidate()

    }

    /**
     * Only fresh-air mode uses the three-entry list. Warm-air mode also gets the AC list.
     */
    fun getSpeedMenuData() = if (mPanelModel == ComfortConst.PANEL_MODE_FA) mMenuDatasSpeedFA else mMenuDatasSpeedAC

    fun setListener(listener: IComfortBtnListener) {
        mListener = listener
    }


    //model: 3:纯新风,  2:风暖   1:空调
    fun setPanelModel(panelMode: Int) {
        mPanelModel = panelMode
        when (panelMode) {
            ComfortConst.PANEL_MODE_AC -> {
                findViewById<TextView>(R.id.tv2).setTextColor(Color.parseColor("#ff6BB3F6"))
                refreshACModelMenu()
                refreshSpeedMenu()
            }
            ComfortConst.PANEL_MODE_FH -> {  //风暖

                findViewById<TextView>(R.id.tv2).setTextColor(Color.parseColor("#FF8B67"))
            }
            ComfortConst.PANEL_MODE_FA -> {
                findViewById<TextView>(R.id.tv2).setTextColor(Color.parseColor("#5FA966"))
                refreshSpeedMenu()
            }

        }
        setOnOff(false)
    }

    /**
     * When off, only the power button is visible and both readouts show "--". When on, the mode
     * decides what is visible: AC shows both menus and hides the power button, warm air shows only
     * the power button, and fresh air shows the power button and the speed menu.
     */
    fun setOnOff(onoff: Boolean) {
        mOnOff = onoff
        if (!onoff) {
            findViewById<ImageView>(R.id.bg1).setImageResource(R.mipmap.bg_comfort_btn_off_1)
            findViewById<ImageView>(R.id.bg2).setImageResource(R.mipmap.bg_comfort_btn_off_2)
            findViewById<ImageView>(R.id.btnOnOff).setImageResource(R.mipmap.ic_comfort_off)
            findViewById<TextView>(R.id.tv1).text = "--"
            findViewById<TextView>(R.id.tv2).text = "--"
            findViewById<ImageView>(R.id.btnOnOff).visibility = View.VISIBLE
            findViewById<SectorMenuButton>(R.id.menuSpeed).visibility = View.GONE
            findViewById<SectorMenuButton>(R.id.menuACMode).visibility = View.GONE

        } else {
            when (mPanelModel) {
                ComfortConst.PANEL_MODE_AC -> {
                    findViewById<ImageView>(R.id.btnOnOff).visibility = View.GONE
                    findViewById<SectorMenuButton>(R.id.menuSpeed).visibility = View.VISIBLE
                    findViewById<SectorMenuButton>(R.id.menuACMode).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.bg1).setImageResource(R.mipmap.bg_comfort_btn_ac_1)
                    findViewById<ImageView>(R.id.bg2).setImageResource(R.mipmap.bg_comfort_btn_ac_2)
                    setSpeed(mSpeed)
                    setTempAmbient(mTempAmbient)
                    // Runs after setTempAmbient; each writes its own readout, tv1 for ambient and
                    // tv2 for the set temperature.
                    setTempSet(mTempSet)
                }
                ComfortConst.PANEL_MODE_FH -> {  //风暖开机图标显示
                    findViewById<ImageView>(R.id.btnOnOff).visibility = View.VISIBLE
                    findViewById<SectorMenuButton>(R.id.menuACMode).visibility = View.GONE
                    findViewById<SectorMenuButton>(R.id.menuSpeed).visibility = View.GONE

                    findViewById<ImageView>(R.id.btnOnOff).setImageResource(R.mipmap.ic_comfort_on_fh)
                    findViewById<ImageView>(R.id.bg1).setImageResource(R.mipmap.bg_comfort_btn_heat_1)
                    findViewById<ImageView>(R.id.bg2).setImageResource(R.mipmap.bg_comfort_btn_heat_2)
                    setSpeed(mSpeed)
                    setTempAmbient(mTempAmbient)
                    setTempSet(mTempSet)
                }
                // The readouts are not rewritten here, so they stay "--" until setTempAmbient,
                // setTempSet or setHumidity is called.
                ComfortConst.PANEL_MODE_FA -> {
                    //开机依然是长按开机键
                    findViewById<SectorMenuButton>(R.id.menuACMode).visibility = View.GONE
                    findViewById<SectorMenuButton>(R.id.menuSpeed).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.btnOnOff).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.btnOnOff).setImageResource(R.mipmap.ic_comfort_on_fa)
                    findViewById<ImageView>(R.id.bg1).setImageResource(R.mipmap.bg_comfort_btn_wind_1)
                    findViewById<ImageView>(R.id.bg2).setImageResource(R.mipmap.bg_comfort_btn_wind_2)
                }
            }
        }
    }


    /**
     * Stores the speed and redraws without notifying the listener. Both the host and the collapse
     * callback use it.
     */
    fun setSpeed(speed: Int) {
        mSpeed = speed
        refreshSpeedMenu()
    }


    /**
     * The speed menu is rebuilt first, since its automatic entry depends on the new mode.
     */
    fun setACModel(acModel: Int) {
        mACModel = acModel
        refreshSpeedMenu()
        refreshACModelMenu()
    }


    /**
     * 设置湿度
     */
    fun setHumidity(humidity: Int) {
        // Shares tv2 with setTempSet, so the readout shows whichever was called last; 55 shows as
        // "55%". mTempSet is not changed.
        findViewById<TextView>(R.id.tv2).text = String.format("%s%%", humidity)
    }

    /**
     * 设置温度设定
     */
    fun setTempSet(temp: Int) {
        mTempSet = temp
        // For example, 22 is shown as "22℃" and kept for the next power-on.
        findViewById<TextView>(R.id.tv2).text = String.format("%s℃", mTempSet)
    }

    /**
     * 设置环境检测温度
     */
    fun setTempAmbient(temp: Int) {
        mTempAmbient = temp
        findViewById<TextView>(R.id.tv1).text = String.format("%s℃", mTempAmbient)
    }


    /**
     * The wheel holds 23 labels, 10° to 32°, at indices 0 to 22.
     */
    private fun showSpinnerWheel() {
        val temps: MutableList<String> = ArrayList()
        for (i in 10..32) {
            temps.add("$i°")
        }
        mPopSpinner.setData(temps)
        mPopSpinner.setInitIndex(mTempSet-10+1)
        val anchor = findViewById<ImageView>(R.id.bg2)
        mPopSpinner.showAtLocation(anchor, Gravity.CENTER, 0, 0)
        // The listener is set again on each call. A selected index i maps to 10 + i, so index 12
        // gives 22. The host is told about the change before the readout updates.
        mPopSpinner.setSelListener {
            val temp = 10 + it
            mListener?.onTempChange(temp)
            setTempSet(temp)
        }
    }


    /**
     * Each callback carries the requested new value and fires only from user gestures, never from
     * the public setters. onOffChange fires from both long-press paths.
     */
    interface IComfortBtnListener {
        fun onOffChange(onoff: Boolean)

        /**
         * 设定温度
         */
        fun onTempChange(temp: Int)

        /**
         * 风速等级 0:自动  1:1级   2:2级  3:3级
         */
        fun onSpeedChange(speed: Int)
    /**
         * 空调模式: 0:制冷  1:制热 2:除湿 3:送风 默认制冷
         */
        fun onACModelChange(acModel: Int)
    }

    /**
     * Returns the mode last passed to setPanelModel; it is AC after initAfter.
     */
    fun getPanelModel() = mPanelModel

}
