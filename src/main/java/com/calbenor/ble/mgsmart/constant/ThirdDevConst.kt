/*
 * Holds the codes for third-party devices: four type codes, protocol codes, and string ids written
 * as two four-digit groups joined by an underscore. The IntDef and StringDef annotations let lint
 * limit parameters to the listed type codes and ids. getTypeName turns a type code into a Chinese
 * label.
 */
package com.calbenor.ble.mgsmart.constant

import androidx.annotation.IntDef
import androidx.annotation.StringDef

object ThirdDevConst {
    /**
     * 第三方设备类型
     */
    @IntDef(
        value = [ThirdDevConst.TYPE_CURTAIN, ThirdDevConst.TYPE_TRANSITION, ThirdDevConst.TYPE_LIFT,
            ThirdDevConst.TYPE_PANEL]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION
    )
    @MustBeDocumented
    annotation class ThirdDevType

    /**
     * 第三方设备id
     */
    @StringDef(
        value = [ThirdDevConst.ID_LML_CURTAIN_VER, ThirdDevConst.ID_LML_CURTAIN_HOR, ThirdDevConst.ID_JC_TRANSLATION_DESK,
            ThirdDevConst.ID_JC_TATAMI_LIFTER, ThirdDevConst.ID_JC_LIFT_CABINET, ThirdDevConst.ID_OPK_BUS_DOOR,
            ThirdDevConst.ID_FLK_PANEL_3IN1
        ]
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION
    )
    @MustBeDocumented
    annotation class ThirdDevTypeId


    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION
    )
    @MustBeDocumented
    annotation class ThirdProtocol

    /**
     * Type codes run from 88001 to 88004, and every protocol code below begins with 88001 followed
     * by three digits.
     */
    const val TYPE_CURTAIN = 88001
    const val TYPE_TRANSITION = 88002
    const val TYPE_LIFT = 88003
    const val TYPE_PANEL = 88004

    //窗帘类型
    const val PROTOCOL_LML_CURTAIN_VER = 88001001
    const val PROTOCOL_LML_CURTAIN_HOR = 88001002

    //平移小五金件类型
    const val PROTOCOL_JC_TRANSLATION_DESK = 88001004

    //升降五金件类型
    const val PROTOCOL_JC_LIFT_CABINET = 88001005

    //窗帘id
    //垂直帘
    const val ID_LML_CURTAIN_VER = "1004_0001"
    //悬浮帘
    const val ID_LML_CURTAIN_HOR = "1004_0002"
    //平移小五金件id
    //平移桌
    const val ID_JC_TRANSLATION_DESK = "1001_0001"
    //榻榻米
    const val ID_JC_TATAMI_LIFTER = "1001_0002"
    //影视仓
    const val ID_JC_LIFT_CABINET = "1001_0003"
    //升降小五金件id
    //公交车门
    const val PROTOCOL_OPK_BUS_DOOR = 88001003
    /**
     * ID_OPK_BUS_DOOR is one of the seven ids that the ThirdDevTypeId StringDef accepts.
     */
    const val ID_OPK_BUS_DOOR = "1002_0001"
    //面板的全局类型
    const val ID_FLK_PANEL_3IN1 = "1003_0001"

    /**
     * Uses a when on the type code: 88003 gives 升降五金件, and any code not among the four gives
     * 第三方设备.
     */
    fun getTypeName(type:Int) = when(type){
        TYPE_CURTAIN -> "窗帘类型"
        TYPE_TRANSITION -> "平移五金件"
        TYPE_LIFT-> "升降五金件"
        TYPE_PANEL-> "面板"
        else -> "第三方设备"
    }

}
