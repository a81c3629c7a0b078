/*
 * Lists four sensitivity levels, each pairing a value from 16000 up to 65535 with a display label.
 */
package com.calbenor.ble.mgsmart.constant

enum class SensitiveLevel(var value: Int, var showName: String) {

    low(16000, "低"),
    middle(33000, "中"),
    hight(49000, "高"),
    veryHight(65535, "极高");

}
