/*
 * Keeps at most one SocketUnit per key that SocketUnit.createKey builds from ip and port, in a map
 * created on first use. createSocket either reuses a stored unit, reconnecting it when its
 * refreshed state is not ConnectSuccess, or stores a new one. write and destroySocket then find
 * units by the same key. A single listener is attached to units as they are returned, and it also
 * receives write errors.
 */
package com.brivirix.device.mg.serialport.help

import com.brivirix.device.mg.serialport.listener.ConnectListener
import java.io.IOException
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 * Socket管理类
 */
@Deprecated("启用,采用Netty框架", replaceWith = ReplaceWith("BootstrapManager"), level = DeprecationLevel.WARNING)
class SocketManagers {

    private val unitMap : HashMap<String,SocketUnit> by lazy { HashMap() }

    fun getUnitKey(ip:String,port: Int):String{
        return SocketUnit.createKey(ip, port)
    }


    private var connectListener: ConnectListener? = null
    fun createSocket(ip:String,port: Int):SocketUnit{
        val key = getUnitKey(ip, port)
        val unit = unitMap[key]
        if (unit != null){
            if (unit.refreshSocketState() != SocketUnitState.ConnectSuccess){
                unit.connectSocket()
            }
            connectListener?.let {
                unit.addConnectListener(it)
            }
            return unit
        }else{
            val newUnit = SocketUnit(ip,port)
            connectListener?.let {
                newUnit.addConnectListener(it)
            }
            // Storing the unit before returning it lets later write and destroySocket calls find
            // it.
            unitMap[key] = newUnit
            return newUnit
        }
    }

    @Throws(IOException::class)
    fun destroySocket(ip: String,port: Int){
        val key = getUnitKey(ip, port)
        // Removal happens first, so the unit leaves the map even if onDestroy throws, and an
        // unknown address does nothing.
        val unit = unitMap.remove(key)
        unit?.onDestroy()
    }

    /**
     * Only stores the listener for later createSocket calls and write errors, and units already in
     * the map do not get it, unlike with addConnectListener.
     */
    fun setConnectListener(listener:ConnectListener){
        this.connectListener = listener
    }

    fun addConnectListener(listener: ConnectListener){
        this.connectListener = listener
        unitMap.entries.forEach {
            it.value.addConnectListener(listener)
        }
    }

    fun write(ip: String,port: Int,content:ByteArray){
        // The empty check runs before the lookup, so empty content reports ContentNull even for an
        // unknown address. With no listener set, neither failure is reported.
        if (content.isEmpty()){
            connectListener?.writeErrorListener(ip, port, "内容空", SocketErrorState.ContentNull)
        }else{
            val key = getUnitKey(ip, port)
            val unit = unitMap[key]
            if (unit!= null){
                unit.write(content)
            }else{
                connectListener?.writeErrorListener(ip, port, "无当前地址的Socket", SocketErrorState.SocketNull)
            }
        }
    }

    @Throws(IOException::class)
    fun onDestroy(){
        closeAll()
    }

    @Throws(IOException::class)
    private fun closeAll(){
        // Every stored unit is destroyed in turn, and an IOException from one stops the loop for
        // the rest.
        unitMap.entries.forEach {
            it.value.onDestroy()
        }
    }

}
