package com.calbenor.ble.mgsmart.entity.app.third;

/**
 * A ready-made command of a third-party device: its button label and the frame bytes it sends.
 */
public class CommonBean {
    private String name;
    private byte[] bytes;

    public CommonBean(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
