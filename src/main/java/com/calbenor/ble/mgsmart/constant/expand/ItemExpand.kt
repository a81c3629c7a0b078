/*
 * Gives tree nodes and controllable items one shared check flag by testing the runtime type and
 * then reading or writing that type's own check. BaseNode.check covers floors, advance actions and
 * IControl items, and IControl.check covers rooms, groups and devices.
 */
package com.calbenor.ble.mgsmart.constant.expand

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

var BaseNode.check: Boolean
    get() = if (this is IControl) {
        check
    } else if (this is FloorBean) {
        check
    } else if (this is AdvanceActionBean) {
        check
    } else {
        // Nodes of any other type always read as unchecked.
        false
    }
    set(value) {
        // Writes to node types not matched here are dropped, so reading the flag back still gives
        // false.
        if (this is FloorBean) {
            check = value
        } else if (this is IControl) {
            when (this) { is RoomBean -> check = value; is GroupBean -> check = value; is MGDeviceBean -> check = value }
        } else if (this is AdvanceActionBean) {
            check = value
        }
    }

var IControl.check: Boolean
    get() = if (this is RoomBean) {
        check
    } else if (this is GroupBean) {
        check
    } else if (this is MGDeviceBean) {
        check
    } else {
        false
    }
    set(value) {
        if (this is RoomBean) {
            check = value
        } else if (this is GroupBean) {
            check = value
        } else if (this is MGDeviceBean) {
            check = value
        }
    }

/*
 * Function forms of BaseNode.check, for callers that use its getter and setter names.
 */
@JvmName("checkOfThis")
fun BaseNode.getCheck(): Boolean = check

/**
 * The property setter, this extension and the top-level setCheck below all compile to a static
 * setCheck(BaseNode, boolean), so each needs its own JvmName.
 */
@JvmName("setCheckOfThis")
fun BaseNode.setCheck(value: Boolean) {
    check = value
}

@JvmName("setCheckOf")
fun setCheck(node: BaseNode, value: Boolean) {
    node.check = value
}
