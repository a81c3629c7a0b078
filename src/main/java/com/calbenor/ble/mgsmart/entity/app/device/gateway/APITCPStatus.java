package com.calbenor.ble.mgsmart.entity.app.device.gateway;

import java.util.List;

/**
 * The gateway's answer on its third-party TCP links (:9090/3rd/tcps/getIPName): whether the query
 * succeeded, and per link the device it serves (name = the device id) and whether it is connected.
 */
public class APITCPStatus {
    private boolean success;
    private List<Item> status;

    public boolean isSuccess() {
        return success;
    }

    public List<Item> getStatus() {
        return status;
    }

    public static class Item {
        private String name;
        private boolean con;

        public String getName() {
            return name;
        }

        public boolean isCon() {
            return con;
        }
    }
}
