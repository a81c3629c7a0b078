/*
 * Maintains a temporary mesh group with the id GROUP_ID. tempDevList records the devices put into
 * it, keyed by address and service loop index, and membership changes go through MeshUtil.
 * replaceList, or setNewList followed by startReplaceTempList, reconciles the group with a target
 * list: present devices are kept without mesh traffic, new ones are added and the rest are
 * removed. Mutators synchronize on the instance. clear also strips the group from every unit of
 * every mesh device that lists it.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.ralrirex.connectedmesh.lib.MeshService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TempGroupUtil {
    companion object {
        val instance: TempGroupUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TempGroupUtil()
        }
        @JvmName("obtainInstance") fun getInstance() = instance

        const val GROUP_ID = 241
    }


    @get:Synchronized
    val tempDevList: ConcurrentHashMap<String, MGDeviceBean> = ConcurrentHashMap()

    @get:Synchronized
    val tempGroup: GroupBean = GroupBean(GROUP_ID)

    private var newTempList = CopyOnWriteArrayList<MGDeviceBean>()


    @Synchronized
    fun addDev(dev: MGDeviceBean) {
        // A duplicate key returns early, so no second add-to-group request is sent.
        if (tempDevList.containsKey(getKey(dev))) return
        tempDevList[getKey(dev)] = dev
        MeshUtil.instance.addGroup(dev, GROUP_ID)
    }

    @Synchronized
    fun delDev(dev: MGDeviceBean) {
        tempDevList.remove(getKey(dev))
        MeshUtil.instance.delGroupByDev(dev, GROUP_ID)
    }

    @Synchronized
    fun replaceList(list: List<MGDeviceBean>) {
        val dels = mutableMapOf<String, MGDeviceBean>()
        // Whatever remains in this snapshot after the loop was missing from the new list and is
        // removed from the group. Example: members A and B with list B and C keep B, add C and
        // remove A.
        dels.putAll(tempDevList)

        tempDevList.clear()

        list.forEach {
            if (dels.containsKey(getKey(it))) {
                dels.remove(getKey(it))
                // already in the group, only keep it in the list
                tempDevList[getKey(it)] = it
            } else {
                // Calling the synchronized addDev here works because JVM monitors are reentrant; a
                // key repeated in the list is added only once.
                addDev(it)
            }
        }

        dels.forEach {
            delDev(it.value)
        }
    }

    @Synchronized
    fun startReplaceTempList(){
        // An empty pending list does nothing, so this path never empties the group.
        if (newTempList.isEmpty()) return

        val dels = mutableMapOf<String, MGDeviceBean>()
        dels.putAll(tempDevList)

        tempDevList.clear()

        newTempList.forEach {
            if (dels.containsKey(getKey(it))) {
                dels.remove(getKey(it))
                // already in the group, only keep it in the list
                tempDevList[getKey(it)] = it
            } else {
                addDev(it)
            }
        }

        dels.forEach {
            delDev(it.value)
        }

        // The pending list is consumed, so a second call without setNewList does nothing.
        newTempList.clear()
    }
    @Synchronized
    fun setNewList(list: List<MGDeviceBean>){
        newTempList.clear()
        newTempList.addAll(list)
    }

    /**
     * Negative loop indexes become 0, so address X with index -1 or 0 both give the key X_0.
     */
    private fun getKey(dev: MGDeviceBean) = "${dev.address}_${
        if (dev.loopIndex2Service < 0) 0
        else dev.loopIndex2Service
    }"

    @Synchronized
    fun clear() {
        tempDevList.clear()
        // Removal is driven by each mesh device's own unit data, so it reaches devices that were
        // never added through this class.
        val allDev = MeshUtil.instance.getAllDevInMesh()
        allDev.forEach { dev ->
            dev.unitInfoList.forEachIndexed { index, unitInfo ->
                if (unitInfo.groupList.contains(GROUP_ID)) {
                    // The unit's position in unitInfoList is passed as the unit index.
                    MeshService.getInstance().delGroups(dev.vAddr,
                            index, GROUP_ID, 2)
                }
            }
        }
    }
}
