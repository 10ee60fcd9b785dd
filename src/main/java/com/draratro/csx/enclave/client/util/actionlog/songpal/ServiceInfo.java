package com.draratro.csx.enclave.client.util.actionlog.songpal;

/**
 * Holds a single service name, which is null until it is set.
 */
public class ServiceInfo {
    /** service name. */
    private String serviceName = null;

    /**
     * Gets service name.
     * 
     * @return service name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets service name.
     * 
     * @param serviceName
     *            name of the service.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

}
