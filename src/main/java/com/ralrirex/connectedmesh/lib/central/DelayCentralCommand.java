/*
 * Runs as a queued Bluetooth command that, given a GATT connection, waits for an optional delay
 * and then writes a byte payload to one characteristic of one service. When the connection,
 * service or characteristic is missing, or the write does not start, it asks the shared BLE
 * service to dequeue the command so the queue can move on. When the write does start, it returns
 * without dequeueing.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.UUID;

class DelayCentralCommand extends BluetoothCommand {


    private static final String TAG = DelayCentralCommand.class.getSimpleName();

    /**
     * Must hold at least one byte, because executeCommand reads its first byte before anything
     * else.
     */
    public byte[] data;
    BluetoothDevice remoteDevice;
    UUID service;
    UUID characteristic;

    /**
     * True selects a write without response; false selects the default acknowledged write.
     */
    boolean no_resp;
    /**
     * Passed to Util.sleep only when greater than zero, so zero or a negative value skips the
     * wait.
     */
    int delay = 0;

    @Override
    public byte[] getdata() {
        return this.data;
    }

    public DelayCentralCommand(byte[] data, BluetoothDevice remoteDevice,int delay, boolean no_resp, UUID service, UUID characteristic){

        this.data = data;
        this.remoteDevice = remoteDevice;
        this.characteristic = characteristic;
        this.service = service;
        this.no_resp = no_resp;
        this.delay = delay;
    }

    @Override
    public void executeCommand(BluetoothGatt btGatt){

        // The wait happens on the calling thread, before the connection is checked.
        if(delay > 0){
            Util.sleep(delay);
        }

        PlLog.d(TAG, "send " +  data.length + ", " + Util.byte2HexStr_haspace(data));

        // Payloads whose first byte is 6 are also copied to the test log.
        if(6 == data[0]){
            TestLog.writeData(MeshService.getInstance().test_func, "#  #   send " + Util.byte2HexStr_haspace(data));
        }

        // Each failure path dequeues before returning, so one failed command does not block the
        // ones queued after it.
        if(btGatt == null){
            PlLog.e(TAG, "lost connection");
            if (PlMeshCentral.getInstance().mPlBleService != null) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
            return;

        }
        BluetoothGattService gattService = btGatt.getService(this.service);
        if(gattService == null){
            PlLog.e(TAG, "service not found!");
            if (PlMeshCentral.getInstance().mPlBleService != null) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
            return;

        }

        BluetoothGattCharacteristic charac = gattService.getCharacteristic(this.characteristic);
        if(charac == null){
            PlLog.e(TAG, "char not found!");
            if (PlMeshCentral.getInstance().mPlBleService != null) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
            return;

        }


        charac.setValue(this.data);


        if(this.no_resp == true)
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        else
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // A false result means the write never started, so dequeue here.
        if(!btGatt.writeCharacteristic(charac)){
            PlLog.e(TAG, "write not started!");
            if (PlMeshCentral.getInstance().mPlBleService != null) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
        }
    }

}
