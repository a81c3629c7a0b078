package com.calbenor.ble.mgsmart.utils.imagepicker

/**
 * The crop ratio that ImagePickerUtils applies to the next picked or taken picture, e.g. 1:1 for
 * a user head, 172:100 for a room photo.
 */
class MyCropOption private constructor() {

    companion object {
        private val instance = MyCropOption()

        fun getInstance(): MyCropOption = instance
    }

    var aspectX = 1f
        private set
    var aspectY = 1f
        private set

    /**
     * Width to height, e.g. (16f, 9f); values that are not positive fall back to 1:1.
     */
    fun setCropRatio(x: Float, y: Float) {
        if (x > 0 && y > 0) {
            aspectX = x
            aspectY = y
        } else {
            aspectX = 1f
            aspectY = 1f
        }
    }
}
