/*
 * Builds a type-5 command with an empty payload, so its packet is the six-byte header alone.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdReloadSensorDataRequest extends CmdRequest {
    public CmdReloadSensorDataRequest(Beacon beacon) {
        super(5, new byte[0]);
    }
}
