package com.draratro.songpal.app.protocol.tandem.util;

import com.draratro.songpal.tandemfamily.tandem.Tandem;

public final class SourceNumberUtil {

    /**
     * @param tandem The Tandem connection, may be null
     * @return 0xFF for protocol versions below 0x5000, otherwise 0x01
     */
    public static int getSourceNumber(Tandem tandem) {
        // With no connection, 0x01 is returned, the same value as for newer protocol versions.
        if (tandem == null) {
            return 0x01;
        }

        // Example: version 0x4FFF gives 0xFF, while 0x5000 and above give 0x01.
        if (tandem.getCapability().protocolVersion < 0x5000) {
            return 0xFF;
        }

        return 0x01;
    }
}
