/*
 * Presents the current mesh's groups and sends rename, delete and reorder requests through
 * GroupModel, reporting each outcome to the IGroupList view. Every request passes a
 * BaseRequestBack whose hooks run around the call: in most of them requestBefore shows a progress
 * indicator, requestSuccess checks the result code against 200, and requestComplete or the error
 * branch hides progress. A successful rename updates the bean and MeshUtil and then reloads the
 * whole list through getGroupList. A successful server delete continues in delDevGroup, which
 * removes the group from the local mesh and notifies the view. The mesh id is read from the
 * MeshUtil singleton at the moment each call is made.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.model.bc.GroupModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class GroupListPresenter : BasePresenter<IGroupList>() {
    private val groupModel = GroupModel()
    private var refreshDisposable: Disposable? = null

    fun getGroupList() {
        // Loads every group of the mesh MeshUtil currently holds; this callback opens no progress
        // indicator of its own, yet requestComplete still calls hideProgress.
        groupModel.getAllGroup(MeshUtil.getInstance().meshId, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    var map: MutableMap<String, Any?>? = null
                    if (result.data != null) {
                        // The data arrives untyped, so it is cast to a string-keyed map, and the
                        // value under "groupList" is then cast straight to a GroupBean list.
                        map = result.data as MutableMap<String, Any?>
                    }
                    var groupList: MutableList<GroupBean>? = null
                    if (map != null) {
                        val jsonGroupList = map["groupList"]
                        groupList = jsonGroupList as MutableList<GroupBean>?
                        if (groupList == null) {
                            groupList = ArrayList()
                        }
                        mView.setGroupList(groupList)
                    }
                } else {
                    // A non-200 code shows the server's message; nothing is passed to
                    // setGroupList.
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestBefore(d: Disposable) {
            }
        })
    }

    /**
     * 更改群组名称
     */
    fun updateGroupName(group: GroupBean, name: String) {
        groupModel.updateGroupName(name, group, mView.mContext(),
                object : BaseRequestBack<Any>() {
                    override fun requestBefore(d: Disposable) {
                        mView.showProgress("正在修改名字...")
                    }

                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            // The local bean and MeshUtil's group name change only after the
                            // server accepts the rename; the list is then reloaded so the view
                            // shows the server's copy.
                            group.groupName = name
                            MeshUtil.getInstance().setGroupName(group.groupId, group.groupName)
                            getGroupList()
                            mView.showSuccess("修改成功")
                        } else {
                            mView.showErr(result.msg)
                        }
                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message ?: "")
                    }

                    override fun requestComplete() {
                        mView.hideProgress()
                    }
                })
    }

    fun delGroup(group: GroupBean) {
        // Deletion has two stages: the server first, then the local mesh in delDevGroup. Progress
        // is hidden in each branch rather than in the empty requestComplete, because on success
        // delDevGroup hides it itself.
        groupModel.delGroup(MeshUtil.getInstance().meshId, group, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除群组")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    delDevGroup(group)
                } else {
                    // A non-200 response only closes the progress indicator; the view gets no
                    // message and the group stays listed.
                    mView.hideProgress()
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "删除失败")
                mView.hideProgress()
            }

            override fun requestComplete() {
            }

        })
    }

    fun delDevGroup(group: GroupBean) {
        // Makes no server call: the group id is dropped from the local mesh through MeshUtil
        // before the view is told of the deletion.
        MeshUtil.getInstance().delGroupInMesh(group.groupId)
        mView.hideProgress()
        mView.delGroupSuccess(group)
    }

    /**
     * 拖拽排序
     */
    fun dragToSort(group: GroupBean, replaceItem: GroupBean) {
        // A 200 result triggers no view call; any other code, or a transport error, shows a
        // message and calls sortError, so the view only hears about failures.
        groupModel.updateGroupSort(group, replaceItem, mView.mContext(),
                object : BaseRequestBack<Any>() {
                    override fun requestBefore(d: Disposable) {
                        mView.showProgressWithoutBg(" ")
                    }

                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code != 200) {
                            mView.showErr(result.msg)
                            mView.sortError()
                        }
                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message ?: "楼层移动失败")
                        mView.sortError()
                    }

                    override fun requestComplete() {
                        mView.hideProgress()
                    }
                })
    }
}
