/*
 * A screen that links a key read from a scanned QR code to one selected room and passes both to
 * the presenter to save. On start it asks the presenter for floors and rooms, which come back
 * through setFloorList, and it opens the QR scanner straight away. The scan result arrives in
 * onActivityResult and is kept as mKey only if its decrypted text starts with "MGFourCode". The
 * checkboxes change flags on the nodes in floorRoomList, and save needs both a key and exactly one
 * checked room.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFourSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.FourSetPresenter
import com.calbenor.ble.mgsmart.ui.adapter.dlg.RoomMultiSelectAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AESUtil
import kotlinx.android.synthetic.main.activity_four_set.*

class FourSetAtv : BaseBleActivity<IFourSet, FourSetPresenter>(), IFourSet {

    // Stays empty until a scan decrypts to a valid code, and save refuses to run while it is
    // empty.
    private var mKey = ""
    private val adapter = RoomMultiSelectAdapter()
    // Both save and onCheckChange cast every element to FloorBean, so only floor nodes may be put
    // in this list.
    private val floorRoomList = mutableListOf<BaseNode>()

    override fun initPresenter() = FourSetPresenter()

    override fun setLayoutId() = R.layout.activity_four_set

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "四寸屏配置"
        tvMenu.text = "保存"
        tvBack.setOnClickListener { finish() }
        tvMenu.setOnClickListener { save() }

        mRecycler.adapter = adapter
        adapter.setNewInstance(floorRoomList)
        adapter.addChildClickViewIds(R.id.cbFloor, R.id.cbRoom)
        adapter.setOnItemChildClickListener { _, view, position ->
            val node = adapter.data[position]
            when (view.id) {
                R.id.cbFloor -> {
                    val floor = node as FloorBean
                    // A floor's new state is copied to all of its rooms; for example, checking an
                    // unchecked floor that has 3 rooms checks all 3 rooms.
                    floor.check = !floor.check
                    val check = floor.check
                    floor.roomList.forEach { it.check = check }
                    // Floor flags are then worked out again, so a floor with no rooms goes back to
                    // unchecked.
                    onCheckChange()
                }
                R.id.cbRoom -> {
                    val room = node as RoomBean
                    room.check = !room.check
                    onCheckChange()
                }
            }
        }

        getMPresenter().getAllFloorAndRoom()

        // The scanner opens at once, and its result arrives later through onActivityResult.
        QRScanAtv.openQRAtv(this, false)
    }

    private fun save() {
        if (TextUtils.isEmpty(mKey)) {
            ToastUtils.showShort("请先扫描四寸屏上的二维码")
            return
        }
        val list = mutableListOf<RoomBean>()
        floorRoomList.forEach {
            it as FloorBean
            it.roomList.forEach { room ->
                if (room.check) {
                    list.add(room)
                }
            }
        }
        // Two checked rooms give a size of 2 and are rejected, and zero checked rooms are rejected
        // too.
        if (list.size != 1) {
            ToastUtils.showShort("暂时只支持配置单个房间")
            return
        }

        getMPresenter().save(mKey, list[0])
    }

    private fun onCheckChange() {
        // A floor is checked only when it has rooms and all of them are checked
        floorRoomList.forEach {
            it as FloorBean
            // firstOrNull returns null only when no room is unchecked; for example, rooms
            // [checked, unchecked] give a non-null result, so the floor is unchecked.
            it.check = it.roomList.size >= 1 && (it.roomList.firstOrNull { item -> !item.check } == null)
        }
        // Every floor's flag may have changed, so the whole list is redrawn.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && QRScanAtv.REQUEST_CODE == requestCode && data != null) {
            // A missing extra becomes an empty string, which is still passed to decryption.
            val str = data.getStringExtra(QRScanAtv.SCAN_RESULT) ?: ""
            val decryptAES = AESUtil.decryptAES(str)

            if (!TextUtils.isEmpty(decryptAES) && decryptAES.startsWith("MGFourCode")) {
                ToastUtils.showShort("扫码成功，请选择配置")
                mKey = decryptAES
            } else {
                // mKey keeps its earlier value, and confirming the dialog opens the scanner again.
                HintDialog(mContext())
                    .setMessage("二维码无效，请扫描四寸屏上的二维码")
                    .setSureCallback { QRScanAtv.openQRAtv(this, false) }
                    .show()
            }
        }
    }

    override fun setFloorList(list: MutableList<out FloorBean>) {
        floorRoomList.clear()
        floorRoomList.addAll(list)

        // The same list object is bound again after it has been filled anew.
        adapter.setNewInstance(floorRoomList)
    }

    override fun saveSuccess() {
        // Neither the key nor the room selection is cleared after a save.
        ToastUtils.showShort("配置成功！")
    }
}
