/*
 * Abstract per-device state for a third-party device identified by a long id: the last frame sent,
 * the last frame received and a connection flag. getStatusCommons turns this state into a list of
 * frames and can be overridden, since it is not final.
 */
package com.calbenor.ble.mgsmart.entity.app.third;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseThirdDevStatus implements Serializable {
    private static final long serialVersionUID = -4297365170524086516L;
    protected long id = 0;
    /**
     * Null until setLastSendData is called.
     */
    protected Byte[] lastSendData = null;
    protected Byte[] lastReceiveData = null;
    protected boolean connectStatus = false;

    public BaseThirdDevStatus(long id) {
        this.id = id;
    }


    public Byte[] getLastSendData() {
        return lastSendData;
    }

    public void setLastSendData(Byte[] lastSendData) {
        this.lastSendData = lastSendData;
    }

    public Byte[] getLastReceiveData() {
        return lastReceiveData;
    }

    public void setLastReceiveData(Byte[] lastReceiveData) {
        this.lastReceiveData = lastReceiveData;
    }

    public boolean isConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(boolean connectStatus) {
        this.connectStatus = connectStatus;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Builds a fresh list on each call. It holds the last sent frame if there is one, and is empty
     * otherwise.
     */
    public List<Byte[]> getStatusCommons() {
        List<Byte[]> bytesList = new ArrayList<>();
        if (lastSendData != null) {
            bytesList.add(lastSendData);
        }
        return bytesList;
    }
}
