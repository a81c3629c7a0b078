/*
 * Runs this device's side of a mesh link as a BLE GATT server: one primary service with a
 * read/write characteristic that peers write mesh data into, and a notify characteristic used to
 * push data back. Connection callbacks hold connecting peers in a backup list until handleWelcome
 * promotes one to the single mesh link (remote_device and meshDevAddrStr). A disconnect or
 * Bluetooth-off tears that state down and informs MeshCommon, MeshService, MeshJoinMethod and the
 * status callback. Outgoing packets pass through sendPacket into a FIFO command queue run on a
 * single-thread executor, gated by a one-permit semaphore that onNotificationSent releases.
 * setupServices must run before any send, and most callbacks act only while MeshService.join_mode
 * is 1.
 */
package com.ralrirex.connectedmesh.lib.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshJoinMethod;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class PlMeshPeripheral extends BluetoothGattServerCallback {

    private static final String TAG = PlMeshPeripheral.class.getSimpleName();
    private static final String MESH_SERVICE = "0000ffd0-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_READ_CHAR = "0000ffd1-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_CHAR = "0000ffd2-0000-1000-8000-00805f9b34fb";
    /**
     * Full local flow-control credit; local_buffer_size is reset to this value after each credit
     * grant and on disconnect.
     */
    private static int local_size = 100;
    /**
     * Credits granted by the mesh peer, summed in handleFlowControlPacket and zeroed on
     * disconnect.
     */
    public static int remote_buffer_size = 0;
    public static int local_buffer_size = 100;
    /**
     * Peers connected to the server that are not the mesh link, matched everywhere by their MAC
     * address string.
     */
    public static List<MeshCommon.MeshDevice> MeshBackupDevList = new ArrayList<MeshCommon.MeshDevice>();
    /**
     * Four-byte virtual address of the mesh peer, learned in handlePingResponse and copied back
     * from initalRemoteVaddr on disconnect.
     */
    static byte[] remote_vaddr = {0x00, 0x00, 0x00, 0x00};
    private static BluetoothGattServer mGattServer;
    private static BluetoothGattCharacteristic mesh_char_write_read;
    public static BluetoothGattCharacteristic mesh_char_notify;
    private static BluetoothGattDescriptor mesh_descriptor;
    private static BluetoothGattService mesh_service;
    public static MeshCommon.MeshDevice remote_device;
    /**
     * Built on the thread that loads this class and bound to that thread's looper; the periodic
     * runnables below are posted here.
     */
    private static Handler mHandler = new Handler();
    private static PlMeshPeripheral ourInstance = new PlMeshPeripheral();

    /**
     * While set, the next handlePingResponse whose vaddr equals remote_vaddr only clears this flag
     * and returns.
     */
    static boolean ping_recv_flag = false;
    static Runnable ping_check = new Runnable() {
        @Override
        public void run() {

        }
    };

    public static PlMeshPeripheral getInstance() {
        return ourInstance;
    }

    /**
     * True when the device's address matches the mesh link or any backup entry; it reads the same
     * address strings as isInBackupDevList.
     */
    public boolean isDeviceAlive (BluetoothDevice device){
        if(remote_device != null){
            if(remote_device.device.getAddress().equals(device.getAddress())){
                return true;
            }
        }
        for(int i=0;i< MeshBackupDevList.size();i++){
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInBackupDevList (BluetoothDevice device){
        for(int i=0;i< MeshBackupDevList.size();i++){
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with a matching address and returns at once, so the index shift
     * caused by remove never skips an element.
     */
    public void removeBackupDev (BluetoothDevice device){
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress())) {
                MeshBackupDevList.remove(i);
                return ;
            }
        }
    }

    /**
     * Returns the stored entry itself, so callers such as handleWelcome can read its device_type;
     * null when the address is not listed.
     */
    public  MeshCommon.MeshDevice  getBackupDev (BluetoothDevice device){
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress())) {
                return MeshBackupDevList.get(i);
            }
        }
        return null;
    }

    /**
     * Pushes the exit command as a notification to every GATT-server peer whose address starts
     * with either prefix. It calls the server directly, not through the command queue, so it is
     * not ordered with queued packets. The connected list is fetched again for each index.
     */
    public void clear(BluetoothManager bt_manager) {
        if (bt_manager == null) {
            return ;
        }

        for (int i = 0; i < bt_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER).size(); i++) {
            if ((bt_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER).get(i).getAddress().startsWith("F0:AC:D7")) ||
                    (bt_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER).get(i).getAddress().startsWith("EC:C5:7F"))) {
                // The shared notify characteristic carries the value being sent, so its value is
                // overwritten before each notification; confirm=false makes it a notification
                // rather than an indication.
                mesh_char_notify.setValue(MeshService.exit_cmd);
                try {
                    mGattServer.notifyCharacteristicChanged(bt_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER).get(i), mesh_char_notify, false);
                }
                catch (Exception ex) {
                    Log.e(TAG, "notify exception", ex);
                }
                PlLog.w(TAG, " TRY disconnect: " + bt_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER).get(i).getAddress());
            }
        }
    }

    public void printConnected(BluetoothManager bt_manager) {
        if (bt_manager == null) {
            return ;
        }
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        // Copies the connected list once so the loop reads a stable snapshot.
        devices.addAll(bt_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
        for(int i=0;i<devices.size();i++){
            PlLog.w(TAG , " found connected: " + devices.get(i).getAddress());
        }
    }

    /**
     * Drops every pending command. If one is in flight, its permit is released here, because its
     * completion would no longer find it at the head. Runnables already submitted for dropped
     * commands acquire the permit, see their command missing, and hand it back.
     */
    public void clearQueue() {
        synchronized (mCommandQueue) {
            mCommandQueue.clear();
            if (mCommandInFlight) {
                mCommandInFlight = false;
                mCommandLock.release();
            }
        }
    }

    /**
     * Resets link and queue state. drainPermits followed by release leaves the semaphore at
     * exactly one permit, whatever the earlier count was (0 with a command stuck in flight, or 2
     * after an extra release).
     */
    public void init () {
        MeshBackupDevList.clear();
        remote_device = null;
        meshDevAddrStr = "";
        mCommandQueue.clear();
        mCommandInFlight = false;
        mCommandLock.drainPermits();
        mCommandLock.release();
    }

    /**
     * Creates the service and both characteristics and registers them; a null server throws
     * IllegalArgumentException. Later sends capture mGattServer and mesh_char_notify when they are
     * queued, so this must come first.
     */
    public void setupServices(BluetoothGattServer gattServer) {
        if (gattServer == null) {
            PlLog.e(TAG, "gattServer is null");
            throw new IllegalArgumentException("gattServer is null");
        }
        mGattServer = gattServer;

        mesh_service = new BluetoothGattService(UUID.fromString(MESH_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mesh_char_write_read = new BluetoothGattCharacteristic(UUID.fromString(WRITE_READ_CHAR), BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Read requests on this characteristic are answered with char_write_read_default_value,
        // not with whatever this stored value becomes.
        mesh_char_write_read.setValue(char_write_read_default_value);
        mesh_service.addCharacteristic(mesh_char_write_read);

        mesh_char_notify = new BluetoothGattCharacteristic(UUID.fromString(NOTIFY_CHAR), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Adds the client characteristic configuration descriptor to the characteristic:
        mesh_descriptor = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        mesh_char_notify.addDescriptor(mesh_descriptor);
        mesh_char_notify.setValue(char_notify_default_value);
        mesh_service.addCharacteristic(mesh_char_notify);
        // Registration is asynchronous; its result arrives in onServiceAdded.
        mGattServer.addService(mesh_service);
    }

    /**
     * Bluetooth-off teardown. Each backup is reported to MeshCommon as disconnected and the list
     * is emptied. If a mesh link exists, the same reset as a mesh-link disconnect in
     * onConnectionStateChange follows; no exit commands go to backups because the list is already
     * empty.
     */
    public void btOffDisconnectedAll () {

        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            byte[] byte_dev_addr = Util.hexStringToBytes(MeshBackupDevList.get(i).device.getAddress());
            MeshCommon.getInstance().deviceDisconnected(byte_dev_addr);
        }
        MeshBackupDevList.clear();

        if (meshDevAddrStr.length() > 0) {
            byte[] byte_dev_addr = Util.hexStringToBytes(meshDevAddrStr);
            MeshCommon.getInstance().deviceDisconnected(byte_dev_addr);

            meshDevAddrStr = "";
            MeshService.connection_st = false;
            remote_device = null;

            FingerPrint.getInstance().saveStatus();
            if (MeshService.libClearList) {
                MeshService.getInstance().API_get_list().clear();
            }
            // Puts remote_vaddr back to its unset value so handlePingResponse can adopt a new
            // address on the next link.
            System.arraycopy(initalRemoteVaddr, 0, remote_vaddr, 0, 4);
            PlLog.w(TAG, "btOff: "+ meshDevAddrStr);
            MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED", "");
            MeshCommon.getInstance().meshExited();
            local_buffer_size = local_size;
            remote_buffer_size = 0;
            clearQueue();
            mHandler.removeCallbacks(periodPing);
            mHandler.removeCallbacks(ping_check);
            // 20 is the default ATT payload: the 23-byte default MTU minus the 3-byte header,
            // matching onMtuChanged's mtu - 3.
            MeshCommon.getInstance().real_mtu = 20;
            mHandler.removeCallbacks(checkBackup);
            MeshJoinMethod.getInstance().connectionChange(false);
            StoragePingCheck.getInstance().stop();
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onMeshStatusChanged(5, "");
            }
        }
    }
    /**
     * Only logs the result; nothing is retried on failure.
     */
    @Override
    public void onServiceAdded(int status, BluetoothGattService addedService) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            PlLog.d(TAG, "onServiceAdded status=GATT_SUCCESS service=" + addedService.getUuid().toString());
        } else {
            PlLog.e(TAG, "onServiceAdded status fail");
        }
    }

    /**
     * While this holds 1, its initial value, connect events are ignored and writes are not
     * processed, though writes are still answered.
     */
    public int peripheralAppConnectionStatus = 1;
    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        PlLog.d(TAG, "onConnectionStateChange status=" + status + "->" + newState+" address: "+device.getAddress());
        boolean skip = false;
        // With MAC checking on, any address outside the two prefixes is skipped; it is upper-cased
        // first, so lower-case addresses still match.
        if (MeshService.scan_mac_check) {
            if (!((device.getAddress().toUpperCase().startsWith("F0:AC:D7")) || (device.getAddress().toUpperCase().startsWith("EC:C5:7F")))) {
                skip = true;
            }
        }

        if(MeshService.join_mode != 1 || skip){
            return;
        }

        // A new connection becomes a backup with device_type 0; a connect from a device already
        // listed reports status 3 to the callback instead.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if(peripheralAppConnectionStatus == 1){
                return;
            }
            if(!isInBackupDevList(device)){
                MeshCommon.MeshDevice backup_dev = new MeshCommon.MeshDevice();
                backup_dev.device = device;
                backup_dev.device_type = 0;
                MeshBackupDevList.add(backup_dev);
                PlLog.d(TAG, "@@backup dev connected: " + device.getAddress() + ", size:"+MeshBackupDevList.size());
            } else {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(3, "");
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            byte[] byte_dev_addr = Util.hexStringToBytes(device.getAddress());
            MeshCommon.getInstance().deviceDisconnected(byte_dev_addr);

            if(isInBackupDevList(device)){
                removeBackupDev(device);
                PlLog.d(TAG, "@@backup dev disconnect: " + device.getAddress() + ", size:"+MeshBackupDevList.size());
            } else if (meshDevAddrStr.equals(device.getAddress())){
                meshDevAddrStr = "";
                MeshService.connection_st = false;
                remote_device = null;

                FingerPrint.getInstance().saveStatus();
                if (MeshService.libClearList) {
                    MeshService.getInstance().API_get_list().clear();
                }

                PlLog.w(TAG, "@@mesh dev disconnected: " + device.getAddress());
                UtilLog.writeData(UtilLog.refFormatNowDate() + "#Peripheral Exited");
                System.arraycopy(initalRemoteVaddr, 0, remote_vaddr, 0, 4);
                PlLog.w(TAG, "Disconnected from local GATT server. remote addr: " + device.getAddress());

                MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED", "");
                MeshCommon.getInstance().meshExited();
                local_buffer_size = local_size;
                remote_buffer_size = 0;
                clearQueue();
                mHandler.removeCallbacks(periodPing);
                mHandler.removeCallbacks(ping_check);
                MeshCommon.getInstance().real_mtu = 20;

                // These exit commands are queued after clearQueue above, so the clear does not
                // discard them.
                for (int i = 0; i < MeshBackupDevList.size(); i++) {
                    getInstance().sendBtData(MeshService.exit_cmd, MeshBackupDevList.get(i).device);
                    PlLog.w(TAG, "exit back" + MeshBackupDevList.get(i).device.getAddress());
                }
                mHandler.removeCallbacks(checkBackup);
                MeshJoinMethod.getInstance().connectionChange(false);
                StoragePingCheck.getInstance().stop();
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(5, "");
                }
            }
        }
    }

    /**
     * Answers with the fixed default values and the requested offset, whatever the
     * characteristic's stored value; other UUIDs, and requests outside join_mode 1, get no
     * response.
     */
    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device,
                                            int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        if(MeshService.join_mode != 1){
            return ;
        }

        PlLog.d(TAG, "onCharacteristicReadRequest requestId=" + requestId + " offset=" + offset + "dev :"+device.getAddress());
        boolean resp_st = false;
        if (characteristic.getUuid().equals(UUID.fromString(WRITE_READ_CHAR))) {
            resp_st = mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, char_write_read_default_value);
            PlLog.d(TAG, "@read WRITE_READ_CHAR response: " + Util.byte2HexStr(char_write_read_default_value) + " state: " + resp_st);
        }
        else if (characteristic.getUuid().equals(UUID.fromString(NOTIFY_CHAR))) {
            resp_st = mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, char_notify_default_value);
            PlLog.d(TAG, "@read NOTIFY_CHAR response: " + Util.byte2HexStr(char_notify_default_value) + " state: " + resp_st);
        }
    }

    /**
     * Only writes to the read/write characteristic are processed, and only in join_mode 1 with
     * peripheralAppConnectionStatus not 1.
     */
    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,  boolean prepareWrite, boolean responseNeeded, int offset, byte[] value) {
        if(MeshService.join_mode == 1 && peripheralAppConnectionStatus != 1){
            if(!characteristic.getUuid().equals(UUID.fromString(WRITE_READ_CHAR))){
                PlLog.d(TAG, "wrong uuid, ignore " + characteristic.getUuid().toString());
            } else {
                // Data from a backup device while another device holds the mesh connection
                if(!"".equals(meshDevAddrStr) && !meshDevAddrStr.equals(device.getAddress()) && isInBackupDevList(device)){
                    // A write starting 1, 25 marks the backup's device type as 1, which the
                    // password branch below checks.
                    if (value.length >= 2 && 1 == value[0] && 25 == value[1]) {
                        MeshCommon.setDeviceType(device, 1);
                    }
                    PlLog.d(TAG, "recv backup:" + Util.byte2HexStr(value) + " dev:" + device.getAddress());
                    MeshCommon.getInstance().processData(Util.hexStringToBytes(device == null ? null : device.getAddress()), value, value.length);

                    // A six-byte 1, 0 request gets bytes 1 to 5 echoed behind a leading 2, then
                    // the password. With a four-byte pwd, 01 00 A B C D becomes the ten bytes 02
                    // 00 A B C D followed by the four password bytes. Only type-0 devices are
                    // answered.
                    if (value.length == 6 && value[0] == 1 && value[1] == 0) {
                        if (0 == MeshCommon.getDeviceType(device)) {
                            byte[] result = new byte[6 + MeshService.pwd.length];
                            System.arraycopy(value, 0, result, 0, 6);
                            result[0] = 2;
                            System.arraycopy(MeshService.pwd, 0, result, 6, 4);
                            PlLog.d(TAG, "@@mesh backup dev GET_PASSWORD " + Util.byte2HexStr(result));
                            sendPacket(result, device, 0);
                        } else {
                            PlLog.d(TAG, "skip backup no encry get pwd");
                        }

                    } else if (value.length == 2 && value[0] == 1 && value[1] == 1) {
                        byte[] result = new byte[2];
                        result[0] = 0x01;
                        result[1] = 0x10;
                        PlLog.d(TAG, "@@mesh backup dev WELCOME " + Util.byte2HexStr(result));
                        sendPacket(result, device, 0);
                    }

                    return;
                }

                PlLog.d(TAG, "peripheral " + device.getAddress() + " recv " + Util.byte2HexStr(value));
                // All other accepted writes go to MeshCommon, including writes from a backup while
                // no mesh link exists.
                MeshCommon.getInstance().processMeshPDU(value, device);
            }
        }
        // Reached by every write except backup data handled above; the response carries no value,
        // and it is sent even when responseNeeded is false.
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
    }

    /**
     * Always reports 0x01 0x00, the client configuration value for notifications enabled, whatever
     * the client last wrote.
     */
    @Override
    public void onDescriptorReadRequest (BluetoothDevice device,
                                         int requestId, int offset,
                                         BluetoothGattDescriptor descriptor) {
        if(MeshService.join_mode != 1){
            return ;
        }

        PlLog.d(TAG, "onDescriptorReadRequest");
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, DESCRIPTOR_VALUE);
    }

    /**
     * Echoes the written value back without storing it, so descriptor reads stay fixed.
     */
    @Override
    public void onDescriptorWriteRequest (BluetoothDevice device,
                                          int requestId,
                                          BluetoothGattDescriptor descriptor,
                                          boolean prepareWrite, boolean responseNeeded,
                                          int offset,
                                          byte[] value) {
        if(MeshService.join_mode != 1){
            return ;
        }

        PlLog.d(TAG, "onDescriptorWriteRequest " + device.getAddress());
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
    }

    /**
     * Marks the in-flight notification done. If that command's sixth byte is 0xFE (-2),
     * MeshService.startTime is stamped first. dequeueCommand then pops the head and frees the
     * permit for the next command.
     */
    @Override
    public void onNotificationSent (BluetoothDevice device, int status) {
        if(MeshService.join_mode != 1){
            return ;
        }

        PlLog.d(TAG, "onNotificationSent status:" + status + ", " + device.getAddress());
        synchronized (mCommandQueue) {
            BluetoothCommand first = mCommandQueue.peekFirst();
            if (mCommandInFlight && first != null && first.getdata().length > 5 &&
                    first.getdata()[5] == (byte) -2) {
                MeshService.startTime = System.currentTimeMillis();
            }
        }
        dequeueCommand();
    }

    /**
     * Stores the usable payload size, MTU minus the 3-byte ATT header: 185 gives 182. Unlike the
     * other callbacks, it runs in any join mode and for any device.
     */
    @Override
    public void onMtuChanged (BluetoothDevice device, int mtu) {
        PlLog.d(TAG, "onMtuChanged " + device.getAddress() + " " + mtu);
        MeshCommon.getInstance().real_mtu = mtu - 3;
    }

    private final byte[] char_write_read_default_value = { 68 };
    private final byte[] char_notify_default_value = { 102 };
    private final byte[] DESCRIPTOR_VALUE = {0x01, 0x00};
    /**
     * Address of the current mesh link, or empty when there is none; disconnect handling and
     * handleFlowControlPacket compare against it.
     */
    private String meshDevAddrStr = "";
    /**
     * remote_vaddr equal to this means no virtual address has been learned yet.
     */
    private byte[] initalRemoteVaddr = {0x00, 0x00, 0x00, 0x00};

    Runnable periodPing = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * While advertising stops after welcome and backups remain, sends each backup the exit command
     * and reschedules itself every 800 ms. The loop ends once disconnects have emptied the list.
     */
    Runnable checkBackup = new Runnable() {
        @Override
        public void run() {
            PlLog.w(TAG, "check_backup " + MeshService.peripheral_stop_adv_after_welcome + ", " + MeshBackupDevList.size());
            if (MeshService.peripheral_stop_adv_after_welcome) {
                if (MeshBackupDevList.size() > 0) {
                    for (int i = 0; i < MeshBackupDevList.size(); i++) {
                        try {
                            PlMeshPeripheral.getInstance().sendBtData(MeshService.exit_cmd, MeshBackupDevList.get(i).device);
                        }
                        catch (IndexOutOfBoundsException ex) {
                            PlLog.e(TAG, "check_backup IndexOutOfBoundsException");
                        }
                        PlLog.e(TAG, "check_backup exit back" + MeshBackupDevList.get(i).device.getAddress());
                    }

                    // Removing before posting keeps at most one pending copy of this runnable on
                    // the handler.
                    mHandler.removeCallbacks(checkBackup);
                    mHandler.postDelayed(checkBackup, 800);
                }
            }
        }
    };

    /**
     * Sends to the mesh link only: 0 once queued, 1 when there is no link or connection_st is
     * false.
     */
    public int sendBtData(byte[] data) {
        if ((remote_device != null) && MeshService.connection_st) {
            sendPacket(data, remote_device.device, 0);
            return 0;
        } else {
            PlLog.d(TAG, "sendBtData remote_device err " + MeshService.connection_st);
            return 1;
        }
    }

    /**
     * Encrypts through MeshCommon, keyed by the link's address bytes, before queueing; it has the
     * same 0 and 1 results as sendBtData.
     */
    public int sendBtDataEncry(byte[] data) {
        if ((remote_device != null) && MeshService.connection_st) {
            byte[] encry = MeshCommon.getInstance().sendEncry(Util.hexStringToBytes(remote_device.device.getAddress()), data, data.length);
            sendPacket(encry, remote_device.device, 0);
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Sends to an explicit device regardless of link state; only a null device gives 1.
     */
    public int sendBtData(byte[] data, BluetoothDevice dev) {
        if(dev == null) {
            PlLog.d(TAG, "sendBtData device err ");
            return 1;
        }
        sendPacket(data, dev, 0);
        return 0;
    }

    /**
     * Promotes the device to the mesh link. Its device_type comes from its backup entry when
     * present, else 1, so the lookup must come before removeBackupDev below.
     */
    public void handleWelcome (BluetoothDevice device) {
        meshDevAddrStr = device.getAddress();
        MeshService.connection_st = true;
        remote_device = new MeshCommon.MeshDevice();
        if(getBackupDev(device) != null) {
            remote_device.device_type = getBackupDev(device).device_type;
        }else {
            remote_device.device_type = 1;
        }
        remote_device.device = device;
        PlLog.w(TAG, "@@welcome " + device.getAddress());
        removeBackupDev (device);
        mHandler.postDelayed(periodPing, 60000);
        UtilLog.writeData(UtilLog.refFormatNowDate() + "#Peripheral WELCOME");
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            PlLog.d(TAG, "@@mesh WELCOME backup dev : " + MeshBackupDevList.get(i).device.getAddress());
        }
        if (MeshService.libClearList) {
            MeshService.getInstance().API_get_list().clear();
        }

        MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED", device.getAddress());
        if (MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onMeshStatusChanged(6, "");
        }
        MeshJoinMethod.getInstance().connectionChange(true);

        // Stops advertising and starts checkBackup after one second to push the remaining backups
        // off.
        if(MeshService.peripheral_stop_adv_after_welcome){
            PlLog.w(TAG, "stop adv " + MeshJoinMethod.getInstance().getJoinCheckType());
            MeshCommon.getInstance().stopAdvertise();
            mHandler.removeCallbacks(checkBackup);
            mHandler.postDelayed(checkBackup, 1000);
        }

        // Announces the full local credit as 1, 18, n; with local_buffer_size 100 this is 01 12
        // 64.
        if (MeshService.flow_control_enable) {
            byte[] fc = {(byte) 1, (byte) 18, (byte)0};
            fc[2] = (byte) local_buffer_size;
            sendBtData(fc, remote_device.device);
        }
    }

    /**
     * Builds the same password reply as the backup branch of onCharacteristicWriteRequest, but
     * without checking device type.
     */
    public void handleGetPwd (byte[] value, BluetoothDevice device){
        byte[] result = new byte[6 + MeshService.pwd.length];
        System.arraycopy(value, 0, result, 0, 6);
        result[0] = 2;
        System.arraycopy(MeshService.pwd, 0, result, 6, 4);
        PlLog.d(TAG, "@@mesh backup dev GET_PASSWORD " + Util.byte2HexStr(result));
        sendPacket(result, device, 0);

    }

    /**
     * Accepts credits only from the mesh link and only when the packet has at least three bytes.
     * value[2] is a signed byte, so values above 127 add a negative amount.
     */
    public void handleFlowControlPacket (byte[] value, BluetoothDevice device){
        if (!meshDevAddrStr.equals(device.getAddress())) {
            return ;
        }
        if (value == null || value.length < 3) {
            return ;
        }
        if (MeshService.flow_control_enable) {
            remote_buffer_size += value[2];
            PlLog.d(TAG, "update remote_buffer_size: " + remote_buffer_size);
        }
    }

    /**
     * Each call uses one local credit. Starting from 100, the 51st call leaves 49, below 100 / 2,
     * so 1, 18, 51 is sent to return 100 - 49 credits and the count resets to 100. With no remote
     * device it returns without resetting.
     */
    public void processFlowControl (){
        if (MeshService.flow_control_enable) {
            local_buffer_size--;
            PlLog.d(TAG, "local_buffer_size " + local_buffer_size);
            if (local_buffer_size < local_size / 2) {
                if (remote_device == null) {
                    return ;
                }
                PlLog.d(TAG, "---local_buffer_size " + local_buffer_size);
                byte[] fc = {(byte) 1, (byte) 18, (byte) 0};
                fc[2] = (byte) (local_size - local_buffer_size);
                sendBtData(fc, remote_device.device);
                local_buffer_size = local_size;
            }
        }
    }

    /**
     * With ping_recv_flag set, a matching vaddr only clears the flag. Otherwise, when the address
     * matches the mesh link from character 8 on, case-insensitively, and no vaddr is known yet,
     * vaddr is copied into remote_vaddr. For "AA:BB:CC:DD:EE:FF" the compared part is ":DD:EE:FF".
     */
    public void handlePingResponse (String address, byte[] vaddr) {

        if ((PlMeshPeripheral.ping_recv_flag) && (Util.compareVAddr(remote_vaddr, vaddr))) {
            PlMeshPeripheral.ping_recv_flag = false;
            return ;
        }

        if(meshDevAddrStr.length() >=8) {
            if (address.substring(8).equalsIgnoreCase(meshDevAddrStr.substring(8))) {
                if (Util.compareVAddr(remote_vaddr, initalRemoteVaddr)) {
                    System.arraycopy(vaddr, 0, remote_vaddr, 0, 4);
                }
            }
        }
    }

    /**
     * Queues a non-null buffer and returns PL_OK before anything is transmitted. The delay
     * argument is not passed on; the command is built with 0.
     */
    public int sendPacket(byte[] buffer, BluetoothDevice dev, int delay) {
        if (buffer == null) {
            PlLog.e(TAG, "null packet");
            return Util.PL_BT_ERR;
        }

        sendQueuedCommand(buffer, dev, 0);

        return Util.PL_OK;
    }

    private void sendQueuedCommand(byte[] bytes_to_send, BluetoothDevice dev, int delay) {
        // The command captures the current server and notify characteristic, so setupServices must
        // already have run.
        queueCommand(new DelayPeripheralCommand(bytes_to_send, dev, mGattServer, mesh_char_notify, delay));
    }

    /**
     * Pending commands in send order; the list is also the monitor that guards mCommandInFlight.
     */
    LinkedList<BluetoothCommand> mCommandQueue = new LinkedList<BluetoothCommand>();
    Executor mCommandExecutor = Executors.newSingleThreadExecutor();
    /**
     * One fair permit: only one command is in flight, and blocked runnables acquire in arrival
     * order.
     */
    Semaphore mCommandLock = new Semaphore(1, true);
    boolean mCommandInFlight = false;

    /**
     * Adding and submitting inside one lock keeps queue order equal to executor order, so each
     * runnable's command is at the head when it gets the permit.
     */
    public void queueCommand(BluetoothCommand command) {
        synchronized(mCommandQueue) {
            mCommandQueue.add(command);
            Runnable commandRunnable = new ExecuteCommandRunnable(command);
            mCommandExecutor.execute(commandRunnable);
        }
    }

    /**
     * Pops the head as the finished command, then clears the flag and frees the permit. With
     * nothing in flight it does nothing, so a notification sent by clear() outside the queue
     * cannot release an extra permit.
     */
    protected void dequeueCommand() {
        synchronized(mCommandQueue) {
            if (mCommandInFlight && mCommandQueue.size() > 0) {
                try {
                    mCommandQueue.pop();
                } catch (NoSuchElementException ex) {
                    Log.e(TAG, "dequeueCommand NoSuchElementException");
                }
                mCommandInFlight = false;
                mCommandLock.release();
            }
        }
    }

    /**
     * Runs one queued command on the executor thread. The permit taken here is returned by
     * dequeueCommand or clearQueue, not by this runnable.
     */
    class ExecuteCommandRunnable implements Runnable {

        BluetoothCommand mCommand;

        public ExecuteCommandRunnable(BluetoothCommand command) {
            mCommand = command;
        }

        @Override
        public void run() {
            mCommandLock.acquireUninterruptibly();
            synchronized (mCommandQueue) {
                // The command was dropped by clearQueue or init after submission, so the permit
                // goes back at once.
                if (!mCommandQueue.contains(mCommand)) {
                    mCommandLock.release();
                    return;
                }
                mCommandInFlight = true;
            }
            // Runs outside the lock so that onNotificationSent can enter dequeueCommand while this
            // command is still sending.
            mCommand.executeCommand(null);
        }
    }
}
