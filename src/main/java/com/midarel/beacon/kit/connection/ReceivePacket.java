/*
 * Accumulates the incoming chunks of one packet and reports after each whether the payload length
 * announced in the six-byte header has fully arrived.
 */
package com.midarel.beacon.kit.connection;

import java.io.ByteArrayOutputStream;

/** Joins the chunks of one V4 packet until its header's payload length has arrived. */
public class ReceivePacket {
    /**
     * The buffer is never cleared, so one instance gathers exactly one packet.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** 1 = more to come, 2 = complete, 3 = error (no bytes, or more than the header announced). */
    public int appendPacketBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 3;
        }
        received.write(bytes, 0, bytes.length);
        byte[] all = received.toByteArray();
        // Until all six header bytes are in, the length is unknown, so more is always awaited.
        if (all.length < 6) {
            return 1;
        }
        // A header length of 0x0003 gives a total of 9: 8 bytes means wait, 9 means complete, and
        // 10 means error.
        int total = 6 + (((all[4] & 0xFF) << 8) | (all[5] & 0xFF));
        return all.length < total ? 1 : all.length == total ? 2 : 3;
    }

    public byte[] getReceivedPacketBytes() {
        return received.toByteArray();
    }
}
