/*
 * Holds the client's software name, software version, hardware type and client id as four nullable
 * strings. Plain setters fill them, and annotated getters read them. Each @Restriction on a getter
 * attaches a length range and a regular-expression pattern to that value.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class CommonInfo {

    /** soft */
    private String software = null;

    /** soft version */
    private String softwareVersion = null;

    /** hard type */
    private String hardType = null;

    /** client id */
    private String clientId = null;

    public void setSoftware(String software) {
        this.software = software;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns client id
     * 
     * @return String
     */
    @Restriction(pattern = "^[0-9a-fA-F]{40}$")
    public String getClientId() {
        return clientId;
    }

    /**
     * The pattern accepts one non-space character, or two or more characters whose first and last
     * are not spaces, so "a b" matches but " ab" does not. The annotation also carries minValue 1
     * and maxValue 128.
     */
    @Restriction(maxValue = 128L, minValue = 1L,
            pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getHardType() {
        return hardType;
    }

    @Restriction(maxValue = 128L, minValue = 1L,
            pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getSoftware() {
        return software;
    }

    @Restriction(maxValue = 128L, minValue = 1L,
            pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getSoftwareVersion() {
        return softwareVersion;
    }

}
