/*
 * Drives handing a mesh over to another user: it loads the user's own meshes and the meshes listed
 * in handover records, merges both lists for the view, looks up the target user by phone number,
 * and submits or withdraws a handover. The selected mesh, the selected user and the two mesh lists
 * all live in the IHandOver view, so mergeMesh and handOverMesh read them back from mView rather
 * than from fields here. Four models split the calls: MyCenterModel for meshes, SystemMenuModel
 * for handover records, LoginModel for user lookup and EngineerModel for the transfer. Each
 * request uses a MyRequestBack whose success branch treats only code 200 as success.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.EngineerModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHandOver
import com.calbenor.ble.mgsmart.utils.AccountUtils

class HandOverPresenter : BasePresenter<IHandOver>() {
    private val myCenterModel = MyCenterModel()
    private val loginModel = LoginModel()
    private val engineerModel = EngineerModel()
    private val sysModel = SystemMenuModel()


    /**
     * 获取蓝牙网
     */
    fun getMeshListForNet() {
        myCenterModel.getMeshList(
            mView.mContext(),
            object : MyRequestBack<MutableMap<String, Any>>() {
                override fun requestSuccess(result: ResultBean<MutableMap<String, Any>>) {
                    if (result.code == 200) {
                        // The "meshList" value is an untyped map entry, so it is serialized back
                        // to JSON and parsed as a MeshBean list to get real beans; only entries
                        // whose role equals "0" reach the view. Null data skips loadMeshSuccess.
                        result.data?.apply {
                            val meshList = ArrayList<MeshBean>()
                            val admins =
                                GsonUtils.fromJson<List<MeshBean>>(
                                    GsonUtils.toJson(this["meshList"]),
                                    GsonUtils.getListType(MeshBean::class.java)
                                )
                            meshList.addAll(admins)
                            mView.loadMeshSuccess(meshList.filter { it.role == "0" }.toMutableList())
                        }
                    }
                }

                override fun requestError(throwable: Throwable) {
                    mView.loadMeshFinish()
                }

                override fun requestComplete() {
                    mView.loadMeshFinish()
                }
            })
    }

    /**
     * 获取移交的蓝牙网
     */
    fun getAuditMeshList() {
        val params = getBaseParams()
        params["userId"] = AccountUtils.getInstance().getUserId()

        sysModel.getAuditMesh(params, mView.mContext(),
            object : MyRequestBack<MutableMap<String, MutableList<AuditMeshInfoBean>>>() {
                override fun requestSuccess(result: ResultBean<MutableMap<String, MutableList<AuditMeshInfoBean>>>) {
                    if (result.code == 200) {
                        // Null data or a missing "meshHandoverList" key gives an empty list, so
                        // loadHandOverMeshSuccess still runs and the view can clear its list.
                        val meshList = result.data?.get("meshHandoverList") ?: ArrayList()
                        val handOverMeshList = ArrayList<MeshBean>()
                        meshList.forEach {
                            handOverMeshList.add(
                                MeshBean(it.meshId, it.meshName, 0, "-1").apply {
                                    handOverInfoId = it.id
                                })
                        }

                        mView.loadHandOverMeshSuccess(handOverMeshList)

                    }
                }

                override fun requestComplete() {
                    // The base handling runs first, then the view is told that loading finished,
                    // on both the completion path and the error path.
                    super.requestComplete()
                    mView.loadMeshFinish()
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.loadMeshFinish()
                }
            })
    }


    /**
     * 合并蓝牙网
     */
    fun mergeMesh() {
        // Only concatenates what the view already holds, with handover entries first: for example,
        // 2 handover meshes and 3 others give a 5-item list with the 2 at the top.
        val allMesList = ArrayList<MeshBean>()
        allMesList.addAll(mView.handOverMeshList)
        allMesList.addAll(mView.unHandOverMeshList)
        mView.refreshAdapter(allMesList)
    }

    /**
     * 通过手机号查找用户
     */
    fun findUserInfo(phone: String) {
        val params = getBaseParams()
        params["phone"] = phone
        loginModel.findUserInfo(params, mView.mContext(),
                        object : MyRequestBack<MutableMap<String, UserBean>>() {
                    override fun requestSuccess(result: ResultBean<MutableMap<String, UserBean>>) {
                        if (result.code == 200) {
                            // Even with code 200, a missing user or a missing locally stored login
                            // is reported as a wrong-input message; an id equal to the logged-in
                            // user's blocks handing a mesh over to oneself.
                            val user = result.data?.get("user")
                    if (user != null) {
                        val userInfo = AccountUtils.getInstance().getUserInfo()
                        if (userInfo != null) {
                            if (userInfo.id == user.id) {
                        mView.showErr("不能移交给自己")
                            } else {
                        mView.findUserSuccess(user)
                            }
                        } else {
                            mView.showWrong("用户信息异常，请重试")
                        }
                    } else {
                                mView.showWrong("找不到该用户")
                    }
                        } else if (result.code == 201) {
                            // Code 201 shows the server's own message; any other code falls back
                            // to the generic user-not-found text.
                            mView.showWrong(result.msg)
                    } else {
                            mView.showWrong("找不到该用户")
                    }
                }
            })
    }

    /**
     * 移交蓝牙网
     */
    fun handOverMesh() {
        // The checks run in order (mesh, target user, logged-in user) and stop at the first
        // missing one, so only one message is shown.
        val mesh = mView.getHandMesh()
        if (mesh == null) {
            mView.showWrong("请重新选择移交的蓝牙网")
            return
        }
        val handUser = mView.getHandUser()
        if (handUser == null) {
            mView.showWrong("请重新选择移交的目标用户")
            return
        }
        val userInfo = AccountUtils.getInstance().getUserInfo()
        if (userInfo == null) {
            mView.showWrong("请重新登录")
            return
        }
        val params = getBaseParams()
        params["userId"] = userInfo.id
        params["meshId"] = mesh.id
        params["handOverUserId"] = handUser.id
        // A non-200 code shows an error, while a transport failure shows a toast after the base
        // error handling.
        engineerModel.handOverMeshToUser(params, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.handOverSuccess()
                } else {
                    mView.showErr("移交失败，请重试")
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showToast("移交失败，请重试")
            }
        })
    }

    /**
     * 撤回移交请求
     */
    fun undoHandOver(mesh: MeshBean) {
        val params = getBaseParams()
        params["id"] = mesh.handOverInfoId
        // 3 是撤回
        params["status"] = 3
        sysModel.auditMeshResult(params, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // On success the view reloads its mesh lists itself rather than the entry
                    // being removed locally.
                    mView.getMeshList()
                } else {
                    // A null or blank server message is replaced by the generic withdraw-failed
                    // text.
                    mView.showToast(
                        if (result.msg.isNullOrBlank()) {
                            "撤回失败，请重试"
                        } else result.msg
                    )
                }
            }
        })
    }
}
