package com.draratro.csx.bda.remoteconfig;

/**
 * Holds the status, version and parsed contents of a configuration file.
 */
public class RemoteConfigObject {

    /**
     * All three fields are fixed at construction. Nothing here rejects null.
     */
    private final RemoteConfigStatus status;
    private final String version;
    private final ParsedConfig parsedConfig;

    /**
     * @param status Status of the configuration file
     * @param version Version of the configuration file
     * @param parsedConfig Parsed configuration data
     */
    public RemoteConfigObject(RemoteConfigStatus status, String version, ParsedConfig parsedConfig) {
        this.status = status;
        this.version = version;
        this.parsedConfig = parsedConfig;
    }

    /**
     * Gets the version of the configuration file.
     * @return Version of the configuration file
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets the parsed configuration data.
     * @return Parsed configuration data
     */
    public ParsedConfig getParsedConfig() {
        return parsedConfig;
    }

    /**
     * Gets the status of the configuration file.
     * @return status object
     */
    public RemoteConfigStatus getStatus() {
        return status;
    }

    /**
     * Status of the configuration file
     */
    public enum RemoteConfigStatus {

        /**
         * Exposed through getStatus.
         */
        ABSENT_CONFIG_FILE,

        NEW_CONFIG_FILE,

        SAME_AS_PREVIOUS_CONFIG_FILE,
    }

}
