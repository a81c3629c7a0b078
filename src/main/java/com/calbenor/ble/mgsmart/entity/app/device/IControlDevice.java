/*
 * An IControl that also exposes its loop index and its VAddr as bytes.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

public interface IControlDevice extends IControl {
    int getLoopIndex();
    byte[] getVAddr();
}
