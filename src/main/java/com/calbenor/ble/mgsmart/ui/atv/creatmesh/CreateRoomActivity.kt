/*
 * Lets the user pick which rooms belong to a floor and rename it, then returns the edited floor to
 * the launching screen. Startup builds a grid from the preset room types, checks the presets the
 * floor already has, appends its custom rooms and ends with an add tile. Taps either toggle a
 * room's check state or open a popup that inserts a new checked room just before the add tile. The
 * confirm button gathers the checked rooms, validates them and the name, stores them on the floor
 * and sends it back as the activity result.
 */
package com.calbenor.ble.mgsmart.ui.atv.creatmesh

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.APPConstant
import com.calbenor.ble.mgsmart.entity.adapter.AddRoomBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.RoomGridAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.pop.PopCustomRoom
import com.calbenor.ble.mgsmart.utils.ResUtil

class CreateRoomActivity : BaseBleActivity<IEmpty, EmptyPresenter>() {

    /**
     * Set from the "floor" extra in initLayoutAfter, and read from there on.
     */
    private lateinit var mFloor: FloorBean
    internal var mAdapter = RoomGridAdapter()

    internal var mCustomRoomPop: PopCustomRoom? = null


    override fun setLayoutId(): Int {
        return R.layout.activity_create_room
    }

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }
    /**
     * Upper bound on checked rooms at confirm time; the fallback to APPConstant.MAX_ROOM applies
     * only when the intent carries no extras at all.
     */
    private var mMaxCount = APPConstant.MAX_ROOM
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).setText("添加房间")
        findViewById<TextView>(R.id.tvMenu).setText("确定")
        mFloor = intent.extras?.get("floor") as FloorBean
        mMaxCount=intent.extras?.getInt("maxCount") ?: APPConstant.MAX_ROOM
        findViewById<EditText>(R.id.edtName).setText(mFloor.floorName)
        findViewById<RecyclerView>(R.id.rvRoom).adapter = mAdapter
        mRoomList = getDefRoomList()
        // Rooms with portraitType 0 are added as separate entries, while any other type only
        // checks the preset of the same type; a type with no matching preset is skipped by the
        // continue.
        for (room in mFloor.roomList) {
            if (room.portraitType == 0) {
                mRoomList.add(room)
            } else {
                //查找对应默认房间
                val presetRoom = mRoomList.find {
                    it is RoomBean && it.portraitType == room.portraitType
                } as RoomBean? ?: continue
                presetRoom.check = true
            }
        }
        // The add tile is kept as the last item, and the popup callback depends on that when it
        // removes the last index.
        mRoomList.add(AddRoomBean())
        mAdapter.setNewInstance(mRoomList)
        mAdapter.addChildClickViewIds(R.id.checkbox, R.id.rlLayout, R.id.layoutAdd)
        // Both the checkbox and the whole row toggle the same flag, and position indexes into the
        // adapter's data, which is mRoomList.
        mAdapter.setOnItemChildClickListener { _, view, position ->  when (view.id) {
            R.id.checkbox, R.id.rlLayout -> {
                (mAdapter.data[position] as RoomBean).check = !(mAdapter.data[position] as RoomBean).check
                mAdapter.notifyItemChanged(position)
            }
            R.id.layoutAdd -> {
                //自定义房间
                if (mCustomRoomPop == null) {
                    mCustomRoomPop = PopCustomRoom(mContext())
                }
                mCustomRoomPop?.setCallback{ newRoom ->
                    mRoomList.removeAt(mRoomList.lastIndex)
                    newRoom.check = true
                    mRoomList.add(newRoom)
                    mRoomList.add(AddRoomBean())
                    mAdapter.setNewInstance(mRoomList)
                    mAdapter.notifyDataSetChanged()
                }
                mCustomRoomPop?.showAtLocation(view, Gravity.CENTER, 0, 0)
            }
        } }

        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<ImageView>(R.id.tvBack), findViewById<TextView>(R.id.tvMenu))) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvMenu -> {
                    //创建房间
                    val roomList = arrayListOf<RoomBean>()
                    // Only RoomBean entries count, so the add tile is ignored; the checked rooms
                    // are kept in grid order.
                    for (node in mAdapter.data) {
                        if (node !is RoomBean) {
                            continue
                        }
                        if (node.check) {
                            roomList.add(node)
                        }
                    }

                    // Checks run in order: at least one room, no more than mMaxCount, then a
                    // non-empty floor name.
                    if (roomList.isEmpty()) {
                        showToast("请先添加房间")
                        return@applyGlobalDebouncing
                    }

                    if (roomList.size > mMaxCount) {
                        showToast("系统内最多可添加25个房间")
                        return@applyGlobalDebouncing
                    }
                    val floorName = findViewById<EditText>(R.id.edtName).text.toString()
                    if (TextUtils.isEmpty(floorName)) {
                        showToast("请设置楼层名称")
                        return@applyGlobalDebouncing
                    }
                    val floorList = arrayListOf<BaseNode>()
                    mFloor.floorName = floorName
                    mFloor.roomList = roomList
                    // The edited floor goes back in the same intent that launched this screen.
                    intent.putExtra("floor", mFloor)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }

    }
    /**
     * Backing list handed to the adapter, so the adapter's data and this list refer to the same
     * items.
     */
    internal var mRoomList: MutableList<BaseNode> = mutableListOf()

    /**
     * Builds one unchecked RoomBean per entry of ResUtil.roomTypeList, in that order, from the
     * type's name and id.
     */
    private fun getDefRoomList(): MutableList<BaseNode> {
        var rooms = arrayListOf<BaseNode>()
        for (type in ResUtil.roomTypeList) {
            rooms.add(RoomBean(type.name, type.id))
        }
        return rooms
    }
}
