package com.calbenor.ble.mghome.entity;

/**
 * 天气查询的结果：the place and its weather now (read by Gson; nothing shows it yet).
 */
public class MyWeatherBean {
    private LocationBean location;
    private NowBean now;

    public static class LocationBean {
        private String city;
        private String name;
    }

    public static class NowBean {
        private String text;
        private int temp;
        private int rh;
    }
}
