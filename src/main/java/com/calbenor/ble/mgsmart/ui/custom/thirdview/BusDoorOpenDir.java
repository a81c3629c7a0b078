/*
 * Source-only annotation for int parameters, giving bus door open and close commands for door
 * pairs 1,4 and 2,3 as values 0 to 4.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface BusDoorOpenDir {
    /* 开 1,4 */
    int OPEN_14 = 0;
    /* 开 2,3 */
    int OPEN_23 = 1;
    /* 关 1,4 */
    int CLOSE_14 = 2;
    /* 关 2,3 */
    int CLOSE_23 = 3;

    int OPEN_CLOSE_2314 = 4;
}
