package com.heytap.addon.oshare;

import com.color.oshare.ColorOshareDevice;
import com.oplus.oshare.OplusOshareDevice;

/**
 * A nearby-share device as the callbacks hand it on, wrapping the platform's own device type.
 */
public class OshareDevice {
    private ColorOshareDevice colorDevice;
    private OplusOshareDevice oplusDevice;

    public OshareDevice(ColorOshareDevice colorDevice) {
        this.colorDevice = colorDevice;
    }

    public OshareDevice(OplusOshareDevice oplusDevice) {
        this.oplusDevice = oplusDevice;
    }
}
