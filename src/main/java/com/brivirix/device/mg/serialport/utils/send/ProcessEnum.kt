/*
 * Lists the stages of the send flow that MGSendUtils pushes through its subject. Each stage
 * carries a number.
 */
package com.brivirix.device.mg.serialport.utils.send

/**
 * 流程处理的枚举类
 */
enum class ProcessEnum(val num : Int){
    UnConnectService(0),                            // 服务未连接
    ConnectService(1),                              // 服务已连接
    UnConnectNetty(2),                              // 设备未连接
    ConnectNetty(3),                                // 设备已连接
    SentOver(4),                                    // 发送完毕
    /**
     * The MGSendUtils subscriber has no branch for this stage, so it falls to the empty else
     * branch.
     */
    ProcessOver(5),                                 // 流程完毕
    SentError(404)                                  // 发送失败
}
