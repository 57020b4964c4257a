/*
 * Wraps received packet bytes, treating null as empty so getVersion gives 0 rather than failing.
 */
package com.midarel.beacon.kit.connection;

/** A received V4 packet; only its version byte is read here. */
public class CmdResponse {
    final byte[] bytes;

    public CmdResponse(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public int getVersion() {
        // The mask reads the version as 0 to 255 instead of a signed byte.
        return bytes.length > 0 ? bytes[0] & 0xFF : 0;
    }
}
