// Stands in for the bundled scanner-compat library's scan record (com.android.scanner, not on any registry):
// a parser of the advertisement's AD structures.
package com.android.scanner;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScanBLERecord {
    private static final int TYPE_UUID16_PARTIAL = 0x02;
    private static final int TYPE_UUID16 = 0x03;
    private static final int TYPE_UUID128_PARTIAL = 0x06;
    private static final int TYPE_UUID128 = 0x07;
    private static final int TYPE_SERVICE_DATA16 = 0x16;
    private static final int TYPE_MANUFACTURER = 0xFF;

    private List<ParcelUuid> serviceUuids;
    private final Map<ParcelUuid, byte[]> serviceData = new HashMap<ParcelUuid, byte[]>();
    private final SparseArray<byte[]> manufacturerData = new SparseArray<byte[]>();

    private ScanBLERecord() {
    }

    /** Parses the AD structures [len][type][data]; a malformed tail ends the parse. */
    public static ScanBLERecord parseFromBytes(byte[] bytes) {
        ScanBLERecord record = new ScanBLERecord();
        if (bytes == null) {
            // A null advert gives an empty record here; Android's ScanRecord.parseFromBytes
            // returns null instead.
            return record;
        }
        int pos = 0;
        while (pos < bytes.length) {
            int len = bytes[pos] & 0xFF;
            if (len == 0 || pos + 1 + len > bytes.length) {
                // A bad length keeps the structures parsed so far, whereas Android's ScanRecord
                // drops them all and keeps only the raw bytes.
                break;
            }
            int type = bytes[pos + 1] & 0xFF;
            int start = pos + 2;
            int dataLen = len - 1;
            switch (type) {
                case TYPE_UUID16_PARTIAL:
                case TYPE_UUID16:
                    for (int i = start; i + 2 <= start + dataLen; i += 2) {
                        record.addServiceUuid(uuid16(bytes, i));
                    }
                    break;
                case TYPE_UUID128_PARTIAL:
                case TYPE_UUID128:
                    for (int i = start; i + 16 <= start + dataLen; i += 16) {
                        StringBuilder sb = new StringBuilder();
                        for (int k = 15; k >= 0; k--) {
                            sb.append(String.format(Locale.US, "%02X", bytes[i + k]));
                            if (k == 12 || k == 10 || k == 8 || k == 6) {
                                sb.append('-');
                            }
                        }
                        record.addServiceUuid(ParcelUuid.fromString(sb.toString()));
                    }
                    break;
                case TYPE_SERVICE_DATA16:
                    if (dataLen >= 2) {
                        byte[] data = new byte[dataLen - 2];
                        System.arraycopy(bytes, start + 2, data, 0, data.length);
                        record.serviceData.put(uuid16(bytes, start), data);
                    }
                    break;
                case TYPE_MANUFACTURER:
                    if (dataLen >= 2) {
                        int id = (bytes[start] & 0xFF) | ((bytes[start + 1] & 0xFF) << 8);
                        byte[] data = new byte[dataLen - 2];
                        System.arraycopy(bytes, start + 2, data, 0, data.length);
                        record.manufacturerData.put(id, data);
                    }
                    break;
                // Android's ScanRecord also reads 32-bit UUID lists, 32- and 128-bit service data,
                // the local name and the TX power level; this stub skips them.
                default:
                    break;
            }
            pos += 1 + len;
        }
        return record;
    }

    private static ParcelUuid uuid16(byte[] bytes, int i) {
        int v = (bytes[i] & 0xFF) | ((bytes[i + 1] & 0xFF) << 8);
        return UuidUtils.parseUuid(String.format(Locale.US, "%04X", v));
    }

    private void addServiceUuid(ParcelUuid uuid) {
        if (serviceUuids == null) {
            serviceUuids = new ArrayList<ParcelUuid>();
        }
        serviceUuids.add(uuid);
    }

    /** The advertised service UUIDs, or null when the advert has no UUID list. */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public List<ParcelUuid> b() {
        return getServiceUuids();
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return serviceData.get(uuid);
    }

    public byte[] a(ParcelUuid uuid) {
        return getServiceData(uuid);
    }

    /** Manufacturer data for the company id (little-endian in the advert), without the id. */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerData.get(manufacturerId);
    }
}
