package com.calbenor.ble.mghome.entity;

/**
 * 接口返回的外层：code, msg and the data of type T.
 */
public class ResultBean<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }
}
