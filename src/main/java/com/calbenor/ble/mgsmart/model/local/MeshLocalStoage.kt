/*
 * Keeps an in-memory cache of the current mesh's floors (rooms, groups, devices and loops) and
 * saves it per mesh ID as Java-serialized files in app-private storage. setServiceData fills the
 * cache and writes the file, and getOfflineData reloads the cache from that file. The lookup
 * methods all search the same cache in floor, room and group order. A second "original" file is
 * saved and read separately and never touches the cache. Callers share one lazily created
 * instance.
 */
package com.calbenor.ble.mgsmart.model.local

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.CopyOnWriteArrayList

class MeshLocalStoage {

    /**
     * Held by reference and never copied or written to disk, so it lasts only for the life of the
     * process.
     */
    private var mLastControlList: List<IControl>? = null

    // 当前 mesh 的楼层数据缓存
    private val mMeshDataInService = CopyOnWriteArrayList<FloorBean>()


    /**
     * The cache gets a deep copy, so later edits to the caller's list do not reach it, but the
     * file is written from the caller's list. The cache is updated even if the write fails, and
     * becomes empty if the copy fails. With mesh ID 5 the file is "mesh_data_5.obj".
     */
    fun setServiceData(list: List<FloorBean>) {
        mMeshDataInService.clear()
        mMeshDataInService.addAll(depCopy(list) ?: arrayListOf())

        try {
            val fileName = String.format(MESH_DATA, MeshUtil.instance.getMeshId())
            val fos = ActivityUtils.getTopActivity().openFileOutput(fileName, Context.MODE_PRIVATE)
            object2File(list, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The cache is replaced only when the read yields a List, and the returned list holds the same
     * objects now in the cache. A missing or unreadable file is swallowed silently, returns an
     * empty list and leaves the cache as it was. The element type is not checked.
     */
    fun getOfflineData(): List<FloorBean> {
        try {
            val fileName = String.format(MESH_DATA, MeshUtil.instance.getMeshId())
            val fis = ActivityUtils.getTopActivity().openFileInput(fileName)
            val obj = file2Object(fis)
            if (obj != null && obj is List<*>) {
                mMeshDataInService.clear()
                mMeshDataInService.addAll(obj as List<FloorBean>)
                return obj
            }
        } catch (e: Exception) {
        }
        return arrayListOf()
    }

    /**
     * Each call serializes the whole cache again, so callers can edit the result freely; a failed
     * copy gives an empty list.
     */
    fun getServiceData(): List<FloorBean> {
        return depCopy(mMeshDataInService) ?: arrayListOf()
    }

    /**
     * The return inside forEach is a non-local return from the inline lambda, so the first match
     * in floor order wins, and the caller gets a clone.
     */
    fun getRoomBean(roomId: Long): RoomBean? {
        mMeshDataInService.forEach { floorBean ->
            floorBean.roomList.forEach { roomBean ->
                if (roomBean.id == roomId) {
                    return roomBean.clone()
                }
            }
        }
        return null
    }

    fun getGroupBean(groupId: Long): GroupBean? {
        mMeshDataInService.forEach { floorBean ->
            floorBean.roomList.forEach { roomBean ->
                roomBean.groupList.forEach { groupBean ->
                    if (groupBean.id == groupId) {
                        return groupBean.clone()
                    }
                }
            }
        }
        return null
    }

    /**
     * Matches deviceGroupId rather than id, returning a clone of the first hit.
     */
    @Throws(CloneNotSupportedException::class)
    fun getGroupBeanFromMeshGroupId(groupId: Int): GroupBean? {
        mMeshDataInService.forEach { floorBean ->
            floorBean.roomList.forEach { roomBean ->
                roomBean.groupList.forEach { groupBean ->
                    if (groupBean.deviceGroupId == groupId) {
                        return groupBean.clone()
                    }
                }
            }
        }
        return null
    }

    /**
     * Room-level devices are searched before each group's devices. The cached instance itself is
     * returned, not a copy, so changes to it change the cache.
     */
    fun getDeviceBean(mac: String): MGDeviceBean? {
        mMeshDataInService.forEach { floorBean ->
            floorBean.roomList.forEach {
                it.deviceList?.find { bean -> bean.address == mac }?.let { device ->
                    return device
                }
                it.groupList.forEach { group ->
                    group?.deviceList?.find { bean -> bean.address == mac }?.let { device ->
                        return device
                    }
                }
            }
        }
        return null
    }

    /**
     * There are three cases per candidate. A LoopBean must match both mac and unitIndex. A device
     * with unitSize 1 and address mac that has exactly one loop returns that loop whatever
     * unitIndex is, e.g. unitIndex 3 still returns loopList[0]. Otherwise its loops are searched
     * by address and unitIndex. Room devices are scanned before group devices, and live objects
     * are returned.
     */
    fun getLoopBean(mac: String, unitIndex: Int): LoopBean? {
        mMeshDataInService.forEach { floorBean ->
            floorBean.roomList.forEach { roomBean ->
                roomBean.deviceList.forEach { candidate: MGDeviceBean ->
                    if (candidate is LoopBean) {
                        if (candidate.address == mac && candidate.unitIndex == unitIndex) {
                            return candidate
                        }
                    } else {
                        if (candidate.productAttr.unitSize == 1) {
                            if (candidate.address == mac && candidate.loopList.size == 1) {
                                return candidate.loopList[0]
                            }
                        } else {
                            candidate.loopList.find { loop -> loop.address == mac && unitIndex == loop.unitIndex }
                                ?.let { loopBean ->
                                    return loopBean
                                }
                        }

                    }
                }
                roomBean.groupList.forEach { group ->
                    group?.deviceList?.forEach { candidate: MGDeviceBean ->
                        if (candidate is LoopBean) {
                            if (candidate.address == mac && candidate.unitIndex == unitIndex) {
                                return candidate
                            }
                        } else {
                            if (candidate.productAttr.unitSize == 1) {
                                if (candidate.address == mac && candidate.loopList.size == 1) {
                                    return candidate.loopList[0]
                                }
                            } else {
                                candidate.loopList.find { loop -> loop.address == mac && unitIndex == loop.unitIndex }
                                    ?.let { loopBean ->
                                        return loopBean
                                    }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Only memory is cleared; the saved files stay.
     */
    fun clear() {
        mMeshDataInService.clear()
    }

    fun setControlList(controlList: List<IControl>) {
        mLastControlList = controlList
    }

    /**
     * Uses its own file name, so it never overwrites the file written by setServiceData and leaves
     * the cache untouched.
     */
    fun saveOriginalMeshData(floors: List<FloorBean>) {
        try {
            val fileName = String.format(ORIGINAL_MESH_DATA, MeshUtil.instance.getMeshId())
            val fos = ActivityUtils.getTopActivity().openFileOutput(fileName, Context.MODE_PRIVATE)
            object2File(floors, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns null on any failure, whereas getOfflineData returns an empty list.
     */
    fun readOriginalMeshData(): List<FloorBean>? {
        try {
            val fileName = String.format(ORIGINAL_MESH_DATA, MeshUtil.instance.getMeshId())
            val fis = ActivityUtils.getTopActivity().openFileInput(fileName)
            val obj = file2Object(fis)
            if (obj != null && obj is List<*>) {
                return obj as List<FloorBean>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getLastControlList(): List<IControl>? {
        return mLastControlList
    }

    /**
     * Deep-copies by a serialization round trip, so every element and everything it references
     * must be Serializable. NotSerializableException is an IOException, so it yields null. Other
     * exceptions, such as a failed cast, propagate.
     */
    fun <T> depCopy(srcList: List<T>?): List<T>? {
        val baos = ByteArrayOutputStream()
        try {
            val oos = ObjectOutputStream(baos)
            oos.writeObject(srcList)
            val bais = ByteArrayInputStream(baos.toByteArray())
            val ois = ObjectInputStream(bais)
            return ois.readObject() as List<T>
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    companion object {

        /**
         * The %s in both names is filled with MeshUtil's mesh ID, giving one file pair per mesh.
         */
        const val MESH_DATA = "mesh_data_%s.obj"
        const val ORIGINAL_MESH_DATA = "Original_mesh_data_%s.obj"

        /**
         * SYNCHRONIZED makes concurrent first accesses build a single instance.
         */
        val instance: MeshLocalStoage by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MeshLocalStoage()
        }

        /**
         * The instance property already compiles to a getInstance() getter, so this function is
         * renamed to storage() on the JVM to avoid a signature clash.
         */
        @JvmName("storage")
        fun getInstance(): MeshLocalStoage = instance
    }

    // The accessors above, for the callers that use them as properties.
    var serviceData: List<FloorBean>
        /**
         * The renames are needed because getServiceData and setServiceData already occupy the
         * default JVM accessor names. Every read makes a new deep copy, and every write saves to
         * disk.
         */
        @JvmName("serviceData") get() = getServiceData()
        @JvmName("serviceData") set(value) = setServiceData(value)

    val offlineData: List<FloorBean>
        @JvmName("offlineData") get() = getOfflineData()

    var controlList: List<IControl>
        /**
         * A never-set list reads as empty here, while lastControlList keeps it as null.
         */
        @JvmName("controlList") get() = getLastControlList() ?: emptyList()
        @JvmName("controlList") set(value) = setControlList(value)

    val lastControlList: List<IControl>?
        @JvmName("lastControlList") get() = getLastControlList()


    /**
     * Reads exactly one object and returns null on any failure. Both streams are closed in
     * finally, even when creating the ObjectInputStream throws.
     */
    fun file2Object(fis: FileInputStream?): Any? {
        var ois: ObjectInputStream? = null
        try {
            ois = ObjectInputStream(fis)
            return ois.readObject()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            if (ois != null) {
                try {
                    ois.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    /**
     * Writes one object. Closing the ObjectOutputStream flushes it and also closes fos, so the
     * second close acts on an already-closed stream.
     */
    fun object2File(obj: Any?, fos: FileOutputStream?) {
        var oos: ObjectOutputStream? = null
        try {
            oos = ObjectOutputStream(fos)
            oos.writeObject(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (oos != null) {
                try {
                    oos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * A plain View visibility value that defaults to View.INVISIBLE. It lives on the shared
     * instance and is neither persisted nor cleared by clear().
     */
    var fgmAIVisibility: Int = View.INVISIBLE


}
