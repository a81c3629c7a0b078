/*
 * Declares the app's HTTP API as a Retrofit interface whose calls return RxJava Observables. Most
 * endpoints are paths relative to the Retrofit base URL. They are POSTed with a map or a prebuilt
 * RequestBody and answer with a ResultBean. Its data is usually a map keyed by name, sometimes
 * Any. The @Url methods instead reach whatever full address the caller passes and return raw maps
 * with no ResultBean around them. A ResultBean answer fits MyObserver, which registers the
 * subscription with BaseRxApiManager under a tag and forwards the answer, error and completion to
 * a BaseRequestBack such as MyRequestBack.
 */
package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.entity.app.aiui.AIServerResultBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignDataBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.ProductAttrBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface APIServer {

    @POST("minter/register.do")
    fun login(@QueryMap params: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * Sends no parameters of its own. The token being checked reaches the server only as the
     * "token" header that CommonInterceptor adds, when that interceptor is on the client.
     */
    @GET("api/checkToken")
    fun checkToken(): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * 注册账号
     */
    @POST("user/register")
    fun registerAccount(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * 重置密码
     */
    @POST("user/resetPwd")
    fun resetPassword(@Body params: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * Posts to user/updatePwd, a different path from resetPassword's user/resetPwd. Which fields
     * are sent is up to the caller's map; none are fixed here.
     */
    @POST("user/updatePwd")
    fun changePassword(@Body params: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>
    /**
     * 获取验证码
     */
    @POST("api/phoneCode")
    fun getPhoneCode(@Body params: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * 用户账号登入
     */
    @POST("user/login")
    fun userLogin(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * 修改用户昵称等信息
     */
    @POST("user/updateById")
    fun updateUserNameInfo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String, Any>>>
    /**
     * 上传用户头像
     */
    @POST("user/updateHead")
    fun updateUserHead(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String, UserBean>>>

    /**
     * 查找关联用户
     */
    @POST("user/selectOne")
    fun findUserFromPhone(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String, UserBean>?>>

    /**
     * 添加用户
     */
    @POST("role/saveRoleUser")
    fun roleInsertUser(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String,UserBean>?>>
    /**
     * 移除关联用户
     */
    @POST("role/deleteRoleUser")
    fun delRoleInUser(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * Saves a feedback record. The answer data comes back as an untyped map, so callers read any
     * fields by key.
     */
    @POST("feedback/save")
    fun onSaveFeedbackInfo(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * 查找用户权限类型
     */
    @POST("role/selectOne")
    fun findUserPms(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, RoleBean>?>>
    @GET
    fun gatewayGet(@Url url:String): Observable<Any>
    /**
     * Posts the map to the given address and types the answer as a flat map of string values
     * rather than a ResultBean.
     */
    @POST
    fun gatewayPost(@Url url:String,
                    @Body data: Map<String, @JvmSuppressWildcards Any?>): Observable<Map<String, String>>
    @PUT
    fun gatewayPut(@Url url:String): Observable<MutableMap<String,Any>>

    /**
     * Full address plus query map: each entry is appended as a query parameter, and the answer map
     * is returned as-is, without a ResultBean.
     */
    @GET
    fun getCityInfo(@Url url: String,@QueryMap params: MutableMap<String, Any>): Observable<MutableMap<String,Any>>

    /**
     * Same raw-map pattern as getCityInfo but with no query map, so any parameters must already be
     * encoded in the passed URL.
     */
    @GET
    fun getGatewayVersion(@Url url:String): Observable<MutableMap<String,Any>>
    /**
     * 上报网关在线信息
     */
    @POST("gatewayConfig/sendGateway")
    fun getGatewayConfigFromService(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<Map<String, Any>>>
    /**
     * 上报网关在线信息
     */
    @POST("gatewayConfig/save")
    fun saveGatewayBaseConfigToService(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, Any>>>
    /**
     * 查询网关在线信息
     */
    @POST("gatewayConfig/selectOne")
    fun getGatewayBaseConfigFromService(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<Map<String, Any>>>
    /**
     * 查询日志列表
     */
    @POST("deviceLog/findList")
    fun getHistoryList(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,List<HistoryMsgBean>>?>>
    /**
     * 保存日志
     */
    @POST("deviceLog/save")
    fun saveLog(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>

    /**
     * 查询升级信息
     */
    @POST("firmwareVersion/upgradeFirmware")
    fun checkOtaUpdate(@Body body: RequestBody): Observable<ResultBean<Map<String, List<OtaUpdateBean>>>>


    // room 房间接口

    /**
     * 查询房间列表
     */
    @POST("room/findList")
    fun getRoomList(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,List<RoomBean>>?>>

    /**
     * 创建房间
     */
    @POST("room/save")
    fun createRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, RoomBean>?>>


    /**
     * 移动设备/联调/组合/场景  到指定房间
     */

    @POST("room/updateList")
    fun moveToFloor(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * Posts to device/updateList, while moveToFloor above posts to room/updateList. The method
     * names do not follow the path names, so choose by path when calling.
     */
    @POST("device/updateList")
    fun moveToRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>
    /**
     * 根据房间获取设备列表
     */
    @POST("room/selectDeviceGroupList")
    fun getDevFromRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, Any>>>

    /**
     * 根据类型查询房间/楼层内所有设备 包括改变通道进行的拆分
     */
    @POST("device/selectList")
    fun getAllDeviceByType(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String,List<MGDeviceBean>>?>>
    /**
     * 修改房间名称
     */
    @POST("room/updateById")
    fun updateRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * 修改房间图片
     */
    @POST("room/updateHead")
    fun updateRoomImg(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String,RoomBean>>>

    /**
     * 删除房间
     */
    @POST("room/delete")
    fun delRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>
    // floor 楼层接口

    /**
     * 查询楼层所有房间
     */
    @POST("floor/findRoomList")
    fun getAllFloorAndRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, List<FloorBean>>>>
    /**
     * 查询楼层列表
     */
    @POST("floor/findList")
    fun getFloorList(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, List<FloorBean>>?>>
    /**
     * 新建楼层
     */
    @POST("floor/save")
    fun createFloor(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>
    /**
     * 修改楼层名字
     */
    @POST("floor/updateById")
    fun updateFloorName(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>

    /**
     * 删除楼层
     */
    @POST("floor/delete")
    fun delFloor(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>

    /**
     * 修改楼层顺序
     */
    @POST("floor/updateSort")
    fun updateFloorSort(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>


    // mesh

    /**
     * 查询mesh 列表
     */
    @POST("mesh/findList")
    fun getMeshList(): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * 查询mesh 信息
     */
    @POST("mesh/selectOne")
    fun getMeshInfo(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,MeshBean>?>>

    /**
     * 新建mesh
     */
    @POST("mesh/save")
    fun createMesh(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any>>
    /**
     * Takes a RequestBody, which Retrofit sends byte for byte without the converter, so the caller
     * sets its content and media type. The answer data may be null, unlike createMesh's.
     */
    @POST("mesh/insert")
    fun createMeshAndFloor(@Body body: RequestBody):  Observable<ResultBean<MutableMap<String,Any>?>>


    /**
     * Posts to mesh/updateById. The answer data is typed Any and is not read into any bean.
     */
    @POST("mesh/updateById")
    fun updateMeshName(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any>>

    /**
     * Posts to userMesh/delete, not a mesh path, so it reaches a different server resource than
     * mesh/save and mesh/updateById.
     */
    @POST("userMesh/delete")
    fun deleteMesh(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any>>
    /**
     * 管理助理确认
     */
    @POST("meshHandover/handOverMesh")
    fun auditMesh(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<Any>>
    /**
     * 查询 管理助理确认 列表
     */
    @POST("meshHandover/findList")
    fun getHandOverMesh(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String,List<AuditMeshInfoBean>>?>>

    /**
     * Posts to meshHandover/save. getHandOverMesh lists records under the same meshHandover path,
     * and auditMesh posts to meshHandover/handOverMesh.
     */
    @POST("meshHandover/save")
    fun handOverMesh(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * 查询分享角色列表
     */
    @POST("role/selectList")
    fun getRoleList(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,List<RoleBean>>?>>
    /**
     * 新建家庭角色
     */
    @POST("role/save")
    fun createRole(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,RoleBean>?>>
    /**
     * 删除角色
     */
    @POST("role/delete")
    fun delRole(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any>>
    /**
     * 修改角色名称
     */
    @POST("role/updateById")
    fun updateRoleName(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any>>
    /**
     * 查询角色对应的功能权限列表
     */
    @POST("role/selectRolePermissions")
    fun selectPms(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,List<PmsBean>>?>>
    /**
     * 保存角色对应的功能权限
     */
    @POST("role/allocationRole")
    fun savePms(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any>>

    // sensor 传感器接口
    /**
     * 查询mesh 下的传感器列表
     */
    @POST("sensorsConfig/querySensorsList")
    fun getSafeDeviceList(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, Any>>>
    /**
     * 保存传感器配置
     */
    @POST("sensorsConfig/save")
    fun saveSensorConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * 获取传感器配置信息
     */
    @POST("sensorsConfig/selectOne")
    fun getSensorConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>?>>
    /**
     * 获取传感器配置信息
     */
    @POST("sensorsConfig/selectOne")
    fun getSensorInfo(): Observable<ResultBean<MutableMap<String, SensorInfoBean>?>>
    /**
     * 删除传感器
     */
    @POST("sensorsConfig/delete")
    fun delSensorTargetConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * 保存传感器移动对象配置
     */
    @POST("sensorsObjectConfig/save")
    fun saveSensorTargetConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * 查询传感器移动对象配置
     */
    @POST("sensorsObjectConfig/selectOne")
    fun getSensorTargetConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>?>>
    /**
     * 保存传感器场景配置
     */
    @POST("sensorsScene/save")
    fun saveSensorSceneConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * 查询传感器场景配置
     */
    @POST("sensorsScene/selectOne")
    fun getSensorSceneConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>?>>





    // scene 房间场景
    /**
     * 查询房间场景
     */
    @POST("scene/selectSceneList")
    fun getSceneList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<Map<String, List<SceneBean>>>>

    /**
     * Unlike most calls here, the data is the SceneBean itself rather than a map holding it, and
     * it may be null.
     */
    @POST("scene/selectSceneDetail")
    fun getSceneDetail(@Body body: Map<String, @JvmSuppressWildcards Any?>):  Observable<ResultBean<SceneBean?>>

    /**
     * 新建房间场景
     */
    @POST("scene/save")
    fun createScene(@Body body: Map<String, @JvmSuppressWildcards Any?>):  Observable<ResultBean<MutableMap<String,SceneBean>?>>
    /**
     * 修改场景
     */
    @POST("scene/updateById")
    fun updateSceneName(@Body body: Map<String, @JvmSuppressWildcards Any?>):  Observable<ResultBean<Any?>>
    /**
     * 删除场景
     */
    @POST("scene/delete")
    fun delScene(@Body body: Map<String, @JvmSuppressWildcards Any?>):  Observable<ResultBean<Any>>
    /**
     * 保存场景修改
     */
    @POST("scene/updateList")
    fun updateSceneDev(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String,SceneBean>?>>

    /**
     * 修改场景顺序
     */
    @POST("scene/updateSort")
    fun updateSceneSort(@Body body: Map<String, @JvmSuppressWildcards Any?>):  Observable<ResultBean<Any?>>


    // auto 自动化场景
    /**
     * 查询自动化场景
     */
    @POST("advancedScene/findList")
    fun getAdvancedSceneList(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String, List<AdvanceSceneBean>>?>>
    /**
     * 保存自动化场景
     */
    @POST("advancedScene/save")
    fun saveAdvancedScene(@Body body: RequestBody):  Observable<ResultBean<Any?>>
    /**
     * 更新自动化场景名字
     */
    @POST("advancedScene/updateById")
    fun updateAdvanceSceneName(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>
    /**
     * 更新自动化场景 定时
     */
    @POST("advancedScene/updateTiming")
    fun updateAdvanceTiming(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>

    /**
     * 查询自动化场景详情
     */
    @POST("advancedScene/findDetails")
    fun getAdvancedSceneDetail(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String, List<MutableMap<String,Any>>>?>>

    /**
     * 删除自动化场景
     */
    @POST("advancedScene/delete")
    fun delAdvancedScene(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>

    // group 组合
    /**
     * 查询所有组合列表
     */
    @POST("group/findList")
    fun getGroupList(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, List<GroupBean>>>>

    /**
     * The detail comes back as an untyped, nullable map, while getGroupList above returns typed
     * GroupBean lists.
     */
    @POST("group/selectGroupDetail")
    fun getGroupDetail(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, Any>?>>

    /**
     * 新建组合
     */
    @POST("group/save")
    fun createGroup(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, GroupBean>>>
    /**
     * 编辑组合
     */
    @POST("group/updateById")
    fun updateGroupName(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * 保存组合修改
     */
    @POST("group/updateList")
    fun updateGroupDev(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>


    /**
     * 编辑 专用于将组合移除某个组
     */
    @POST("group/deleteDevice")
    fun delDevFromGroup(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * Takes a prebuilt RequestBody sent without conversion. delGroup below takes a map for
     * group/delete instead.
     */
    @POST("group/deleteList")
    fun delGroupList(@Body body: RequestBody): Observable<ResultBean<Any>>
    /**
     * 删除组合
     */
    @POST("group/delete")
    fun delGroup(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * 修改组合顺序
     */
     @POST("group/updateSort")
    fun updateGroupSort(@Body body: MutableMap<String, Any>):  Observable<ResultBean<Any?>>
    /**
     *
     * 删除设备
     */
    @POST("device/delete")
    fun delDevice(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * Posts to device/drop, a separate path from delDevice's device/delete just above.
     */
    @POST("device/drop")
    fun dropDevice(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    // device 设备及其配置
    /**
     * 查询楼层/房间/所有的设备 包括改变通道进行的拆分
     */
    @POST("device/queryDeviceList")
    fun getAllData(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, List<FloorBean>>>>

    /**
     * 查询全部设备列表
     */
    @POST("device/findAll")
    fun getAllDevice(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, ArrayList<MGDeviceBean>>>>

    /**
     * 查询无房间设备列表
     */
    @POST("device/findList")
    fun getDeviceListNoRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, List<MGDeviceBean>>>>

    /**
     * 查询楼层/房间/所有的设备 带房间信息
     */
    @POST("device/findMap")
    fun getDeviceListInRoom(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,List<FloorBean>>?>>

    /**
     * 查询设备详情
     */
    @POST("device/selectOne")
    fun getDeviceDetail(@Body body: MutableMap<String, Any>):  Observable<ResultBean<MutableMap<String,Any>>>
    /**
     * 查询设备类型列表
     */
    @POST("device/findDeviceTypeList")
    fun getDeviceTypes():  Observable<ResultBean<MutableMap<String,List<ProductAttrBean>?>>>


    // 从房间移除设备
    @POST("device/removeById")
    fun removeFromRoom(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<Any?>>
    // panel SOLAR
    /**
     * 查询SOLAR
     */
    @POST("panelConfig/queryPanelList")
    fun getPanelList(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, Any>>>

    /**
     * (设备发现)/(修改)SOLAR
     */
    @POST("panelConfig/save")
    fun updatePanelSwitchConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * 遥控器SOLAR 下发
     */
    @POST("mqtt/send")
    fun remoteControl(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>


    // panel Triad/Quad Panel
    /**
     * 查询Triad/Quad Panel
     */
    @POST("devicePanel/findOne")
    fun getPanelSwitchConfig(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String,PanelDataBean>?>>

    /**
     * Saves a Triad/Quad panel option and returns a PanelDataBean inside a nullable map, whereas
     * updatePanelOption returns untyped data.
     */
    @POST("devicePanel/save")
    fun savePanelOption(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String,PanelDataBean>?>>

    /**
     * Posts to devicePanel/updateById. The answer data is typed Any and is not read into a
     * PanelDataBean.
     */
    @POST("devicePanel/updateById")
    fun updatePanelOption(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>


    // panel 公用
    /**
     * 配置/修改/删除/清除 SOLAR 和 Triad/Quad Panel
     */
    @POST("panelConfig/updatePanelList")
    fun panelsMoveRoom(@Body body: RequestBody): Observable<ResultBean<Any>>
    /**
     * Posts to panelConfig/removeRoom with a map, next to panelsMoveRoom, which needs a prebuilt
     * RequestBody for panelConfig/updatePanelList.
     */
    @POST("panelConfig/removeRoom")
    fun panelDelFromRoom(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * Posts to panelConfig/delete; the answer data may be null.
     */
    @POST("panelConfig/delete")
    fun clearPanelBtnParams(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * 动作面板 查询/添加/修改动作
     */
    @POST("triadPanelConfig/selectList")
    fun getComfortList(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String,Any>?>>

    /**
     * The answer is a ResultBean whose data is itself a ResultBean, so the converter reads two
     * nested envelopes and callers unwrap both.
     */
    @POST("triadPanelConfig/updateOne")
    fun updateTriadPanelConfig(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<ResultBean<Any>>>



    // 网关设备进行拆分
    /**
     * 查询拆分信息
     */
    @POST("common/findTemporaryOne")
    fun getTemporary(@Body body: MutableMap<String, Any>): Observable<ResultBean<Map<String, Any>>>
    /**
     * 更新拆分信息
     */
    @POST("common/saveTemporary")
    fun saveTemporary(@Body body: List<@JvmSuppressWildcards DesignDataBean>): Observable<ResultBean<Any>>
    /**
     * Posts to device/updateUnitById, one of several device update paths in this interface. Pick
     * by path, not by method name.
     */
    @POST("device/updateUnitById")
    fun updateLoop(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * Posts to device/updateById. Its answer data is non-null Any, unlike updateDevice's nullable
     * data.
     */
    @POST("device/updateById")
    fun updateDeviceInfo(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * Posts to device/updateOne; the answer data is declared nullable.
     */
    @POST("device/updateOne")
    fun updateDevice(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * Sort order for devices and groups together, through deviceGroupSort/updateSort.
     * updateDeviceSort and updateGroupSort each post to their own path.
     */
    @POST("deviceGroupSort/updateSort")
    fun updateDeviceGroupSort(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * Posts to device/replaceDevice; the answer data may be null.
     */
    @POST("device/replaceDevice")
    fun replaceDev(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    /**
     * Posts to device/updateSort. Its data is non-null Any, as with updateRoomSort below.
     */
    @POST("device/updateSort")
    fun updateDeviceSort(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * Room sort order, declared among the device calls but posting to room/updateSort.
     */
    @POST("room/updateSort")
    fun updateRoomSort(@Body body: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * The answer data, when present, maps names to lists of strings.
     */
    @POST("device/save")
    fun addDevice(@Body body: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, List<String>>?>>

    /**
     * Posts to version/selectOne. checkVersion below posts to version/selectMaxOne, and both
     * return a VersionInfoBean inside a nullable map.
     */
    @POST("version/selectOne")
    fun getVersionInfo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String, VersionInfoBean>?>>

    /**
     * Posts to version/selectMaxOne with the same body and answer types as getVersionInfo; only
     * the path differs.
     */
    @POST("version/selectMaxOne")
    fun checkVersion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<MutableMap<String, VersionInfoBean>?>>
    /**
     * Returns FuncMenuBean lists inside a nullable map. The request map is sent as the body.
     */
    @POST("menu/findList")
    fun getAppMenuList(@Body params: MutableMap<String,Any>): Observable<ResultBean<MutableMap<String, List<FuncMenuBean>>?>>
    /**
     * 第三方设备相关接口
     */
    @POST("thirdPartyDevice/save")
    fun saveThirdDev(@Body paras: MutableMap<String, Any>): Observable<ResultBean<Any?>>
    /**
     * Posts to thirdPartyDevice/delete; the answer data may be null.
     */
    @POST("thirdPartyDevice/delete")
    fun thirdDeviceDelete(@Body paras: MutableMap<String, Any>): Observable<ResultBean<Any?>>
    /**
     * Posts to thirdPartyProduct/selectList and returns ThirdProductBean lists.
     * getThirdProductListOfType uses findList instead and returns the nested ProductBean type.
     */
    @POST("thirdPartyProduct/selectList")
    fun getThirdProductList(@Body paras: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, MutableList<ThirdProductBean>>?>>
    /**
     * Posts to thirdPartyProduct/findList; each list holds ThirdProductBean.ProductBean items.
     */
    @POST("thirdPartyProduct/findList")
    fun getThirdProductListOfType(@Body paras: MutableMap<String, Any>): Observable<ResultBean<MutableMap<String, MutableList<ThirdProductBean.ProductBean>>?>>
    /**
     * Posts to thirdPartyDevice/updateList with the caller's map; the answer data is typed Any.
     */
    @POST("thirdPartyDevice/updateList")
    fun thirdDevicesMoveToRoom(@Body paras: MutableMap<String, Any>): Observable<ResultBean<Any>>
    /**
     * Posts to thirdPartyDevice/selectList and returns the data as an untyped, nullable map.
     */
    @POST("thirdPartyDevice/selectList")
    fun getLifeDeviceList(@Body params: MutableMap<String,Any>): Observable<ResultBean<MutableMap<String,Any>?>>

    /**
     * A GET to a path beginning with "UploadVoice". The map is sent as URL query parameters, not
     * as a body.
     */
    @GET("UploadVoice/uploadEntityData")
    fun updateAIEntity(@QueryMap params: MutableMap<String,Any>):  Observable<ResultBean<Any>>
    /**
     * Takes a prebuilt RequestBody sent without conversion, and reads the answer data as an
     * AIServerResultBean.
     */
    @POST("voice/voiceAnalysis")
    fun aiVoice(
        @Body body: RequestBody
    ):  Observable<ResultBean<AIServerResultBean>>
    /**
     * Full address plus query map, like getCityInfo. The answer is a raw map, not a ResultBean,
     * and is declared nullable.
     */
    @GET
    fun getAirInfo(@Url url:String,@QueryMap params: MutableMap<String,Any>): Observable<MutableMap<String,Any>?>

    /**
     * Same shape as getAirInfo: full address, query map, and a raw nullable map as the answer.
     */
    @GET
    fun getWeatherInfo(@Url url:String,@QueryMap params: MutableMap<String,Any>): Observable<MutableMap<String,Any>?>

    /**
     * four set
     */
    @POST("theExhibition/save")
    fun saveFourSet(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResultBean<Any>>
    //检测 更新设备的一些 基础信息
    @POST("device/updateFirmwareVersion")
    fun syncDevListBaseInfo(@Body body: RequestBody): Observable<ResultBean<Any>>

    //进入体验模式
    @POST("experience/saveExperience")
    fun enterExperienceModel(@Body body: MutableMap<String,Any>): Observable<ResultBean<MutableMap<String,Any>?>>

    //获取所有体验设备列表
    @POST("experience/findExperienceList")
    fun getAVDDevList(): Observable<ResultBean<MutableMap<String,List<MGDeviceBean>>?>>

    /**
     * Posts to experience/resetExperience; the answer data may be null.
     */
    @POST("experience/resetExperience")
    fun restExperience(@Body body: MutableMap<String,Any>): Observable<ResultBean<Any?>>

    /**
     * Uploads one file (part "file") with the caller's fields; the answer names the stored file
     * (data "fileName"), which getImagePath/getFilePath of IPConstant then serve.
     */
    @Multipart
    @POST("resp/uploading")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @PartMap params: MutableMap<String, RequestBody>
    ): Observable<ResultBean<MutableMap<String, Any>>>

    /**
     * Full URL plus query; the body is streamed, not held in memory.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String, @QueryMap params: MutableMap<String, Any>): Observable<ResponseBody>
}
