/*
 * Lists the two values, hor and ver, for a curtain's opening direction.
 */
package com.calbenor.ble.mgsmart.entity.app.device

enum class CurtainOpenDir{
    hor,ver
}
