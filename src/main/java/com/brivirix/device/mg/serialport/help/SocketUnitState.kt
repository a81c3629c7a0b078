package com.brivirix.device.mg.serialport.help

@Deprecated("启用,采用Netty框架", ReplaceWith("BootstrapManager"), level = DeprecationLevel.WARNING)
enum class SocketUnitState {
    Disconnect,//链接断开
    ConnectSuccess,//链接正常
    Connecting,//正在链接
    ConnectError,//链接异常
    WriteSuccess,//发送成功
    ReadSuccess,//接收成功
}
