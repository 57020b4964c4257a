// Device stand-in: the DFU bootloader of one simulated beacon. Once SimGatt has put the beacon into
// bootloader mode (0xF0 on the work-mode characteristic), it advertises the DFU service 0x1530 at the
// beacon's address, answers GATT connections to it and takes the image over DfuService's transfer
// protocol (see DfuService): START, the packets, VALIDATE, ACTIVATE_AND_RESET, each write answered
// with a status. ACTIVATE_AND_RESET ends bootloader mode. Answers come on the main looper.
package com.midarel.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.midarel.beaconconfig.dfu.DfuService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class SimBootloader implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    /** Statuses the bootloader rejects a write with. */
    public static final int STATUS_INVALID_STATE = 2;
    public static final int STATUS_NOT_SUPPORTED = 3;
    public static final int STATUS_DATA_SIZE_EXCEEDS_LIMIT = 4;
    public static final int STATUS_OPERATION_FAILED = 6;

    /** Time between two advertisements, in ms. */
    public long periodMs = 1000;

    public final SimBeacon beacon;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int expected = -1;
    private boolean validated;
    private boolean failTransfer;
    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            deliverNow();
            handler.postDelayed(this, periodMs);
        }
    };

    private SimBootloader(SimBeacon beacon) {
        this.beacon = beacon;
    }

    /** Makes this the bootloader that SimGatt hands the beacon's connections to in bootloader mode. */
    public static SimBootloader install(SimBeacon beacon) {
        SimBootloader sim = new SimBootloader(beacon);
        SimGatt.bootloader = sim;
        return sim;
    }

    /** true: every transfer is rejected at VALIDATE (STATUS_OPERATION_FAILED). */
    public void setFailTransfer(boolean fail) {
        failTransfer = fail;
    }

    /** The bytes taken since the last START. */
    public byte[] getReceivedBytes() {
        return received.toByteArray();
    }

    /** Starts advertising rounds (while in bootloader mode): one now, then one every periodMs. */
    public void start() {
        handler.removeCallbacks(round);
        handler.post(round);
    }

    public void stop() {
        handler.removeCallbacks(round);
    }

    /** Hands the bootloader's advertisement to every running LE scan, if in bootloader mode. */
    public void deliverNow() {
        if (!beacon.bootloaderMode) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothAdapter.LeScanCallback> scans =
                new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(adapter.getRemoteDevice(beacon.mac), beacon.rssi, advertisement());
        }
    }

    /** Flags, then the complete list of 128-bit service UUIDs (little endian): the DFU service. */
    public static byte[] advertisement() {
        UUID uuid = DfuService.DFU_SERVICE_UUID;
        byte[] advert = new byte[21];
        advert[0] = 0x02;
        advert[1] = 0x01;
        advert[2] = 0x06;
        advert[3] = 0x11;
        advert[4] = 0x06;
        for (int i = 0; i < 8; i++) {
            advert[5 + i] = (byte) (uuid.getLeastSignificantBits() >> (8 * i));
            advert[13 + i] = (byte) (uuid.getMostSignificantBits() >> (8 * i));
        }
        return advert;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        if (!gatt.getDevice().getAddress().equals(beacon.mac)) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(DfuService.DFU_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        service.addCharacteristic(new BluetoothGattCharacteristic(DfuService.DFU_CONTROL_POINT_UUID, write,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(DfuService.DFU_PACKET_UUID,
                write | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        final Session session = new Session(shadow.getGattCallback());
        shadow.setGattCallback(session);
        final BluetoothGatt g = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                session.app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
    }

    /** Applies one write and gives the status the bootloader answers. */
    private int write(UUID uuid, byte[] v) {
        if (uuid.equals(DfuService.DFU_PACKET_UUID)) {
            if (expected < 0) {
                return STATUS_INVALID_STATE;
            }
            if (received.size() + v.length > expected) {
                return STATUS_DATA_SIZE_EXCEEDS_LIMIT;
            }
            received.write(v, 0, v.length);
            return BluetoothGatt.GATT_SUCCESS;
        }
        byte opcode = v.length > 0 ? v[0] : 0;
        if (opcode == DfuService.OP_START && v.length == 5) {
            expected = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16 | (v[4] & 0xFF) << 24;
            received.reset();
            validated = false;
        } else if (opcode == DfuService.OP_VALIDATE) {
            if (expected < 0) {
                return STATUS_INVALID_STATE;
            }
            if (failTransfer || received.size() != expected) {
                return STATUS_OPERATION_FAILED;
            }
            validated = true;
        } else if (opcode == DfuService.OP_ACTIVATE_AND_RESET) {
            if (!validated) {
                return STATUS_INVALID_STATE;
            }
            expected = -1;
            validated = false;
            // On a real device, activate-and-reset restarts the beacon, which drops the link. Here
            // only bootloaderMode is cleared: the connection and its Session stay up until the app
            // closes them.
            beacon.bootloaderMode = false;
        } else {
            return STATUS_NOT_SUPPORTED;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** One connection: sits between the shadow gatt and the app's callback. */
    private class Session extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Session(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            final int result = write(c.getUuid(), value == null ? new byte[0] : value);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(g, c, result);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }
    }
}
