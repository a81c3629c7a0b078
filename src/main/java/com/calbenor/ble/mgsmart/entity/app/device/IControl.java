/*
 * Contract of a controllable item: its device type, key, shown name, checked state and which
 * function ids it supports; every implementation is Serializable.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import java.io.Serializable;

public interface IControl extends Serializable {
    DeviceType getDeviceType();
    String getKey();
    String showName();
    boolean getCheck();
    boolean hasFunction(int functionId);
}
