/*
 * Catalogue of third-party products grouped by company: a company id and name, plus the list of
 * products it offers. Each ProductBean describes a device type by its numeric and string type ids,
 * protocol, command signal and identifier settings. A product may carry a SerialParamBean with its
 * serial-line settings. ThirdDeviceBean passes its productId to ProductAttrUtil to obtain one of
 * these ProductBean objects. Each class is Serializable with a fixed UID and exposes plain
 * accessors; the two nested classes add toString for logging.
 */
package com.calbenor.ble.mgsmart.entity.app.third;

import java.io.Serializable;
import java.util.List;

public class ThirdProductBean implements Serializable {
    private static final long serialVersionUID = 9080607415317633906L;
    private long id;
    private String companyName;
    /**
     * Null until setDevices is called, so callers must check before iterating.
     */
    private List<ProductBean> devices;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<ProductBean> getDevices() {
        return devices;
    }

    public void setDevices(List<ProductBean> devices) {
        this.devices = devices;
    }

    /**
     * A static nested class, so a product can exist and be serialized without an enclosing
     * ThirdProductBean instance.
     */
    public static class ProductBean implements Serializable {
        private static final long serialVersionUID = -1105337124787429972L;
        private long id;
        private long companyId;
        /**
         * devType (int) and devTypeId (String) are separate fields with independent setters;
         * setting one never updates the other.
         */
        private int devType;
        private String devTypeId;
        private int devProtocol;
        private String commandSignal;
        private String devName;
        private int needId;
        private String defId;
        /**
         * Null when the product has no serial configuration; toString then prints
         * "serialParam=null".
         */
        private SerialParamBean serialParam;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getCompanyId() {
            return companyId;
        }

        public void setCompanyId(long companyId) {
            this.companyId = companyId;
        }

        public int getDevType() {
            return devType;
        }

        public void setDevTypeId(String devTypeId) {
            this.devTypeId = devTypeId;
        }

        public String getDevTypeId() {
            return devTypeId;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public int getDevProtocol() {
            return devProtocol;
        }

        public void setDevProtocol(int devProtocol) {
            this.devProtocol = devProtocol;
        }

        public String getCommandSignal() {
            return commandSignal;
        }

        public void setCommandSignal(String commandSignal) {
            this.commandSignal = commandSignal;
        }

        public String getDevName() {
            // Maps a null name to "" so callers can display or concatenate it without a null
            // check. toString reads the raw field and therefore prints 'null' in that case.
            return devName == null ? "" : devName;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public int getNeedId() {
            return needId;
        }

        public void setNeedId(int needId) {
            this.needId = needId;
        }

        public String getDefId() {
            return defId;
        }

        public void setDefId(String defId) {
            this.defId = defId;
        }

        public SerialParamBean getSerialParam() {
            return serialParam;
        }

        public void setSerialParam(SerialParamBean serialParam) {
            this.serialParam = serialParam;
        }

        /**
         * Wraps String fields in single quotes and prints numbers bare. serialParam is expanded
         * through its own toString, giving a one-line dump of the whole product for logs.
         */
        @Override
        public String toString() {
            return "ProductBean{" +
                    "id=" + id +
                    ", companyId=" + companyId +
                    ", devType=" + devType +
                    ", devTypeId='" + devTypeId + '\'' +
                    ", devProtocol=" + devProtocol +
                    ", commandSignal='" + commandSignal + '\'' +
                    ", devName='" + devName + '\'' +
                    ", needId=" + needId +
                    ", defId='" + defId + '\'' +
                    ", serialParam=" + serialParam +
                    '}';
        }

        /**
         * Serial-line settings as plain values: baud rate, data bits and stop bits as ints, and
         * parity as a string whose format this class does not check.
         */
        public static class SerialParamBean implements Serializable {
            private static final long serialVersionUID = -4985612023559997793L;
            private long id;
            private int baud;
            private int dataBits;
            private int stopBits;
            private String parityCheck;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public int getBaud() {
                return baud;
            }

            public void setBaud(int baud) {
                this.baud = baud;
            }

            public int getDataBits() {
                return dataBits;
            }

            public void setDataBits(int dataBits) {
                this.dataBits = dataBits;
            }

            public int getStopBits() {
                return stopBits;
            }

            public void setStopBits(int stopBits) {
                this.stopBits = stopBits;
            }

            public String getParityCheck() {
                return parityCheck;
            }

            public void setParityCheck(String parityCheck) {
                this.parityCheck = parityCheck;
            }

            /**
             * Prints parityCheck in quotes and the numeric fields bare, matching the format used
             * by the enclosing ProductBean.toString.
             */
            @Override
            public String toString() {
                return "SerialParamBean{" +
                        "id=" + id +
                        ", baud=" + baud +
                        ", dataBits=" + dataBits +
                        ", stopBits=" + stopBits +
                        ", parityCheck='" + parityCheck + '\'' +
                        '}';
            }
        }
    }
}
