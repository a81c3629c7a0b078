/*
 * Converts a level measured against 65535 into percentages, a 0 to 38 slider progress and a Kelvin
 * value, and back. It also formats transition times for display. cctProgress2CCK chains progress
 * to level to percent to Kelvin.
 */
package com.calbenor.ble.mgsmart.constant.expand

import com.blankj.utilcode.util.NumberUtils
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.ralrirex.connectedmesh.lib.util.Util
import kotlin.math.roundToInt

fun Int.level2Percent(): Int {
    return Util.plLevel2Percent(this)
}

fun Int.level2PercentCurtain(): Int {
    // Inverts the percent, so 30 becomes 70.
    return 100 - Util.plLevel2Percent(this)
}

fun Int.level2CCTProgress(): Int {
    // Rounds to the nearest step, so 32768 gives 19.
    return (this * 38 / 65535.0).roundToInt()
}

fun Int.cctProgress2CCK(): Int {
    return cctProgress2Level().level2CCTK()
}

fun Int.level2CCTK(): Int {
    // A percent of 50 becomes 50*38+2700 = 4600 before NumUtils.ctlToInteger.
    return NumUtils.ctlToInteger(level2Percent() * 38 + 2700)
}

fun Int.showTransitionTimer(): String {
    return when {
        this == 0 -> {
            "默认"
        }
        this < 1000 -> {
            "${this}ms"
        }
        // Whole seconds print without decimals, so 2000 gives 2s; other values get one decimal, so
        // 1500 gives 1.5s.
        this % 1000 == 0 -> {
            "${this/1000}s"
        }
        else -> {
            "${NumberUtils.format(this/1000f, 1)}s"
        }
    }
}
fun Int.cctProgress2Level(): Int {
    // The factor equals 65535/38, the inverse of level2CCTProgress, and truncation makes 19 give
    // 32767.
    return (this * 1724.6052631578948).toInt()
}

/*
 * Function forms of the conversions above, for callers that pass the value as an argument.
 */
@JvmName("level2PercentOf")
fun level2Percent(level: Int): Int = level.level2Percent()

@JvmName("level2CCTProgressOf")
fun level2CCTProgress(level: Int): Int = level.level2CCTProgress()

@JvmName("cctProgress2CCKOf")
fun cctProgress2CCK(progress: Int): Int = progress.cctProgress2CCK()

@JvmName("cctProgress2LevelOf")
fun cctProgress2Level(progress: Int): Int = progress.cctProgress2Level()
