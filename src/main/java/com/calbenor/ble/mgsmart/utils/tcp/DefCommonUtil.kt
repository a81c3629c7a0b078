/*
 * Builds, for one third-party device, a fixed menu of labelled commands chosen by the protocol
 * constant on the device's product. The method reads that protocol and fetches the matching vendor
 * helper from the MGSerialPort singleton. It then calls that helper's builder methods once per
 * entry, pairing each Chinese label with the returned value in a CommonBean. Every builder runs up
 * front while the list is being made, so the list holds results already built rather than deferred
 * actions. A protocol that no branch names yields an empty list, and no state is kept between
 * calls.
 */
package com.calbenor.ble.mgsmart.utils.tcp

import com.calbenor.ble.mgsmart.constant.ThirdDevConst
import com.calbenor.ble.mgsmart.entity.app.third.CommonBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.brivirix.device.mg.serialport.MGSerialPort
import com.brivirix.device.mg.serialport.utils.to2ByteH

/**
 * Holds no fields, so each call starts from scratch and can be repeated for different devices.
 */
object DefCommonUtil {
    /**
     * Returns a new list whose entries follow the order written in the matching branch. Besides
     * the protocol, the device id is the only per-device input. The LML vertical curtain and OPK
     * bus door branches pass it through toByte, and the LML horizontal branch passes it through
     * to2ByteH. The two JC branches never read it, so their entries carry nothing from the device.
     */
    fun getCommonList(device: ThirdDeviceBean): ArrayList<CommonBean> {
        // Created fresh on each call, so the caller gets sole use of it.
        val commonList = ArrayList<CommonBean>()
        // There is no else branch: a protocol matching none of the five constants falls through,
        // and the empty list created above is returned.
        when (device.product.devProtocol) {
            // Roll-up curtain branch. queryState is its only entry built without the device id.
            ThirdDevConst.PROTOCOL_LML_CURTAIN_VER -> {//卷帘
                val leManLi = MGSerialPort.instance.leManLi
                // runToValue is only offered at the fixed percentages 0, 10, 20, 30, 50, 80 and
                // 100, each with the same converted id.
                val curtainAccordion = leManLi.curtainAccordion()
                // addAll of a freshly built arrayListOf keeps the written entry order, and every
                // branch repeats this pattern.
                commonList.addAll(
                    arrayListOf(
                        CommonBean("状态查询", curtainAccordion.queryState()),
                        CommonBean("设置ID=" + device.deviceId, curtainAccordion.setDeviceID(device.deviceId.toByte())),
                        CommonBean("上行", curtainAccordion.toUp(device.deviceId.toByte())),
                        CommonBean("下行", curtainAccordion.toDown(device.deviceId.toByte())),
                        CommonBean("停止", curtainAccordion.toStop(device.deviceId.toByte())),
                        CommonBean("运行到0%", curtainAccordion.runToValue(device.deviceId.toByte(), 0)),
                        CommonBean("运行到10%", curtainAccordion.runToValue(device.deviceId.toByte(), 10)),
                        CommonBean("运行到20%", curtainAccordion.runToValue(device.deviceId.toByte(), 20)),
                        CommonBean("运行到30%", curtainAccordion.runToValue(device.deviceId.toByte(), 30)),
                        CommonBean("运行到50%", curtainAccordion.runToValue(device.deviceId.toByte(), 50)),
                        CommonBean("运行到80%", curtainAccordion.runToValue(device.deviceId.toByte(), 80)),
                        CommonBean("运行到100%", curtainAccordion.runToValue(device.deviceId.toByte(), 100)),
                    )
                )
            }

            // In this branch every entry converts the id with to2ByteH instead of toByte, and the
            // conversion is repeated per entry rather than done once.
            ThirdDevConst.PROTOCOL_LML_CURTAIN_HOR -> {//梦之幕电机
                val dreamCurtain = MGSerialPort.instance.autorails.dreamCurtain()
                // Entries fall into groups: setup and reads taking just the id, runPercent at 0,
                // 20, 50, 80 and 100, setAngle from 0 to 180 in steps of 45, and
                // setAngleCoefficient at 0, 50, 100, 150, 200 and 255. setDeviceDirection gets
                // true for the default-direction entry and false for the reverse one.
                commonList.addAll(
                    arrayListOf(
                        CommonBean("设置ID=" + device.deviceId, dreamCurtain.setDeviceId(to2ByteH(device.deviceId))),
                        CommonBean("关闭", dreamCurtain.off(to2ByteH(device.deviceId))),
                        CommonBean("停止", dreamCurtain.stop(to2ByteH(device.deviceId))),
                        CommonBean("开启", dreamCurtain.on(to2ByteH(device.deviceId))),
                        CommonBean("设置默认方向", dreamCurtain.setDeviceDirection(to2ByteH(device.deviceId), true)),
                        CommonBean("设置反方向", dreamCurtain.setDeviceDirection(to2ByteH(device.deviceId), false)),
                        CommonBean("读取方向", dreamCurtain.readDirection(to2ByteH(device.deviceId))),
                        CommonBean("读取角度", dreamCurtain.readAngle(to2ByteH(device.deviceId))),
                        CommonBean("读取角度系数", dreamCurtain.readAngleCoefficient(to2ByteH(device.deviceId))),
                        CommonBean("读取运行位置百分比", dreamCurtain.readPercent(to2ByteH(device.deviceId))),
                        CommonBean("读取设备类型", dreamCurtain.readDeviceType(to2ByteH(device.deviceId))),

                        CommonBean("运行至0%", dreamCurtain.runPercent(to2ByteH(device.deviceId), 0)),
                        CommonBean("运行至20%", dreamCurtain.runPercent(to2ByteH(device.deviceId), 20)),
                        CommonBean("运行至50%", dreamCurtain.runPercent(to2ByteH(device.deviceId), 50)),
                        CommonBean("运行至80%", dreamCurtain.runPercent(to2ByteH(device.deviceId), 80)),
                        CommonBean("运行至100%", dreamCurtain.runPercent(to2ByteH(device.deviceId), 100)),

                        CommonBean("设置角度0", dreamCurtain.setAngle(to2ByteH(device.deviceId), 0)),
                        CommonBean("设置角度45", dreamCurtain.setAngle(to2ByteH(device.deviceId), 45)),
                        CommonBean("设置角度90", dreamCurtain.setAngle(to2ByteH(device.deviceId), 90)),
                        CommonBean("设置角度135", dreamCurtain.setAngle(to2ByteH(device.deviceId), 135)),
                        CommonBean("设置角度180", dreamCurtain.setAngle(to2ByteH(device.deviceId), 180)),
                        CommonBean("设置角度系数0", dreamCurtain.setAngleCoefficient(to2ByteH(device.deviceId), 0)),
                        CommonBean("设置角度系数50", dreamCurtain.setAngleCoefficient(to2ByteH(device.deviceId), 50)),
                        CommonBean("设置角度系数100", dreamCurtain.setAngleCoefficient(to2ByteH(device.deviceId), 100)),
                        CommonBean("设置角度系数150", dreamCurtain.setAngleCoefficient(to2ByteH(device.deviceId), 150)),
                        CommonBean("设置角度系数200", dreamCurtain.setAngleCoefficient(to2ByteH(device.deviceId), 200)),
                        CommonBean("设置角度系数255", dreamCurtain.setAngleCoefficient(to2ByteH(device.deviceId), 255)),
                    )
                )
            }

            // Bus door panel controller branch.
            ThirdDevConst.PROTOCOL_OPK_BUS_DOOR -> {//公交车门板控制器
                // Converted once here and reused by every entry except bcInitDevice, which takes
                // no id.
                val deviceId = device.deviceId.toByte()
                val busDoorDevice = MGSerialPort.instance.ouPaiKe.busDoorDevice()
                // In the controlDoor entries, the four values after the id line up with doors 1 to
                // 4 as the labels number them. 0x01 sits where the label names a door to open and
                // 0x00 elsewhere; for example, 打开13 passes 0x01, 0x00, 0x01, 0x00. 门全关 instead
                // passes 0x02 in all four places. Setter pairs such as setDeviceReversal or
                // setSyncSide get true for the set entry and false for the cancel entry, and
                // setSpeed is fixed at 50.
                commonList.addAll(
                    arrayListOf(
                        CommonBean("广播初始化学习", busDoorDevice.bcInitDevice()),
                        CommonBean("初始化设备", busDoorDevice.initDevice(deviceId)),
                        CommonBean("设置设备ID", busDoorDevice.cbSetDeviceId(deviceId)),
                        CommonBean("查询设备状态", busDoorDevice.getDeviceState(deviceId)),
                        CommonBean("查询设备运行速度", busDoorDevice.getDeviceSpeed(deviceId)),
                        CommonBean("查询设备运行速度", busDoorDevice.getDeviceSpeed(deviceId)),
                        CommonBean("设置运行速度（1-100,第七字节）", busDoorDevice.setSpeed(deviceId, 50)),
                        CommonBean("查询设备开门时间", busDoorDevice.getDeviceOpenTime(deviceId)),
                        CommonBean("是否保持力", busDoorDevice.getDeviceIsForce(deviceId)),
                        CommonBean("是否中门同步", busDoorDevice.getDeviceIsSyncCenter(deviceId)),
                        CommonBean("是否边门同步", busDoorDevice.getDeviceIsSyncSide(deviceId)),
                        CommonBean("关闭开门换向", busDoorDevice.setDeviceReversal(deviceId, false)),
                        CommonBean("开启开门换向", busDoorDevice.setDeviceReversal(deviceId, true)),
                        CommonBean("设置自动关门", busDoorDevice.setDeviceAutoClose(deviceId, true)),
                        CommonBean("关闭自动关门", busDoorDevice.setDeviceAutoClose(deviceId, false)),
                        CommonBean("取消中门同步", busDoorDevice.setSyncCenter(deviceId, false)),
                        CommonBean("设置中门同步", busDoorDevice.setSyncCenter(deviceId, true)),
                        CommonBean("取消边门同步", busDoorDevice.setSyncSide(deviceId, false)),
                        CommonBean("设置边门同步", busDoorDevice.setSyncSide(deviceId, true)),
                        CommonBean("门全关", busDoorDevice.controlDoor(deviceId, 0x02, 0x02, 0x02, 0x02)),
                        CommonBean("打开中间", busDoorDevice.controlDoor(deviceId, 0x00, 0x01, 0x01, 0x00)),
                        CommonBean("打开两边", busDoorDevice.controlDoor(deviceId, 0x01, 0x00, 0x00, 0x01)),
                        CommonBean("打开13", busDoorDevice.controlDoor(deviceId, 0x01, 0x00, 0x01, 0x00)),
                        CommonBean("打开24", busDoorDevice.controlDoor(deviceId, 0x00, 0x01, 0x00, 0x01)),
                        CommonBean("打开1", busDoorDevice.controlDoor(deviceId, 0x01, 0x00, 0x00, 0x00)),
                        CommonBean("打开2", busDoorDevice.controlDoor(deviceId, 0x00, 0x01, 0x00, 0x00)),
                        CommonBean("打开3", busDoorDevice.controlDoor(deviceId, 0x00, 0x00, 0x01, 0x00)),
                        CommonBean("打开4", busDoorDevice.controlDoor(deviceId, 0x00, 0x00, 0x00, 0x01)),

                    )
                )
            }

            // Lift-and-shift desk branch. None of its builders take the device id, so every entry
            // is the same for any device with this protocol.
            ThirdDevConst.PROTOCOL_JC_TRANSLATION_DESK -> {//升降转换台
                val translationDesk = MGSerialPort.instance.jieCang.translationDesk()
                // Memory positions 1 to 4 each get a set entry and a run entry. runHeight is given
                // 4, 150, 300, 450 and 556, which the labels give as millimetres. The limit
                // entries cover set, delete and query for the upper limit, the lower limit or all
                // limits.
                commonList.addAll(
                    arrayListOf(

                        CommonBean("上升/左移", translationDesk.up()),
                        CommonBean("下降/右移", translationDesk.down()),
                        CommonBean("停止", translationDesk.stop()),
                        CommonBean("设定记忆位置1", translationDesk.setLocalityPosition(1)),
                        CommonBean("设定记忆位置2", translationDesk.setLocalityPosition(2)),
                        CommonBean("设定记忆位置3", translationDesk.setLocalityPosition(3)),
                        CommonBean("设定记忆位置4", translationDesk.setLocalityPosition(4)),
                        CommonBean("运行记忆位置1", translationDesk.runLocalityPosition(1)),
                        CommonBean("运行记忆位置2", translationDesk.runLocalityPosition(2)),
                        CommonBean("运行记忆位置3", translationDesk.runLocalityPosition(3)),
                        CommonBean("运行记忆位置4", translationDesk.runLocalityPosition(4)),
                        CommonBean("行程范围", translationDesk.routeScope()),
                        CommonBean("运行至4mm", translationDesk.runHeight(4)),
                        CommonBean("运行至150mm", translationDesk.runHeight(150)),
                        CommonBean("运行至300mm", translationDesk.runHeight(300)),
                        CommonBean("运行至450mm", translationDesk.runHeight(450)),
                        CommonBean("运行至556mm", translationDesk.runHeight(556)),
                        CommonBean("设置为上限位", translationDesk.setUpLimit()),
                        CommonBean("设置为下限位", translationDesk.setDownLimit()),
                        CommonBean("设置删除所有限位", translationDesk.deleteLimit()),
                        CommonBean("设置删除上限位", translationDesk.deleteUpLimit()),
                        CommonBean("设置删除下限位", translationDesk.deleteDownLimit()),
                        CommonBean("查询限位状态", translationDesk.queryLimitState()),
                        CommonBean("查询上限情况", translationDesk.queryUpLimit()),
                        CommonBean("查询下限情况", translationDesk.queryDownLimit()),
                    )
                )
            }

            // Cabinet lifter branch. Like the desk branch, it never reads the device id.
            ThirdDevConst.PROTOCOL_JC_LIFT_CABINET -> {//橱柜升降器
                val liftCabinet = MGSerialPort.instance.jieCang.liftCabinet()
                // controlDevice takes a single code. By the labels, 0x01 to 0x06 are continuous
                // up, continuous down, jog up, jog down, normal stop and emergency stop, and 0x07
                // to 0x0a run to memory positions 1 to 4. setFunction codes 0x01 to 0x06 set the
                // upper limit, the lower limit and memories 1 to 4. Codes 0x07 to 0x0c cancel them
                // in the same order, and 0x0d cancels all memory positions. runHeight is offered
                // only at 200 and 500.
                commonList.addAll(
                    arrayListOf(
                        CommonBean("查询协议版本", liftCabinet.queryProtocolVersion()),
                        CommonBean("查询软件版本", liftCabinet.querySoftwareVersion()),
                        CommonBean("续动上行", liftCabinet.controlDevice(0x01)),
                        CommonBean("续动下行", liftCabinet.controlDevice(0x02)),
                        CommonBean("点动上行", liftCabinet.controlDevice(0x03)),
                        CommonBean("点动下行", liftCabinet.controlDevice(0x04)),
                        CommonBean("正常停止", liftCabinet.controlDevice(0x05)),
                        CommonBean("急停", liftCabinet.controlDevice(0x06)),
                        CommonBean("运行至记忆位置1", liftCabinet.controlDevice(0x07)),
                        CommonBean("运行至记忆位置2", liftCabinet.controlDevice(0x08)),
                        CommonBean("运行至记忆位置3", liftCabinet.controlDevice(0x09)),
                        CommonBean("运行至记忆位置4", liftCabinet.controlDevice(0x0a)),
                        CommonBean("获取设备当前高度", liftCabinet.queryHeight()),
                        CommonBean("运行到200mm", liftCabinet.runHeight(200)),
                        CommonBean("运行到500mm", liftCabinet.runHeight(500)),
                        CommonBean("设置上限", liftCabinet.setFunction(0x01)),
                        CommonBean("设置下限", liftCabinet.setFunction(0x02)),
                        CommonBean("设置记忆1", liftCabinet.setFunction(0x03)),
                        CommonBean("设置记忆2", liftCabinet.setFunction(0x04)),
                        CommonBean("设置记忆3", liftCabinet.setFunction(0x05)),
                        CommonBean("设置记忆4", liftCabinet.setFunction(0x06)),
                        CommonBean("取消上限", liftCabinet.setFunction(0x07)),
                        CommonBean("取消下限", liftCabinet.setFunction(0x08)),
                        CommonBean("取消记忆1", liftCabinet.setFunction(0x09)),
                        CommonBean("取消记忆2", liftCabinet.setFunction(0x0a)),
                        CommonBean("取消记忆3", liftCabinet.setFunction(0x0b)),
                        CommonBean("取消记忆4", liftCabinet.setFunction(0x0c)),
                        CommonBean("取消所有记忆位置", liftCabinet.setFunction(0x0d)),
                    )
                )
            }
        }
        // Empty when the protocol matched no branch; otherwise it holds exactly the entries of one
        // branch, in their written order.
        return commonList
    }
}
