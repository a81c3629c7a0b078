/*
 * A requested value paired with a mode, which defaults to "setup" when none is supplied.
 */
package com.calbenor.ble.mgsmart.entity.app.aiui;

public class AIParams {

    private String mode = "setup";
    private String value;

    public String getMode() {
        return mode;
    }

    public String getValue() {
        return value;
    }
}
