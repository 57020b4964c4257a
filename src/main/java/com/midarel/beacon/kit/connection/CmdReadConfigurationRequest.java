/*
 * Builds the V4 type 0 request that reads the configuration, with an empty payload.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;

public class CmdReadConfigurationRequest extends CmdRequest {
    public CmdReadConfigurationRequest(Beacon beacon) {
        super(0, new byte[0]);
    }
}
