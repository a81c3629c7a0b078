/*
 * Runs a bound Android service that scans for BLE devices, holds one GATT connection and sends
 * reads and writes to it one at a time. connect() stores the requested write, read and notify
 * characteristic UUIDs and the payload size, then opens GATT. The callbacks then run in a chain:
 * MTU request, service discovery, a UUID check, and one notification descriptor write at a time,
 * until the link is reported ready with status 2 and the command queues are reset. Reads and
 * writes enter a list whose single-thread executor takes a one-permit semaphore before each GATT
 * call; the write and read callbacks give the permit back, so only one operation is outstanding at
 * once. A second queue forwards long commands into the first one at a time, and unexpected drops
 * are retried up to three times while the app still wants the link.
 */
package com.ralrirex.ble.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class PlBleService extends Service {
    private static final String TAG = "PlBleService";

    public static final String PL_BLE_SDK_VERSION = "pl_ble_sdk 0.0.1 beta2";
    /**
     * Values for set_log_level; PL_LOG_NONE is also the starting level.
     */
    public static final int PL_LOG_NONE = 0x1;
    public static final int PL_LOG_VERBOSE = 0x2;

    public final static String EXTRA_DATA =
            "EXTRA_DATA";

    /**
     * Link state other classes can read: 0x1 at start or after a drop, 0x0 once GATT is connected,
     * 0x2 once characteristics are checked and every notification is enabled.
     */
    public static int local_connection_status = 0x1;
    public static Boolean mConnected = false;

    /**
     * Delayed reconnects, retried connects and the disconnect after a failed descriptor write are
     * posted here rather than run inside the GATT callback.
     */
    private static Handler mHandler = new Handler();
    private static BluetoothLeScanner mLeScanner;
    private static int pl_log_level = PL_LOG_NONE;
    private static final int PL_CONNECT_RETRY_MAX_TIMERS = 3;
    /**
     * Usable payload per packet: the negotiated ATT MTU minus 3. onMtuChanged updates it only when
     * a callback is registered; it is 200 until then.
     */
    public static int real_mtu = 200;
    /**
     * Set in onCreate; getInstance returns null until the service has been created.
     */
    private static PlBleService instance = null;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mGatt = null;
    /**
     * Device of the last connect call; reconnect and every queued command use it.
     */
    private BluetoothDevice mCurrDevice = null;

    PlBleCallback ble_cb = null;
    PlBleScanCallback ble_scan_cb = null;

    /**
     * Characteristic UUIDs the app asked for, copied in by connect and matched against discovered
     * services; reconnect passes these same lists back into connect.
     */
    ArrayList<UUID> char_uuid_write = new ArrayList<>();
    ArrayList<UUID> char_uuid_read = new ArrayList<>();
    ArrayList<UUID> char_uuid_notify = new ArrayList<>();

    int char_total_num = 0;
    /**
     * Position in char_notify_list of the descriptor write in progress; onDescriptorWrite advances
     * it.
     */
    int char_enable_notify_index = 0;
    /**
     * Characteristic objects whose UUID matched char_uuid_notify, gathered anew on each service
     * discovery.
     */
    ArrayList<BluetoothGattCharacteristic> char_notify_list = new ArrayList<BluetoothGattCharacteristic>();

    /**
     * ATT MTU to request, equal to the app's payload size plus 3; 23 is the BLE default MTU.
     */
    int mtu_size = 23;

    final static int AS_CONNECT_TYPE = 0x0;
    final static int AS_DISCONNECT_TYPE = 0x1;

    /**
     * Whether the app wants the link: connect sets AS_CONNECT_TYPE, disconnect sets
     * AS_DISCONNECT_TYPE, and only the former lets a drop trigger a retry.
     */
    int app_connection_setting = AS_DISCONNECT_TYPE;
    /**
     * Automatic reconnects left; each connect the app makes resets it to 3, and it is kept across
     * the retries themselves (see reconnect).
     */
    int connection_retry_timers = PL_CONNECT_RETRY_MAX_TIMERS;

    /**
     * True while a scan started by scanDevices is taken to be running, so a new start stops it
     * first and onDestroy stops it.
     */
    private boolean pre_scan_state = false;
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (ble_scan_cb != null) {
                // Passes each advertisement's raw scan record bytes and signal strength to the
                // app; results are dropped when no scan callback is registered.
                ble_scan_cb.onDeviceFound(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.d(TAG, "onScanFailed: " + errorCode);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Util.print(TAG, "onConnectionStateChange: status = " + status + ", newState = " + newState + " " + gatt.getDevice().getAddress());

            PlLog.d("status = " + status + ", newState = " + newState + ", " +
                    app_connection_setting + " " + connection_retry_timers);
            // The MTU exchange comes first; onMtuChanged then starts service discovery, so status
            // 0 means connected but not yet usable.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Util.sleep(50);
                mGatt.requestMtu(mtu_size);
                local_connection_status = 0x0;
                if (ble_cb != null) {
                    ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 0);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle is closed whatever follows, so each dropped connection releases its
                // GATT client.
                gatt.close();
                // A drop reported for an older handle must not touch a newer connection's state.
                // disconnect sets mGatt to null first, so drops it caused pass this check and are
                // reported.
                if (mGatt != null && mGatt != gatt) {
                    return;
                }
                mGatt = null;
                local_connection_status = 0x1;
                // Lets runnables waiting on the semaphores go on instead of blocking on a link
                // that is gone.
                releaseCommandQueue();
                // Retry only when the app still wants the connection
                if (app_connection_setting == AS_CONNECT_TYPE &&
                        connection_retry_timers > 0) {
                    // connect adds 3 to its mtu argument, so 3 is taken off here: a link opened
                    // with payload 200 has mtu_size 203 and reconnects asking for 203 again.
                    // Status 5 then tells the app a retry is scheduled.
                    reconnect(mtu_size - 3, char_uuid_write, char_uuid_notify, char_uuid_read);
                    if (ble_cb != null) {
                        ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 5);
                    }
                } else {
                    // No retry wanted or none left, so status 1 reports a final disconnect.
                    if (ble_cb != null) {
                        ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 1);
                    }
                }
            }

        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            Util.print(TAG, "onServicesDiscovered: status = " + status);
            // A failed discovery ends the link; since disconnect marks it unwanted, no retry
            // follows.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                PlLog.d("service call# " + status);
                disconnect();
                return;
            }

            // Cleared so characteristics from an earlier connection are not enabled again.
            char_notify_list.clear();

            List<BluetoothGattService> services = gatt.getServices();
            ArrayList<UUID> found_char_uuid_write = new ArrayList<>();
            ArrayList<UUID> found_char_uuid_read = new ArrayList<>();
            ArrayList<UUID> found_char_uuid_notify = new ArrayList<>();

            for (BluetoothGattService service : services) {

                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {

                    // UUIDs are compared by string form. A UUID present in more than one service
                    // is added once per service, so a found list may hold duplicates.
                    for (int i = 0; i < char_uuid_write.size(); i++) {
                        if (char_uuid_write.get(i).toString().equals(characteristic.getUuid().toString()))
                        {
                            Util.print(TAG, "find write "+String.valueOf(char_uuid_write.get(i)));
                            found_char_uuid_write.add(char_uuid_write.get(i));
                        }
                    }
                    for (int i = 0; i < char_uuid_read.size(); i++) {
                        if (char_uuid_read.get(i).toString().equals(characteristic.getUuid().toString()))
                        {
                            Util.print(TAG, "find read "+String.valueOf(char_uuid_read.get(i)));
                            found_char_uuid_read.add(char_uuid_read.get(i));
                        }
                    }
                    for (int i = 0; i < char_uuid_notify.size(); i++) {
                        if (char_uuid_notify.get(i).toString().equals(characteristic.getUuid().toString()))
                        {
                            Util.print(TAG, "find notify "+String.valueOf(char_uuid_notify.get(i)));
                            // The characteristic object itself is kept, since enabling
                            // notifications needs it rather than its UUID.
                            char_notify_list.add(characteristic);
                            found_char_uuid_notify.add(char_uuid_notify.get(i));
                        }
                    }
                }
            }

            // A category fails only when UUIDs were requested for it and none matched: asking for
            // write UUIDs A and B and finding only A still passes. On failure status 3 is reported
            // and the link is dropped with no retry.
            if ((char_uuid_write.size() > 0 && found_char_uuid_write.size() == 0)
                    || (char_uuid_read.size() > 0 && found_char_uuid_read.size() == 0)
                    || (char_uuid_notify.size() > 0 && found_char_uuid_notify.size() == 0)) {
                if (ble_cb != null) {
                    ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 3);
                }
                disconnect();
                return;
            } else {
                if (ble_cb != null) {
                    // The app learns which requested UUIDs exist before notifications are enabled.
                    ble_cb.onCharFound(found_char_uuid_write, found_char_uuid_read, found_char_uuid_notify);
                }
            }

            Util.print(TAG, "enable list " + char_notify_list.size());
            // Notifications are enabled one at a time; each further descriptor write is started
            // only from onDescriptorWrite.
            char_enable_notify_index = 0;
            if (char_notify_list.size() > 0) {
                enableNextNotification(gatt);
            } else {
                // With nothing to enable the link is ready at once: state 0x2, fresh queues,
                // status 2.
                local_connection_status = 0x2;
                initCommandQueue();
                if (ble_cb != null) {
                    ble_cb.onDeviceStatusChanged(mGatt.getDevice().getAddress(), 2);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();

            if (ble_cb != null) {
                // Every notification is forwarded with its characteristic UUID; the command queue
                // is not touched here.
                ble_cb.onDataReceived(characteristic.getValue(), uuid);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            Util.print(TAG, "onCharacteristicWrite " + status + " " + Util.byte2HexStr_haspace(characteristic.getValue()));

            if (ble_cb != null) {
                ble_cb.onDataSent(characteristic.getValue(), uuid);
            }

            // Completes the command at the queue head and returns the semaphore permit, letting
            // the next queued command run.
            dequeueCommand();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Util.print(TAG, "onCharacteristicRead " + status);

            if (ble_cb != null) {
                // The read status is passed on as is, and the queue advances whether the read
                // succeeded or not.
                ble_cb.onCharRead(status, characteristic.getValue(), characteristic.getUuid());
            }

            dequeueCommand();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // A zero MTU is replaced by the 23-byte default, so real_mtu becomes 20 rather than
            // -3.
            if (mtu == 0) {
                Util.print(TAG, "onMtuChanged !!error!! mtu is 0, use default value 23");
                mtu = 23;
            } else {
                Util.print(TAG, "onMtuChanged " + mtu);
            }
            // Discovery starts here, after the MTU exchange, whatever MTU was granted. Example: a
            // reported MTU of 203 gives real_mtu 200.
            gatt.discoverServices();
            if (ble_cb != null) {
                real_mtu = mtu - 3;
                ble_cb.onMtuChanged(real_mtu);
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Example with two notify characteristics: the first success moves the index to 1
                // and enables the second; the second moves it to 2, equal to the list size, so the
                // link is reported ready.
                char_enable_notify_index++;
                if (char_enable_notify_index < char_notify_list.size()) {
                    enableNextNotification(gatt);
                } else {
                    // Both queues are emptied and left with one permit as the link becomes ready,
                    // so entries listed before this point are cleared.
                    local_connection_status = 0x2;
                    initCommandQueue();
                    if (ble_cb != null) {
                        ble_cb.onDeviceStatusChanged(mGatt.getDevice().getAddress(), 2);
                    }
                }
            } else {
                if (ble_cb != null) {
                    Util.print(TAG, "NOTIFY_ERR ");
                    ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 4);
                }
                // The disconnect runs 200 ms later from the handler, not inside this callback;
                // status 4 reaches only a registered callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlLog.d("enable notify err, call disconnect");
                        disconnect();
                    }
                }, 200);
            }
        }
    };

    // Command queue
    LinkedList<BluetoothCommand> mCommandQueue = new LinkedList<BluetoothCommand>();
    /**
     * Short queue: the list mirrors the runnables handed to one executor thread, so its head is
     * the command running now or next to run.
     */
    Executor mCommandExecutor = Executors.newSingleThreadExecutor();
    /**
     * One fair permit: each runnable takes it before its GATT call and dequeueCommand returns it
     * from the write or read callback, so calls go out one at a time in submission order.
     */
    Semaphore mCommandLock = new Semaphore(1, true);

    /**
     * Long queue: each entry is forwarded into the short queue only after the previous one is
     * released by dequeueLongCmd, which is public; within this class only reset_long_queue calls
     * it.
     */
    LinkedList<BluetoothCommand> mLongCmdQueue = new LinkedList<>();
    Executor mLongCmdExecutor = Executors.newSingleThreadExecutor();
    Semaphore mLongCmdLock = new Semaphore(1, true);

    public static PlBleService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Util.print(TAG, "onBind intent:" + intent);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Util.print(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the Bluetooth checks, so getInstance works even when Bluetooth is off or
        // absent.
        instance = this;

        BluetoothAdapter localAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, the manager and adapter fields stay null; scanDevices
        // and getDevice fetch the default adapter later.
        if ((localAdapter == null) || (!localAdapter.isEnabled())) {
            Util.print(TAG, "init fail");
            return;
        }

        Util.print(TAG, PL_BLE_SDK_VERSION);
        final String err_msg = "Bluetooth Manager is null";
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Util.print(TAG, err_msg);
                return;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Util.print(TAG, "Bluetooth Adapter is null");
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        PlLog.d("service ondestry");
        disconnect();
        // disconnect above marks the link unwanted first, so its drop callback schedules no retry.
        if (pre_scan_state && mLeScanner != null) {
            mLeScanner.stopScan(mScanCallback);
            pre_scan_state = false;
        }
        ((ExecutorService) mCommandExecutor).shutdownNow();
        ((ExecutorService) mLongCmdExecutor).shutdownNow();
        Util.print(TAG, "onDestroy");
    }

    public void registerBleCallback(PlBleCallback callback) {
        ble_cb = callback;
    }

    public void registerBleScanCallback(PlBleScanCallback ble_scan_cb) {
        this.ble_scan_cb = ble_scan_cb;
    }

    /**
     * Starts a low-latency scan when state is true and stops it when false. Returns PL_BT_ERR when
     * no adapter or LE scanner can be obtained, PL_OK otherwise.
     */
    public int scanDevices(boolean state) {
        Util.print(TAG, "scanDevices " + state);
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null)
                return Util.PL_BT_ERR;
        }
        // The scanner is cached in a static field, so later calls reuse it.
        if (mLeScanner == null) {
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mLeScanner == null)
                return Util.PL_BT_ERR;
        }

        if (!state) {
            pre_scan_state = state;
            mLeScanner.stopScan(mScanCallback);
            return Util.PL_OK;
        } else {
            // A running scan is stopped and given 50 ms before a new one starts with the same
            // callback.
            if (pre_scan_state) {
                mLeScanner.stopScan(mScanCallback);
                Util.sleep(50);
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            // A null filter list lets results from every advertising device reach onScanResult.
            mLeScanner.startScan(null, settings, mScanCallback);
            pre_scan_state = state;
            return Util.PL_OK;
        }
    }

    /**
     * Returns the device object for a hardware address without connecting, or null with no
     * adapter; getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    public BluetoothDevice getDevice(String address) {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null)
                return null;
        }
        return mBluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Schedules one automatic connect to mCurrDevice 500 ms later with the stored UUID lists,
     * using up one retry.
     */
    private void reconnect(final int mtu, final ArrayList<UUID> write, final ArrayList<UUID> notify, final ArrayList<UUID> read) {
        if (app_connection_setting != AS_CONNECT_TYPE) {
            Util.print(TAG, "reconnect ret app");
            return;
        }

        Util.print(TAG, "reconnect " + mCurrDevice.getAddress());
        connection_retry_timers--;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlLog.d("call connect " + connection_retry_timers);
                // connect resets the counter to 3 on every call, so the count is saved and put
                // back: drops take it 3, 2, 1, 0, and the fourth drop since the app's own connect
                // is reported as final.
                int retries_left = connection_retry_timers;
                connect(mCurrDevice, mtu, write, notify, read);
                connection_retry_timers = retries_left;
            }
        }, 500);
    }

    /**
     * Starts a GATT connection and returns PL_OK once the attempt is under way; the link is usable
     * only after status 2. mtu is the payload size wanted per packet. Returns PL_BT_ERR if
     * connectGatt gives no handle.
     */
    public int connect(final BluetoothDevice target_device, final int mtu, ArrayList<UUID> write, ArrayList<UUID> notify, final ArrayList<UUID> read) {
        PlLog.d(target_device.getAddress());
        // With a link open, it is dropped and the same request is retried 500 ms later, so PL_OK
        // here only means the retry was scheduled. disconnect nulls mGatt, so the retry goes
        // through.
        if (mGatt != null) {
            PlLog.d("gatt busy");
            Util.print(TAG, "connect: GATT is busy...");
            disconnect();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlLog.d("busy connect " + connection_retry_timers);
                    connect(target_device, mtu, write, notify, read);
                }
            }, 500);
            return Util.PL_OK;
        }

        app_connection_setting = AS_CONNECT_TYPE;
        connection_retry_timers = PL_CONNECT_RETRY_MAX_TIMERS;

        // The lists are copied before the fields are cleared because reconnect passes those very
        // fields in: clearing char_uuid_write first would empty its own source. A null list
        // becomes empty, meaning no check for that category.
        ArrayList<UUID> cp_write = new ArrayList<>();
        ArrayList<UUID> cp_read = new ArrayList<>();
        ArrayList<UUID> cp_notify = new ArrayList<>();

        if (write != null) {
            cp_write.addAll(write);
        }
        if (notify != null) {
            cp_notify.addAll(notify);
        }
        if (read != null) {
            cp_read.addAll(read);
        }

        // Example: a payload of 200 gives an ATT MTU request of 203.
        mtu_size = mtu + 3;
        char_uuid_write.clear();
        char_uuid_write.addAll(cp_write);

        char_uuid_notify.clear();
        char_uuid_notify.addAll(cp_notify);

        char_uuid_read.clear();
        char_uuid_read.addAll(cp_read);

        char_total_num = char_uuid_write.size() + char_uuid_notify.size() + char_uuid_read.size();
        char_enable_notify_index = 0;

        mCurrDevice = target_device;

        // The connectGatt overload taking a transport exists from API 23; older versions use the
        // three-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            mGatt = target_device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = target_device.connectGatt(this, false, mGattCallback);
        }

        if (mGatt == null) {
            Util.print(TAG, "connect: Failed to connect target_device " + target_device);
            return Util.PL_BT_ERR;
        }
        return Util.PL_OK;
    }

    /**
     * Marks the link unwanted before dropping it, so the disconnect callback reports status 1
     * instead of retrying. mGatt is nulled at once and the handle is closed later in
     * onConnectionStateChange. Always returns PL_OK.
     */
    public int disconnect() {
        PlLog.d((mGatt == null) ? "ignore" : "");

        app_connection_setting = AS_DISCONNECT_TYPE;
        if (mGatt != null) {
            Util.print(TAG, "disconnect");
            mGatt.disconnect();
            mGatt = null;
        }
        releaseCommandQueue();
        return Util.PL_OK;
    }

    /**
     * Adds one permit per entry still listed in each queue so blocked runnables can go on; the
     * entries stay until initCommandQueue clears them.
     */
    private void releaseCommandQueue() {
        if (mCommandQueue.size() > 0) {
            for (int i = 0; i < mCommandQueue.size(); i++) {
                mCommandLock.release();
            }
        }

        if (mLongCmdQueue.size() > 0) {
            for (int i = 0; i < mLongCmdQueue.size(); i++) {
                mLongCmdLock.release();
            }
        }

        Util.print(TAG, "releaseCommandQueue " + mCommandLock.availablePermits());
    }

    /**
     * Empties both lists and leaves exactly one permit in each semaphore whatever was added
     * before: three leftover permits drain to 0 and the release makes 1.
     */
    private void initCommandQueue() {
        synchronized (mCommandQueue) {
            mCommandQueue.clear();
            mCommandLock.drainPermits();
            mCommandLock.release();
        }

        synchronized (mLongCmdQueue) {
            mLongCmdQueue.clear();
            mLongCmdLock.drainPermits();
            mLongCmdLock.release();
        }

        Util.print(TAG, "initCommandQueue " + mCommandLock.availablePermits());
    }

    /**
     * Writes the descriptor of the notify characteristic at char_enable_notify_index. A write that
     * cannot start reports status 4 and ends the link, as no descriptor callback will follow.
     */
    private void enableNextNotification(BluetoothGatt gatt) {
        if (enableNotification(char_notify_list.get(char_enable_notify_index)) != Util.PL_OK) {
            if (ble_cb != null) {
                ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 4);
            }
            disconnect();
        }
    }

    /**
     * Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE to the client
     * configuration descriptor. Returns PL_OK only when that write started; a missing descriptor
     * or a refused step gives PL_BT_ERR. The outcome arrives in onDescriptorWrite.
     */
    private int enableNotification(BluetoothGattCharacteristic characteristic) {
        if (mGatt.setCharacteristicNotification(characteristic, true)) {
            BluetoothGattDescriptor clientConfig =
                    characteristic.getDescriptor(Util.UUID_CLIENT_CONFIGURATION);
            if (clientConfig != null && clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                if (mGatt != null && mGatt.writeDescriptor(clientConfig)) {
                    return Util.PL_OK;
                }
            }
        }
        return Util.PL_BT_ERR;
    }

    public void set_log_level(int log_level) {
        pl_log_level = log_level;
    }

    /**
     * Queues a read on the short queue and always returns PL_OK; the value arrives through
     * onCharRead.
     */
    public int readChar(UUID serviceUUID, UUID char_uuid) {
        BluetoothCommand cmd = new DelayCommand(mCurrDevice, 0, serviceUUID, char_uuid);
        queueCommand(cmd);
        return Util.PL_OK;
    }

    /**
     * Checks that data is non-empty, the link is open and the service and characteristic exist at
     * call time, then queues the write on the short queue. PL_OK means queued, not sent;
     * onDataSent reports the send.
     */
    public int sendPacket(byte[] data, int delay, boolean no_resp, UUID serviceUUID, UUID char_uuid) {
        if (data == null || data.length == 0) {
            Log.e(TAG, "sendPacket failed, packet is null");
            return Util.PL_BT_ERR;
        }
        if (mGatt == null) {
            Util.print(TAG, "lost connection");
            return Util.PL_BT_ERR;
        } else {
            BluetoothGattService gatt_service = mGatt.getService(serviceUUID);
            if (gatt_service == null) {
                Util.print(TAG, "service not found!");
                return Util.PL_BT_ERR;
            }

            BluetoothGattCharacteristic char_write = gatt_service.getCharacteristic(char_uuid);
            if (char_write == null) {
                Util.print(TAG, "char not found!");
                return Util.PL_BT_ERR;
            }

            sendQueuedCommand(data, delay, no_resp, serviceUUID, char_uuid, false);
        }
        return Util.PL_OK;
    }

    /**
     * Same checks as the overload above; is_new_cmd true routes the packet through the long queue.
     */
    public int sendPacket(byte[] data, int delay, boolean no_resp, UUID serviceUUID, UUID char_uuid, boolean is_new_cmd) {
        if (data == null || data.length == 0) {
            Log.e(TAG, "sendPacket failed, packet is null");
            return Util.PL_BT_ERR;
        }

        if (mGatt == null) {
            Util.print(TAG, "lost connection");
            return Util.PL_BT_ERR;
        } else {
            BluetoothGattService gatt_service = mGatt.getService(serviceUUID);
            if (gatt_service == null) {
                Util.print(TAG, "service not found!");
                return Util.PL_BT_ERR;
            }
            BluetoothGattCharacteristic char_write = gatt_service.getCharacteristic(char_uuid);
            if (char_write == null) {
                Util.print(TAG, "char not found!");
                return Util.PL_BT_ERR;
            }

            sendQueuedCommand(data, delay, no_resp, serviceUUID, char_uuid, is_new_cmd);
        }
        return Util.PL_OK;
    }

    private void sendQueuedCommand(byte[] packet, int delay, boolean no_resp, UUID serviceUUID, UUID char_uuid, boolean is_new_cmd) {
        DelayCommand command = new DelayCommand(packet, mCurrDevice, delay, no_resp, serviceUUID, char_uuid);

        if (is_new_cmd) {
            queueLongCmd(command);
        } else {
            queueCommand(command);
        }
    }

    /**
     * Adding to the list and submitting the runnable under one lock keeps list order equal to
     * execution order.
     */
    public void queueCommand(BluetoothCommand command) {
        synchronized (mCommandQueue) {
            mCommandQueue.add(command);
            ExecuteCommandRunnable runnable = new ExecuteCommandRunnable(command);
            mCommandExecutor.execute(runnable);
        }
    }

    /**
     * Pops the head and releases one permit in every case, including when the list is already
     * empty.
     */
    protected void dequeueCommand() {
        synchronized (mCommandQueue) {
            try {
                if (mCommandQueue.size() > 0) {
                    mCommandQueue.pop();
                } else {
                    Util.print(TAG, "dequeueCommand" + " error, size is 0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCommandLock.release();
        }
    }

    /**
     * Counts listed short commands, including the one in flight.
     */
    public int curCommandSize() {
        return mCommandQueue.size();
    }

    public void queueLongCmd(BluetoothCommand command) {
        synchronized (mLongCmdQueue) {
            mLongCmdQueue.add(command);
            ExecuteLongCmdRunnable runnable = new ExecuteLongCmdRunnable(command);
            mLongCmdExecutor.execute(runnable);
        }
    }

    /**
     * Ends the current long command so the next can be forwarded; LinkedList.pop throws
     * NoSuchElementException on an empty list.
     */
    public void dequeueLongCmd() {
        synchronized (mLongCmdQueue) {
            mLongCmdQueue.pop();
            mLongCmdLock.release();
        }
    }

    /**
     * Unlike initCommandQueue this runs without the list lock; it empties the list and leaves one
     * permit.
     */
    public void initLongCmdQueue() {
        mLongCmdQueue.clear();
        mLongCmdLock.drainPermits();
        mLongCmdLock.release();
    }

    /**
     * Returns the data of the long command at the head, forwarded or waiting, or null when none is
     * listed.
     */
    public byte[] curLongCmd() {
        if (mLongCmdQueue.size() < 1) {
            return null;
        }

        return mLongCmdQueue.getFirst().getdata();
    }

    public int curLongCmdSize() {
        return mLongCmdQueue.size();
    }

    /**
     * Pops every listed short command, releasing one permit for each, with 1 ms pauses between.
     */
    private void reset_command_queue() {
        Util.print(TAG, "reset_command_queue: " + curCommandSize());
        if (curCommandSize() > 0) {
            while (curCommandSize() > 0) {
                dequeueCommand();
                Util.sleep(1);
            }
        }
    }

    /**
     * Same for the long queue with 5 ms pauses; each release lets the next waiting long runnable
     * forward its command into the short queue.
     */
    public void reset_long_queue() {
        if (curLongCmdSize() > 0) {
            while (curLongCmdSize() > 0) {
                dequeueLongCmd();
                Util.sleep(5);
            }
            Log.d(TAG, "!!! reset_long_queue over");
        }
    }

    /**
     * Runs on the single command thread: blocks until the permit is free, then issues the command
     * against whatever mGatt holds at that moment.
     */
    class ExecuteCommandRunnable implements Runnable {
        BluetoothCommand mCommand;

        public ExecuteCommandRunnable(BluetoothCommand command) {
            mCommand = command;
        }

        @Override
        public void run() {
            mCommandLock.acquireUninterruptibly();
            mCommand.executeCommand(mGatt);
        }
    }

    /**
     * Holds the long queue's permit from forwarding until dequeueLongCmd, so the next long command
     * waits while the current one is open.
     */
    class ExecuteLongCmdRunnable implements Runnable {
        BluetoothCommand mLongCmdCommand;

        public ExecuteLongCmdRunnable(BluetoothCommand command) {
            mLongCmdCommand = command;
        }

        @Override
        public void run() {
            mLongCmdLock.acquireUninterruptibly();
            queueCommand(mLongCmdCommand);
        }
    }

    /**
     * Sends the bytes under EXTRA_DATA in a broadcast with the given action.
     */
    private void broadcastUpdate(final String action, final byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * Returned by onBind so a client in the same process can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public PlBleService getService() {
            return PlBleService.this;
        }
    }

}
