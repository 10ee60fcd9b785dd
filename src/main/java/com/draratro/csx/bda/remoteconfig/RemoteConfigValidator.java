package com.draratro.csx.bda.remoteconfig;

/**
 * RemoteConfigClient.initialize requires a non-null instance and rejects null.
 */
public interface RemoteConfigValidator {

    /**
     * Parses the downloaded configuration data.
     * @param jsonData The downloaded configuration data
     * @return The parsed configuration
     */
    ParsedConfig parse(String jsonData);

    /**
     * @return The default parsed configuration
     */
    ParsedConfig parseDefault();
}
