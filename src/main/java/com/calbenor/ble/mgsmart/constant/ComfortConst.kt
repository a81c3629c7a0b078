/*
 * Defines the integer codes for comfort-panel kinds, AC modes, fan speeds and relay modes, plus
 * Chinese labels for AC modes and speeds. Four source-retained IntDef annotations tie each
 * parameter to its group of codes. In the two lists, each position equals the code stored there,
 * so a picker index can be passed straight to getACModelText or getSpeedText.
 */
package com.calbenor.ble.mgsmart.constant

import androidx.annotation.IntDef

object ComfortConst {
    /**
     * SOURCE retention means these annotations only guide lint; at run time any Int can still
     * arrive, which is why both text functions end in an else branch.
     */
    @IntDef(
        value = [PANEL_MODE_AC, PANEL_MODE_FH, PANEL_MODE_FA]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
    @MustBeDocumented
    annotation class PanelMode
    @IntDef(
        value = [AC_MODEL_COLD, AC_MODEL_HEAT, AC_MODEL_DAY, AC_MODEL_WIND]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
    @MustBeDocumented
    annotation class ACMode
    @IntDef(
        value = [SPEED_LEVEL_1, SPEED_LEVEL_2, SPEED_LEVEL_3, SPEED_LEVEL_AUTO]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
    @MustBeDocumented
    annotation class Speed
    @IntDef(
        value = [RELAY_MODE_1, RELAY_MODE_2, RELAY_MODE_3, RELAY_MODE_INVALID]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
    @MustBeDocumented
    annotation class RelayMode

    const val AC_MODEL_COLD = 0 //制冷
    const val AC_MODEL_HEAT = 1 //制暖
    const val AC_MODEL_WIND = 3 //送风
    const val AC_MODEL_DAY = 2 //除湿
    const val PANEL_MODE_AC = 1 //空调面板
    const val PANEL_MODE_FH = 2 //地暖
    const val PANEL_MODE_FA = 3 //新风
    const val SPEED_LEVEL_AUTO = 0 //自动
    const val SPEED_LEVEL_1 = 1
    const val SPEED_LEVEL_2 = 2
    const val SPEED_LEVEL_3 = 3
    const val RELAY_MODE_1 = 1
    const val RELAY_MODE_2 = 2
    const val RELAY_MODE_3 = 3
    /**
     * RELAY_MODE_INVALID is 0, so a zero relay value falls into the invalid case rather than a
     * numbered mode.
     */
    const val RELAY_MODE_INVALID = 0
    /**
     * The choices of the mode and speed pickers; a picker position equals the value it picks.
     */
    val listACModel: List<Int> = listOf(AC_MODEL_COLD, AC_MODEL_HEAT, AC_MODEL_DAY, AC_MODEL_WIND)
    val listSpeed: List<Int> = listOf(SPEED_LEVEL_AUTO, SPEED_LEVEL_1, SPEED_LEVEL_2, SPEED_LEVEL_3)
    /**
     * Maps a mode code to its label; for example 2 gives 除湿, and any code outside 0 to 3 gives --.
     */
    fun getACModelText(@ACMode model: Int): String {
        when (model) {
            AC_MODEL_COLD -> {
                return "制冷"
            }
            AC_MODEL_HEAT -> {
                return "制暖"
            }
            AC_MODEL_DAY -> {
                return "除湿"
            }
            AC_MODEL_WIND -> {
                return "送风"
            }
            else -> {
                return "--"
            }
        }
    }

    /**
     * Uses the same scheme for speeds: 0 gives 自动, 3 gives 三挡, and anything else gives --.
     */
    fun getSpeedText(@Speed speed: Int): String{
        when(speed) {
            SPEED_LEVEL_AUTO->{
                return "自动"

            }
            SPEED_LEVEL_1 ->{
                return "一档"
              }
            SPEED_LEVEL_2 ->{
                return "二档"
            }
            SPEED_LEVEL_3 ->{
                return "三挡"
            }
            else ->
                return "--"
        }
    }
    const val VENDOROP_TC = 0x7fb0

}
