/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.calbenor.ble.mgsmart.model.network

class ApiException(message:String):RuntimeException(message) {
}
