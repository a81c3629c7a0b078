// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): parameter types used in callbacks.
package com.ralrirex.connectedmesh.lib;

/** Holder of the parameter types that appear in MeshCallback signatures. */
public class MeshFunc {
    public static class ChannelConfigParameter {
    }

    public static class ScheduleParameter {
    }

    /** A motion-sensor activity window kept by a node (sensor MAC in over-the-air order, hex). */
    public static class MotionActiveLimit {
        String sensorMac;
        int startHour;
        int startMinute;
        int endHour;
        int endMinute;
    }
}
