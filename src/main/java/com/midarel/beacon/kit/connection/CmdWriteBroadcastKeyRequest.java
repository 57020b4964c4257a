/*
 * Sends the given broadcast key bytes unchanged as the payload of a type-7 command.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdWriteBroadcastKeyRequest extends CmdRequest {
    public CmdWriteBroadcastKeyRequest(Beacon beacon, byte[] broadcastKey) {
        super(7, broadcastKey);
    }
}
