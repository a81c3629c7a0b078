/*
 * Source-only annotation for int parameters, giving bus door states numbered 0 to 5.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface BusDoorState {
    int INIT = 0;
    int CLOSE = 1;
    /**
     * CLOSE and LOCK both equal 1, so a parameter value of 1 cannot tell them apart.
     */
    int LOCK = 1;
    int OPENING = 2;
    int OPENED = 3;
    int CLOSING = 4;
    int PAUSE = 5;
}
