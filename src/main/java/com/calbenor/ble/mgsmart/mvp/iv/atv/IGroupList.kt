/*
 * View contract for a group list: set the groups, confirm a deletion and report a sort failure.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean

interface IGroupList : BaseView {
    fun setGroupList(groupList: List<GroupBean>)
    fun delGroupSuccess(delGroup: GroupBean)
    fun sortError()
}
