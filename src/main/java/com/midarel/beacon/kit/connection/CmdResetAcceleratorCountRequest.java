/*
 * Builds a type-6 command with an empty payload, giving a bare six-byte packet.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdResetAcceleratorCountRequest extends CmdRequest {
    public CmdResetAcceleratorCountRequest(Beacon beacon) {
        super(6, new byte[0]);
    }
}
