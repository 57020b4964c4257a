/*
 * Builds a type-4 command with no payload, sent as the six-byte header alone.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdResetToFactoryRequest extends CmdRequest {
    public CmdResetToFactoryRequest(Beacon beacon) {
        super(4, new byte[0]);
    }
}
