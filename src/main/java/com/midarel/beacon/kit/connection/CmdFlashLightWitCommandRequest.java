/*
 * Wraps the given LED bytes as a V4 type 3 (LED) request packet.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdFlashLightWitCommandRequest extends CmdRequest {
    public CmdFlashLightWitCommandRequest(Beacon beacon, byte[] ledBytes) {
        super(3, ledBytes);
    }
}
