// Stand-in for a node's firmware-upgrade GATT service (a device): the far side of the phone's GATT link, on
// Robolectric's Bluetooth shadows, for a node of the simulated mesh (stubs/connectedmesh). It takes a firmware image
// as PlBleService/CypressOtaHelper send it and, once verified, runs it: the node's version becomes the image's.
package com.calbenor.ble.stubs.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * {@link #attach(String)}: the node with that MAC answers the phone's GATT connections with the upgrade service
 * (0xFFE0: command 0xFFE1, write and notify; data 0xFFE2, write; firmware info 0xFFE3, read: appId (16-bit LE),
 * major, minor). Commands, answered by a notification of one status byte on the command characteristic: 0x01
 * prepare (a new image), 0x02 + length (4 or 2 bytes LE), the data blocks, then 0x03 + CRC-32 (LE) of them: 0x05
 * when the length differs, 0x03 when the CRC does, 0x07 when the image is not for this node's appId, else 0x00 and the
 * node runs the image. The stand-in's image: appId (16-bit LE), major, minor, then the code. Answers come on the main
 * thread, as the system's Bluetooth callbacks come on a thread of their own.
 */
public final class OtaGattDevice {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID COMMAND = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID INFO = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int OK = 0x00, UNSUPPORTED = 0x01, ILLEGAL_STATE = 0x02, VERIFICATION_FAILED = 0x03,
            INVALID_IMAGE_SIZE = 0x05, INVALID_APPID = 0x07;

    private final DeviceBean node;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ByteArrayOutputStream image;
    private int expected = -1;

    private OtaGattDevice(DeviceBean node) {
        this.node = node;
    }

    /** The mesh node with this MAC takes GATT connections from now on. */
    public static OtaGattDevice attach(String mac) {
        DeviceBean node = null;
        for (DeviceBean d : MeshService.getInstance().API_get_list()) if (mac.equals(d.btAddrStr)) node = d;
        if (node == null) throw new IllegalArgumentException("no node " + mac + " in the mesh");
        OtaGattDevice device = new OtaGattDevice(node);
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((ShadowBluetoothDevice) Shadow.extract(bt)).setGattConnectionInterceptor(device::connected);
        return device;
    }

    /** A stand-in image for a product: its header and some code. */
    public static byte[] image(int appId, int major, int minor, int codeSize) {
        byte[] b = new byte[4 + codeSize];
        b[0] = (byte) appId;
        b[1] = (byte) (appId >> 8);
        b[2] = (byte) major;
        b[3] = (byte) minor;
        for (int i = 4; i < b.length; i++) b[i] = (byte) (i * 31);
        return b;
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        command.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic info = new BluetoothGattCharacteristic(INFO,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        info.setValue(new byte[]{(byte) node.appId, (byte) (node.appId >> 8), (byte) node.versionMajor, (byte) node.versionMinor});
        service.addCharacteristic(command);
        service.addCharacteristic(data);
        service.addCharacteristic(info);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(command);
        // what the phone writes reaches the device before the phone hears it was written
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (COMMAND.equals(c.getUuid())) command(gatt, app, command, c.getValue());
                else if (DATA.equals(c.getUuid())) data(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // the link comes up once the phone's connect call has returned
        main.post(() -> shadow.notifyConnection(node.btAddrStr));
    }

    private synchronized void data(byte[] block) {
        if (image != null && expected >= 0) image.write(block, 0, block.length);
    }

    private synchronized void command(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] cmd) {
        int status;
        if (cmd == null || cmd.length == 0) {
            status = UNSUPPORTED;
        } else if (cmd[0] == 0x01) {
            image = new ByteArrayOutputStream();
            expected = -1;
            status = OK;
        } else if (cmd[0] == 0x02 && image != null && (cmd.length == 5 || cmd.length == 3)) {
            expected = cmd.length == 5 ? le(cmd, 1, 4) : le(cmd, 1, 2);
            status = OK;
        } else if (cmd[0] == 0x03 && image != null && expected >= 0 && cmd.length == 5) {
            status = verify(le(cmd, 1, 4));
            image = null;
            expected = -1;
        } else if (cmd[0] == 0x01 || cmd[0] == 0x02 || cmd[0] == 0x03) {
            status = ILLEGAL_STATE;
        } else {
            status = UNSUPPORTED;
        }
        byte[] answer = {(byte) status};
        main.post(() -> {
            c.setValue(answer);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    /** The image received is checked and, when good, run: the node's version becomes the image's. */
    private int verify(int crc) {
        byte[] b = image.toByteArray();
        if (b.length != expected || b.length < 4) return INVALID_IMAGE_SIZE;
        CRC32 sum = new CRC32();
        sum.update(b);
        if ((int) sum.getValue() != crc) return VERIFICATION_FAILED;
        if (le(b, 0, 2) != (node.appId & 0xFFFF)) return INVALID_APPID;
        node.versionMajor = b[2] & 0xFF;
        node.versionMinor = b[3] & 0xFF;
        node.ver = node.versionMajor + "." + node.versionMinor;
        return OK;
    }

    private static int le(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }
}
