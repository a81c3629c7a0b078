/*
 * Action variant that adds raw integer parameters, a target group or device, and a unit index to
 * the base action's type, timing and state fields.
 */
package com.calbenor.ble.mgsmart.entity.app.automatic;

import com.google.gson.annotations.JsonAdapter;
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;
import com.calbenor.ble.mgsmart.entity.converter.IntArrayConverter;

import java.util.List;

public class APIActionBean extends AdvanceActionBean {





    /**
     * Read and written through IntArrayConverter rather than through Gson's default list handling.
     */
    @JsonAdapter(IntArrayConverter.class)
    private List<Integer> parameters;

    private GroupBean group;
    private MGDeviceBean device;


    /**
     * Stays 0 when not supplied.
     */
    private int unitIndex;

    public List<Integer> getParameters() {
        return parameters;
    }

    public GroupBean getGroup() {
        return group;
    }

    public MGDeviceBean getDevice() {
        return device;
    }

    public int getUnitIndex() {
        return unitIndex;
    }
}
