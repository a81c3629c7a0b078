package com.calbenor.ble.mgsmart.entity.app;

/**
 * One entry of the control history: what was done (content) to which kind of target
 * (0 lights, 1 curtains, 2 scenes) by which function, and when the server logged it.
 */
public class HistoryMsgBean {
    private String content;
    private int targetType;
    private int functionType;
    private String createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public String getCreateTime() {
        return createTime;
    }
}
