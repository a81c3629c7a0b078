package com.calbenor.ble.mghome.utils;

/**
 * 数值处理工具
 */
public class NumUtils {

    private NumUtils() {
    }

    /**
     * 色温取整：rounds a colour temperature in Kelvin to the nearest 100 K, e.g. 4536 gives 4500
     * and 4550 gives 4600.
     */
    public static int tempToInteger(int temperature) {
        return Math.round(temperature / 100f) * 100;
    }
}
