/*
 * Collects a system name, a four-digit password and a floor and room layout, then asks
 * CreateMeshPresenter to create the mesh. mFloorList is the shared state. It starts with one
 * default floor and can be replaced wholesale by PopCreateFloor. Single floors are edited in
 * CreateRoomActivity, whose result returns through onActivityResult. After each change
 * resetChildNote rebuilds every floor's child nodes and reloads CreateFloorAdapter. On success a
 * dialog offers to connect to the new mesh and open device adding, and any dismissal closes the
 * screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.creatmesh

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.APPConstant
import com.calbenor.ble.mgsmart.entity.adapter.AddRoomBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ICreateMesh
import com.calbenor.ble.mgsmart.mvp.presenter.atv.CreateMeshPresenter
import com.calbenor.ble.mgsmart.ui.adapter.pop.CreateFloorAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopCreateFloor
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import kotlinx.android.synthetic.main.activity_create_mesh1.*

class CreateMesh1Activity : BaseBleActivity<ICreateMesh, CreateMeshPresenter>(), ICreateMesh {

    var mPopCreateFloor: PopCreateFloor? = null
    // Holds FloorBean nodes only: the add-room click handler casts every element to FloorBean, so
    // other node types must not be put here.
    var mFloorList = mutableListOf<BaseNode>()
    private var mFloorAdapter = CreateFloorAdapter()
    private val REQUESTCODE_CREATE_ROOM = 1001
    // Floor whose add-room entry was clicked last. onActivityResult writes the edited rooms and
    // name into this same object, which is how the change reaches mFloorList.
    private var mCreateRoomFloor: FloorBean? = null


    override fun initPresenter() = CreateMeshPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "创建系统"
        tvMenu.text = "确定"
        ClickUtils.applyGlobalDebouncing(
            arrayOf(tvBack, tvMenu, rlCreateFloor, tvReset),
            clickListener
        )
        // Hides the keyboard once four characters are typed, matching the exact length that the
        // confirm button requires.
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 4) {
                    KeyboardUtils.hideSoftInput(edtPassword)
                    edtPassword.clearFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        rvFloor.adapter = mFloorAdapter
        mFloorAdapter.addChildClickViewIds(R.id.layoutAdd)
        mFloorAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.layoutAdd -> {
                    // Count rooms of the other floors; remember the floor whose add button was clicked
                    var curCount = 0
                    mFloorList.forEach {
                        val floor = it as FloorBean
                        // Looks in this floor's children for the AddRoomBean equal to the clicked
                        // adapter item, which identifies the floor the click belongs to.
                        val x = floor.childNode?.findLast {
                            it is AddRoomBean && it == mFloorAdapter.data[position]
                        }
                        if (x != null && x is AddRoomBean) {
                            mCreateRoomFloor = floor
                            // return@forEach only skips to the next floor, so the clicked floor's
                            // rooms stay out of curCount while the other floors are still added.
                            // Example: floors with 3, 4 and 2 rooms and a click on the second give
                            // curCount 5, so maxCount is MAX_ROOM minus 5.
                            return@forEach
                        }
                        curCount += floor.roomList.size
                    }
                    val bundle = Bundle().apply {
                        putSerializable("floor", mCreateRoomFloor)
                        putInt("maxCount", APPConstant.MAX_ROOM - curCount)

                    }
                    ActivityUtils.startActivityForResult(
                        bundle,
                        this@CreateMesh1Activity,
                        CreateRoomActivity::class.java,
                        REQUESTCODE_CREATE_ROOM
                    )
                }
            }

        }
        // Seeds one default floor with four rooms, so the list has content before any layout is
        // built. The create-floor row is hidden and the floor list shown for the same reason.
        FloorBean("我的家").run {
            roomList = mutableListOf<RoomBean>()
            roomList.add(RoomBean("客餐厅", 6))
            roomList.add(RoomBean("主卧", 1))
            roomList.add(RoomBean("次卧", 2))
            roomList.add(RoomBean("儿童房", 3))
            mFloorList.add(this)
        }
        rlCreateFloor.visibility = View.GONE
        llFloor.visibility = View.VISIBLE
        resetChildNote()
        mFloorAdapter.setNewInstance(mFloorList)
        mFloorAdapter.notifyDataSetChanged()
    }

    // First counts rooms over all floors, then gives each floor a fresh child list. The list holds
    // its rooms followed by a single add-room entry, added only while the total is below MAX_ROOM.
    // This must run after any change to a roomList, because the node adapter displays the child
    // nodes rather than roomList.
    internal fun resetChildNote(){
        var totalCount = 0
        mFloorList.forEach {
            if(it is FloorBean){
                totalCount += it.roomList.size
            }
        }
        mFloorList.forEach {
            if(it is FloorBean){
                val list = mutableListOf<BaseNode>()
                list.addAll(it.roomList)
              // The add-room entry is only offered while fewer than 25 rooms exist in total
              if(totalCount < APPConstant.MAX_ROOM){
                  list.add(AddRoomBean())
              }
                it.setChildNode(list)
            }
        }
        mFloorAdapter.setNewInstance(mFloorList)
        mFloorAdapter.notifyDataSetChanged()
    }


    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.rlCreateFloor, R.id.tvReset -> {
                    KeyboardUtils.hideSoftInput(this@CreateMesh1Activity)
                    // The popup is built once and reused. Its callback is set again on every click
                    // and replaces the entire floor list with the floors the popup returns.
                    if (mPopCreateFloor == null) {
                        mPopCreateFloor = PopCreateFloor(this@CreateMesh1Activity)
                    }
                    mPopCreateFloor?.setCallback {
                        llFloor.visibility = View.VISIBLE
                        mFloorList.clear()
                        mFloorList.addAll(it)
                        rlCreateFloor.visibility = View.GONE
                        resetChildNote()
                    }
                    mPopCreateFloor?.showAtLocation(view, Gravity.CENTER, 0, 0)
                }
                R.id.tvBack -> finish()
                R.id.tvMenu -> {
                    KeyboardUtils.hideSoftInput(this@CreateMesh1Activity)
                    val name = edtName.text.toString()
                    val pwd = edtPassword.text.toString()
                    if (TextUtils.isEmpty(name)) {
                        showToast("请先给你家的系统取个名字")
                        return
                    } else if (TextUtils.isEmpty(pwd) || pwd.length != 4) {
                        showToast("请先给系统设置4位数密码")
                        return
                    } else {
                        // Only FloorBean nodes go to the presenter. onCreateSuccess is the
                        // ICreateMesh callback that handles a created mesh.
                        val realFloorList = mutableListOf<FloorBean>()
                        mFloorList.forEach {
                            if(it is FloorBean){
                                realFloorList.add(it)
                            }
                        }
                        mPresenter.createMesh(name, pwd, realFloorList)
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled room edits leave every floor unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUESTCODE_CREATE_ROOM -> {
                // The floor from the result Intent is a deserialized copy, not the object held in
                // mFloorList. Its rooms and name are therefore copied onto the remembered floor
                // instead of replacing it.
                if (mCreateRoomFloor != null) {
                    (data?.getSerializableExtra("floor") as FloorBean).run {
                        mCreateRoomFloor?.roomList = this.roomList
                        mCreateRoomFloor?.floorName = this.floorName
                        resetChildNote()
                    }
                }
                mFloorAdapter.setNewInstance(mFloorList)
                mFloorAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateSuccess(mesh: MeshBean) {
        // The dismiss listener finishes this screen, so it closes whenever the dialog goes away,
        // whichever path led there.
        HintDialog(this).setMessage("系统创建成功，是否需要马上添加设备？")
            .setIconState(HintDialog.State.Wrong).setLeftBtnText("返回").setRightBtnText("添加设备")
            .setSureCallback{
                // Leaves the current mesh before connecting to the new one, then opens NewDevAtv
                // with selectTag set to 1.
                AppCommUtil.exitMesh()
                MeshUtil.getInstance().connectMesh(mesh)
                val intent = Intent(this@CreateMesh1Activity, NewDevAtv::class.java)
                intent.putExtra("selectTag",1)
                ActivityUtils.startActivity(this@CreateMesh1Activity,intent)
            }.apply {
                setOnDismissListener {
                    finish()
                }
            }.show()
    }

    override fun setLayoutId() = R.layout.activity_create_mesh1

}
