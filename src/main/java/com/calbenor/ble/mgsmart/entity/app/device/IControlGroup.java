/*
 * An IControl that stands for a group and carries an integer group id.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

public interface IControlGroup extends IControl {
    int getGroupId();
}
