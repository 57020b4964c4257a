/*
 * Holds a command type and payload and frames them into one packet: a version byte of 1, the type
 * byte, a two-byte result code, a two-byte payload length, then the payload. Subclasses only
 * choose the type and payload, and getBytes always frames them with result code 0.
 */
package com.midarel.beacon.kit.connection;

/** A V4 command: its type and payload, framed as BeaconConfiguration's comment describes. */
public abstract class CmdRequest {
    private final int cmdType;
    private final byte[] payload;

    CmdRequest(int cmdType, byte[] payload) {
        this.cmdType = cmdType;
        this.payload = payload;
    }

    public int getCmdType() {
        return cmdType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getBytes() {
        return createPacket(cmdType, 0, payload);
    }

    /**
     * Codes and lengths are written big-endian and cut to 16 bits; payload must not be null, since
     * its length sizes the array. For type 5, code 0 and payload {a, b} the packet is 01 05 00 00
     * 00 02 a b.
     */
    public static byte[] createPacket(int type, int resultCode, byte[] payload) {
        byte[] packet = new byte[6 + payload.length];
        packet[0] = 1;
        packet[1] = (byte) type;
        packet[2] = (byte) (resultCode >> 8);
        packet[3] = (byte) resultCode;
        packet[4] = (byte) (payload.length >> 8);
        packet[5] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 6, payload.length);
        return packet;
    }
}
