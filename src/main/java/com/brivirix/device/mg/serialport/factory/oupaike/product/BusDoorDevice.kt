/*
 * Builds byte commands for an electric bus door controller; it only assembles frames and never
 * sends them. Each method takes a blank frame from the base class and writes the device id into
 * byte 2, a command code into byte 3, a length value into byte 5 and any data from byte 6 on. It
 * then passes the frame to checkCommand, which returns a new, longer array with the byte sum
 * appended. Byte 4 is never written and stays zero. Queries put 1 in byte 5, while setters and
 * control commands put 3 there. The bc and cb methods all address device 0.
 */
package com.brivirix.device.mg.serialport.factory.oupaike.product

import com.brivirix.device.mg.serialport.factory.oupaike.BaseOuPaiKeProduct

class BusDoorDevice : BaseOuPaiKeProduct() {

    /**
     * 配置设备
     * 运行控制器与上层应用软件需要指定一个配置命令：25H 为车门结构设置命令。
     * 对于标准车门设备而言，可使用 25H 命令将当前配置单元都指定为门设备。
     */
    fun initDevice(devId:Byte):ByteArray{
        // For devId 2 the frame becomes 5A A5 02 05 00 03 01 00 00 00, followed by the check
        // bytes.
        val command = getEmptyCommand()
        //设备ID
        command[2] = devId
        //命令码，标准配置指令
        command[3] = 0x05
        //有效数据字节数
        command[5] = 0x03
        //25H 车门结构设置命令
        // 1 车前门（驱动轴左倾）
        // 2 车后门（驱动轴右倾）
        // 3 应急门
        // 4 中门（2 门）
        // 5 中门（3 门）
        command[6] = 0x01

        return checkCommand(command)
    }

    /**
     * Same frame as initDevice(0).
     */
    fun bcInitDevice() = initDevice(0)


    /**
     * 查询- 设备地址(40H)
     * 应用软件可以向运动控制器发送一个命令来查询某个配置单元里设备的地址，一般是向 0 号配置单元发送查询命令，以便接收到反馈。
     */
    fun bcAddress():ByteArray{
        // Gives 5A A5 00 01 00 01 00 00 00 00 before the check bytes. setDeviceId uses the same
        // code 0x01 but with length 3 and a data byte, so byte 5 separates the query from the set.
        val command = getEmptyCommand()
        command[2] = 0
        command[3] = 0x01
        command[5] = 0x1
        return checkCommand(command)
    }
    /**
     * 查询- 设备类型(41H)
     * 应用软件可以向运动控制器发送一个命令来查询某个配置单元里设备的类型，一般是向 0 号配置单元发送查询命令，以便接收到反馈。
     */
    fun bcDeviceType() : ByteArray{
        // Produces exactly the same bytes as getDeviceType(0).
        val command = getEmptyCommand()
        command[2] = 0
        command[3] = 0x2
        command[5] = 0x1
        return checkCommand(command)
    }
    /**
     * 设置 - 设备地址
     * 应用软件可以向运动控制器发送一个命令来指定某个配置单元里设备的地址。
     * 设备地址由字符 c 和数字 n 组成。
     * 一般是向 0 号配置单元发送查询或设定命令，以便接收到反馈。
     * 需要注意的是同一个运动控制设备中下辖设备地址不能相同个。
     */
    fun cbSetDeviceId(newId:Byte):ByteArray{
        // Equivalent to setDeviceId(0, newId), with the new address carried in byte 6.
        val command = getEmptyCommand()
        command[2] = 0
        command[3] = 0x1
        command[5] = 0x3
        command[6] = newId
        return checkCommand(command)
    }
    fun setDeviceId(oldId:Byte,newId: Byte):ByteArray{
        val command = getEmptyCommand()
        // The current address goes in byte 2 so that device is targeted, and the replacement
        // travels as data in byte 6.
        command[2] = oldId
        command[3] = 0x1
        command[5] = 0x3
        command[6] = newId
        return checkCommand(command)
    }
    /**
     * 应用软件可以向运动控制器发送一个命令来查询某个总线设备的信息，
     * （包括一般信息设备类型、厂商代码、设备状态、控制板版本四个项目）。
     * 当运动控制器收到此命令时，应向应用软件反馈响应的信息。
     */
    fun getDeviceType(devId:Byte):ByteArray{
        val command = getEmptyCommand()
        // Uses code 0x02, as bcDeviceType does, so only byte 2 differs between them.
        command[2] = devId
        command[3] = 0x2
        command[5] = 0x1
        return checkCommand(command)
    }
    /**
     * 查询- 设备状态（反馈）(43H)
     * 应用软件可以向运动控制器发送一个命令来查询某个总线设备的状态信息，
     * 当运动控制器收到此命令时，应向应用软件反馈响应的信息。
     */
    fun getDeviceState(devId:Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        // This is a code 0x03 query, and as in the other queries only bytes 2, 3 and 5 are set.
        command[3] = 0x3
        command[5] = 0x1
        return checkCommand(command)
    }
    /**
     * 总线控制 - 控制门(44H)
     * 最多可以有 4 套电机，例如双驱四对开门外加一对应急门;
     * 或者采用前门三折，加后门外加两对开门,每套电机有开门和关门两个方向，
     * 用程序员容易理解的方式表述就可能有 8 个运行方向的选择了。
     *  控制策略应满足要求:
     *          当工作在中间方向值时，不会出现夹人事故;
     *          关门方向应考虑到到尽头值条件，到尽头值时自动减速;
     *
     *  如果使用者下达继续开门或己经到位就不能再往开方向进行控制。
     *  如果使用者下达继续关门或己经关到位就不能再往关方向进行控制。反转
     *  拨杆未转换到位则不得动作。本机操作优先，线控无效。
     *  上层发停止命令则不执行指令。
     *  上层发转向里命令时，若拨杆不在转向里，则不执行命令。反之，
     *  上层发转向外命令时，若拨杆不在转向外，则不执行命令。
     *
     *  注意：
     *  第 1 字段：运行方向，（车门 1 该字段为 1、2；车门 2 该字段为 3、4；应急门该字段为 5、6；中门该字段为 7、8） 开门/关门/反转拨杆向左边/反转拨杆位右边。
     *  第2字段：运行速度，测试时建议0X50（开门），建议0x64 (关门) 或 都0x50
     *  第3字段：运行模式
     *  第4字段：延时时间
     *  0H 已经到位，常闭点输入接收 ON 后返回的命令，表示已经到达位置
     *  FFH：拨杆已经到位，常开点输入接收 ON 后返回的命令，表示拨杆已经到位
     *
     *  在微动开关及时传输SI信号OI信号时有效
     */
    fun controlDoor(devId: Byte, d1: Byte, d2: Byte, d3: Byte, d4: Byte):ByteArray{
        // All four data slots are filled in order, so fields 1 to 4 land in bytes 6 to 9. For
        // example, devId 1, d1 1 and d2 0x50 give 5A A5 01 04 00 03 01 50, then d3, d4 and the
        // check bytes. Nothing here blocks repeated or redundant commands, so the caller has to
        // filter them.
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x4
        command[5] = 0x3
        command[6] = d1
        command[7] = d2
        command[8] = d3
        command[9] = d4
        /**
         * ###车辆控制器需要对不在当前状态的指令做出屏蔽，
         * 比如开门时，已经是开门状态，则对开门指令要屏蔽，
         * 同时运行控制器请不要每隔一会儿就自动发指令，这样容易烧毁大灯二合一板。
         */
        return checkCommand(command)
    }

    /**
     * 运转控制器支持直接透传的参数控制，各门电机所对应的参数含义如下表：
     *  23H
     *  车门位结构配置开关门电机速度
     */
    fun getDeviceSpeed(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        // Code 0x10 with length 1 reads the speed, and setSpeed reuses code 0x10 with length 3.
        command[3] = 0x10
        command[5] = 0x1
        return checkCommand(command)
    }
    fun setSpeed(devId: Byte,speed:Int):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x10
        command[5] = 0x3
        // toByte keeps only the low eight bits: 80 becomes 0x50, 300 becomes 0x2C, and 255 becomes
        // byte -1, sent as 0xFF.
        command[6] = speed.toByte()
        return checkCommand(command)
    }
    /**
     * 24H
     * 车门位结构配置开门超时时间
     * Byte6:00H 超时不开关门,出现异常
     * 00H(设置为不限开门时间)
     * 30H(设置为最多保持开门 3s 待机),
     * 60H(设置为最多保持开门 6s 待机),
     * 90H(设置为最多保持开门 9s 待机)
     * 0FH(设置为最多保持开门 15s 待机)
     */
    fun getDeviceOpenTime(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        // This is a code 0x11 query, and no data byte is sent.
        command[3] = 0x11
        command[5] = 0x1
        return checkCommand(command)
    }

    /**
     * 26H
     * 车门位结构配置到站是否自动关门
     * Byte6:00H 不需要自动关门配置
     * 01H 需要自动关门配置
     */
    fun getDeviceIsAutoClose(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x12
        command[5] = 0x1
        return checkCommand(command)
    }

    fun setDeviceAutoClose(devId: Byte,auto:Boolean):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x12
        command[5] = 0x3
        // Maps true to 01 and false to 00 in byte 6, matching the values listed for the read side.
        if (auto){
            command[6] = 0x1
        }else{
            command[6] = 0x0
        }
        return checkCommand(command)
    }

    /**
     * 27H
     * 车门位结构配置车门方向
     * Byte6:00H 保持原有方向
     * 01H 反向
     */
    fun getDeviceIsReversal(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x13
        command[5] = 0x1
        return checkCommand(command)
    }
    fun setDeviceReversal(devId: Byte,isReversal:Boolean):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x13
        command[5] = 0x3
        // Uses the same 01/00 encoding as setDeviceAutoClose, here under code 0x13.
        command[6] = if(isReversal){
            0x1
        }else{
            0x0
        }
        return checkCommand(command)
    }

    /**
     * 28H
     * 车门位结构配置门防自动打开(锁车功能)(只适用于中间门)
     * Byte6:00H 不需要
     * 01H 需要锁车
     */
    fun getDeviceIsAutoLock(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        // The limit to middle doors is not checked here, so any devId is accepted.
        command[3] = 0x14
        command[5] = 0x1
        return checkCommand(command)
    }

    /**
     * 29H
     * 车门位结构配置开关门灵敏度
     * Byte6:00H-0FH
     * DAC(AD5292)
     */
    fun getDeviceIsSense(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x15
        command[5] = 0x1
        return checkCommand(command)
    }

    /**
     * 2AH
     * 车门位结构配置中间门是否强制
     * Byte6:00H 不需要
     * 01H 需要强制开关
     */
    fun getDeviceIsForce(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x16
        command[5] = 0x1
        return checkCommand(command)
    }

    /**
     * 2BH
     * 车门位结构配置中间门是否同步
     * Byte6:00H 不同步
     * 01H 同步
     */
    fun getDeviceIsSyncCenter(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x17
        command[5] = 0x1
        return checkCommand(command)
    }
    fun setSyncCenter(devId: Byte,sync:Boolean):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x17
        command[5] = 0x3
        // Under code 0x17, true gives data byte 01 and false gives 00.
        command[6] = if(sync){
            0x1
        }else{
            0x0
        }
        return checkCommand(command)
    }

    /**
     * 2CH
     * 车门位结构配置是否另外一侧同步开关门
     * Byte6:00H 不同步
     * 01H 同步
     */
    fun getDeviceIsSyncSide(devId: Byte):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        command[3] = 0x18
        command[5] = 0x1
        return checkCommand(command)
    }
    fun setSyncSide(devId: Byte,sync:Boolean):ByteArray{
        val command = getEmptyCommand()
        command[2] = devId
        // Differs from setSyncCenter only in the command byte 0x18, and the data encoding is the
        // same.
        command[3] = 0x18
        command[5] = 0x3
        command[6] = if(sync){
            0x1
        }else{
            0x0
        }
        return checkCommand(command)
    }




    override fun productDescribe(): String {
        // A fixed text label that has no effect on the frames built above.
        return "欧派克智能产品--电动巴士门"
    }
}
