/*
 * Source-only marker for int parameters that take one of the four send modes below.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface DesignSentMode {

    int SENT_NONE = 0;
    int SENT_SINGLE = 1;
    int SENT_GROUP = 2;
    int SENT_SCENE = 3;

}
