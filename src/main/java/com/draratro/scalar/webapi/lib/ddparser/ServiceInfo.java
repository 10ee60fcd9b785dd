/*
 * Immutable pair of a service name and the URL built for it.
 */
package com.draratro.scalar.webapi.lib.ddparser;

public class ServiceInfo {
    public final String name;
    public final String url;

    ServiceInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
