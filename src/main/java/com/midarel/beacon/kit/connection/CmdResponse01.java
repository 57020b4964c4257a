/*
 * Splits a received packet into its type, big-endian result code and payload, reading the same
 * six-byte header that CmdRequest.createPacket writes.
 */
package com.midarel.beacon.kit.connection;

/** A version-1 packet: type, result code and payload (see BeaconConfiguration). */
public class CmdResponse01 extends CmdResponse {
    private final int type;
    private final int resultCode;
    private final byte[] payload;

    public CmdResponse01(byte[] bytes) {
        super(bytes);
        // A packet shorter than the header reads as type -1 and result code -1, with an empty
        // payload.
        if (this.bytes.length < 6) {
            type = -1;
            resultCode = -1;
            payload = new byte[0];
        } else {
            type = this.bytes[1] & 0xFF;
            resultCode = ((this.bytes[2] & 0xFF) << 8) | (this.bytes[3] & 0xFF);
            // The announced length is capped at the bytes actually present: a header announcing 10
            // with only 4 bytes after it gives a 4-byte payload.
            int length = Math.min(((this.bytes[4] & 0xFF) << 8) | (this.bytes[5] & 0xFF), this.bytes.length - 6);
            payload = new byte[length];
            System.arraycopy(this.bytes, 6, payload, 0, length);
        }
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getPayload() {
        return payload;
    }
}
