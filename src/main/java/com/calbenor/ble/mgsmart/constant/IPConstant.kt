/*
 * Builds server URLs from an HTTP scheme, host, project and port kept in SPUtils preferences,
 * falling back to fixed defaults when a key is unset. A single lazily created instance reads the
 * preferences on every call, so a save takes effect on the next path built. getImagePath and
 * getFilePath extend getRequestPath with a query for a named resource.
 */
package com.calbenor.ble.mgsmart.constant

import com.blankj.utilcode.util.SPUtils

class IPConstant private constructor() {

    companion object {
        const val def_http_type = "http"
        const val def_http_ip = "api.example"
        const val def_http_project = "smarthome"
        const val def_http_port = 8080
        const val mqtt_serviceUri= "tcp://api.example:1883"
        const val mqtt_username= "admin"
        val instance: IPConstant
            get() = IPConstantHolder.ipConstant

        /**
         * The instance property's getter already has the JVM name getInstance, so this function
         * takes the JVM name obtainInstance to avoid a clashing signature.
         */
        @JvmName("obtainInstance") fun getInstance() = instance
    }

    private object IPConstantHolder {
        val ipConstant: IPConstant = IPConstant()
    }

    fun getHttpType() :String{
        return SPUtils.getInstance().getString("http_type", def_http_type);
    }
    fun getHttpIp() :String{
        return SPUtils.getInstance().getString("httpIp", def_http_ip);
    }
    fun getHttpProject() :String{
        return SPUtils.getInstance().getString("httpProject", def_http_project);
    }
    fun getHttpPort() :Int{
        return SPUtils.getInstance().getInt("httpPort", def_http_port);
    }
    fun saveHttpType(type: String){
        SPUtils.getInstance().put("http_type",type)
    }
    fun saveHttpIp(ip: String){
        SPUtils.getInstance().put("httpIp",ip)
    }
    fun saveHttpProject(project: String){
        SPUtils.getInstance().put("httpProject",project)
    }
    /**
     * toInt throws NumberFormatException for text that is not a whole number, and then nothing is
     * stored.
     */
    fun saveHttpPort(portStr: String){
        val portInt = portStr.toInt()
        SPUtils.getInstance().put("httpPort",portInt)
    }
    fun getImagePath(name:String):String{
        val imgPath = StringBuffer(getRequestPath()).append("resp/getImg?imgName=").append(name)
        // Strips every double quote from the full URL, including any quote inside name.
        return imgPath.toString().replace("\"", "")
    }
    fun getFilePath(name:String) :String {
        val filePath = StringBuffer(getRequestPath()).append("resp/downloading?fileName=").append(name)
        return filePath.toString().replace("\"", "")
    }
     fun getRequestPath(): String {
        val requestPath = StringBuffer()
        if (getHttpProject().isBlank()) {
            requestPath.append(getHttpType()).append("://").append(getHttpIp()).append(":").append(getHttpPort()).append("/")
        }else{
            requestPath.append(getHttpType()).append("://").append(getHttpIp()).append(":").append(getHttpPort()).append("/").append(getHttpProject()).append("/")
        }
        return requestPath.toString()
    }
    /**
     * Both branches append the same parts, so the result never includes the project segment.
     */
    fun getStaticRequestPath(): String {

        val requestPath = StringBuffer()
        if (getHttpProject().isBlank()) {
            requestPath.append(getHttpType()).append("://").append(getHttpIp()).append(":").append(getHttpPort()).append("/")
        }else{
            requestPath.append(getHttpType()).append("://").append(getHttpIp()).append(":").append(getHttpPort()).append("/")
        }
        return requestPath.toString()
    }
}
