/*
 * Names three connection modes: None, BleMesh and NetWord.
 */
package com.calbenor.ble.mgsmart.constant

enum class ConnectMode {
    None, BleMesh, NetWord
}
