package com.calbenor.ble.mghome.entity;

/**
 * 天气查询的结果：the place and its weather now.
 */
public class MyWeatherBean {
    private LocationBean location;
    private NowBean now;

    public LocationBean getLocation() {
        return location;
    }

    public NowBean getNow() {
        return now;
    }

    public static class LocationBean {
        private String city;
        private String name;

        public String getCity() {
            return city;
        }

        public String getName() {
            return name;
        }
    }

    public static class NowBean {
        private String text;
        private int temp;
        private int rh;

        public String getText() {
            return text;
        }

        public int getTemp() {
            return temp;
        }

        public int getRh() {
            return rh;
        }
    }
}
