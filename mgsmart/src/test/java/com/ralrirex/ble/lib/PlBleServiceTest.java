/*
 * Drives PlBleService against Robolectric's shadow GATT objects and checks what it reports through
 * PlBleCallback, which setUp records as strings in log. connectToOtaDevice connects, builds the
 * OTA service on the shadow and fires the connection event. The tests read status codes, MTU,
 * found counts and sent packets back from the log, and count the shadow device's GATT objects to
 * tell whether the service reconnected.
 */
package com.ralrirex.ble.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** PlBleService's GATT link for low-power OTA, on Robolectric's shadow Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class PlBleServiceTest {
    private static final String ADDR = "AA:BB:CC:DD:EE:FF";
    /**
     * Aliases for Util's OTA UUIDs: CMD is both written and read, DATA is only written, and
     * FW_INFO notifies.
     */
    private static final UUID SERVICE = Util.UUID_TIGER_SERVICE;
    private static final UUID CMD = Util.UUID_TIGER_UPGRADE_CMD;
    private static final UUID DATA = Util.UUID_TIGER_UPGRADE_DATA;
    private static final UUID FW_INFO = Util.UUID_TIGER_UPGRADE_FW_INFO;

    /**
     * Each callback appends one line; copy-on-write so await can read the list while a callback
     * may be appending to it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private PlBleService service;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        service = Robolectric.buildService(PlBleService.class).create().get();
        service.registerBleCallback(new PlBleCallback() {
            @Override public void onDeviceStatusChanged(String device, int state) { log.add("status " + state); }
            @Override public void onMtuChanged(int mtu) { log.add("mtu " + mtu); }
            @Override public void onDataSent(byte[] data, UUID c) { log.add("sent " + Util.byte2HexStr(data) + " " + c); }
            @Override public void onCharFound(ArrayList<UUID> write, ArrayList<UUID> read, ArrayList<UUID> notify) {
                // String concatenation runs left to right, so 2 write, 1 read and 1 notify
                // characteristics log as found 211.
                log.add("found " + write.size() + read.size() + notify.size());
            }
        });
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
    }

    @Test
    public void connectsNegotiatesMtuEnablesNotifyAndWritesInQueueOrder() {
        ShadowBluetoothGatt gatt = connectToOtaDevice();
        // link up (0), MTU 247 less the 3-byte header, 2 write + 1 read + 1 notify found, ready (2)
        assertTrue(log.containsAll(Arrays.asList("status 0", "mtu 244", "found 211", "status 2")));
        // Exactly four lines: connecting produced nothing beyond these before any write.
        assertEquals(4, log.size());

        assertEquals(Util.PL_OK, service.sendPacket(new byte[]{1}, 0, false, SERVICE, CMD));
        assertEquals(Util.PL_OK, service.sendPacket(new byte[]{2, 3}, 0, false, SERVICE, DATA));
        // The sent callbacks may come after sendPacket returns, so the test idles until both show,
        // then checks they arrived in the order queued.
        await(() -> log.size() == 6);
        assertEquals(Arrays.asList("sent 01 " + CMD, "sent 0203 " + DATA), log.subList(4, 6));
        assertTrue(gatt.isConnected());
    }

    @Test
    public void aDropIsRetriedAfter500msAnAppDisconnectIsNot() {
        connectToOtaDevice();
        service.disconnect();
        assertEquals("status 1", log.get(log.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of idling brings no new GATT object, so no reconnect followed the app's own
        // disconnect.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());

        connectToOtaDevice();
        assertEquals(Util.PL_BT_ERR, service.sendPacket(new byte[0], 0, false, SERVICE, CMD));
        assertEquals(Util.PL_BT_ERR, service.sendPacket(new byte[]{1}, 0, false, SERVICE, UUID.randomUUID()));
        // A drop the app did not ask for, reported on the newest GATT, shows as status 5.
        shadowOf(lastGatt()).notifyDisconnection(ADDR);
        assertEquals("status 5", log.get(log.size() - 1));
        assertEquals(Util.PL_BT_ERR, service.sendPacket(new byte[]{1}, 0, false, SERVICE, CMD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Two GATT objects came from the two connects; a third after 500 ms is the service's own
        // reconnect.
        assertEquals(3, shadowOf(device).getBluetoothGatts().size());
    }

    /** Connects with CMD and DATA to write, FW_INFO to notify and CMD to read, as the OTA code does. */
    private ShadowBluetoothGatt connectToOtaDevice() {
        int ret = service.connect(device, 244, new ArrayList<>(Arrays.asList(CMD, DATA)),
                new ArrayList<>(Arrays.asList(FW_INFO)), new ArrayList<>(Arrays.asList(CMD)));
        assertEquals(Util.PL_OK, ret);
        ShadowBluetoothGatt gatt = shadowOf(lastGatt());
        BluetoothGattService ota = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        ota.addCharacteristic(new BluetoothGattCharacteristic(CMD, write | BluetoothGattCharacteristic.PROPERTY_READ, 0));
        ota.addCharacteristic(new BluetoothGattCharacteristic(DATA, write, 0));
        BluetoothGattCharacteristic info = new BluetoothGattCharacteristic(FW_INFO, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The client configuration descriptor is what the service writes to turn on FW_INFO
        // notifications.
        info.addDescriptor(new BluetoothGattDescriptor(Util.UUID_CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        ota.addCharacteristic(info);
        gatt.addDiscoverableService(ota);
        gatt.allowCharacteristicNotification(info);
        // The service is registered first because this call runs the whole chain, discovery
        // included, before it returns; the first test reads the log straight after, with no
        // idling.
        gatt.notifyConnection(ADDR);
        return gatt;
    }

    /**
     * Each connect adds one GATT object to the shadow device, so the last one is the live link.
     */
    private BluetoothGatt lastGatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /**
     * Polls done against a 5-second wall-clock deadline, running the main looper's queued tasks
     * and sleeping 10 ms between tries; on timeout the error carries the log.
     */
    private void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; log: " + log);
            shadowOf(Looper.getMainLooper()).idle();
            Util.sleep(10);
        }
    }
}
