/*
 * Sends the given password bytes unchanged as the payload of a type-2 command.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdSetPasswordRequest extends CmdRequest {
    public CmdSetPasswordRequest(Beacon beacon, byte[] password) {
        super(2, password);
    }
}
