package com.calbenor.ble.mgsmart.entity;

/**
 * The envelope of every server answer: code 200 means success, msg carries the server's message
 * and data the payload; a paged list also gives its total and current page. Models also build one
 * by hand for local or gateway answers.
 */
public class ResultBean<T> {
    private int code;
    private String msg;
    private T data;
    private int total;
    private int current;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public int getCurrent() {
        return current;
    }
}
