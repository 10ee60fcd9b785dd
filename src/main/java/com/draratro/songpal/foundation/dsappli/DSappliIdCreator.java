package com.draratro.songpal.foundation.dsappli;

import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.util.SpLog;

/**
 * Generate DeviceId from DSAppli. 
 */
public class DSappliIdCreator {
    /**
     * Log tag for this class.
     */
    private static final String tag = DSappliIdCreator.class.getSimpleName();
    
    /**
     * @param appli From this DSappli, generate the DeviceId.
     * @param provider An entity capable of generating a DeviceId.
     * @return A DeviceId created from the information of DSappli, may return null when the Bluetooth address is invalid.
     * @throws IllegalArgumentException when the information does not contain a Bluetooth address.
     */
    public static DeviceId create(DSappli appli, DeviceIdProvider provider) {
        DeviceId did = null;
        // A missing address is treated as a caller error and throws. A malformed one only produces
        // null, so callers must handle both outcomes.
        if (appli.getCapability().bdaddr == null) {
            SpLog.error(tag, "DSappli capability bdAddress is null !!");
            throw new IllegalArgumentException();
        } 
        try {
            did = provider.findByBdAddress(new BdAddress(appli.getCapability().bdaddr));
        }
        catch (IdSyntaxException e) {
            // An IdSyntaxException thrown while building or resolving the address is logged at
            // debug level only, and did stays null.
            SpLog.debug(tag, "Invalid bdAddress", e);
        }

        return did;
    }

    /**
     * Private constructor for keep from getting an instance of this class.
     */
    private DSappliIdCreator() {
        // Do nothing.
    }
}
