/*
 * Describes one load request: a base URL, domain, resource name and certificate URL are required
 * at construction, and a platform id can be added later. Each invalid argument is logged as a
 * warning and then rejected with DataLoaderIllegalArgumentException, so a constructed request
 * always holds all four required values.
 */
package com.draratro.csx.quiver.dataloader;

import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;

import java.net.URL;

import okhttp3.Headers;

public class DataLoaderRequest {
    private static final String logTag = "DataLoaderRequest";

    private final URL baseUrl;
    private final String domain;
    private final String resourceName;
    private final URL certificateUrl;
    private String platformId;
    private Headers headers;

    public DataLoaderRequest(URL baseUrl, String domain, String resourceName, URL certificateUrl) {
        // Checks run in a fixed order and stop at the first failure, so a request with both a null
        // base URL and an empty domain reports only the base URL.
        if (baseUrl == null) {
            DataLoaderLogger.getInstance().warn(logTag, "baseUrl is null.");
            throw new DataLoaderIllegalArgumentException("baseUrl cannot be null.");
        } else if (StringUtil.isNullOrEmpty(domain)) {
            DataLoaderLogger.getInstance().warn(logTag, "domain is null or empty.");
            throw new DataLoaderIllegalArgumentException("domain cannot be null or empty.");
        } else if (StringUtil.isNullOrEmpty(resourceName)) {
            DataLoaderLogger.getInstance().warn(logTag, "resourceName is null or empty.");
            throw new DataLoaderIllegalArgumentException("resourceName cannot be null or empty.");
        } else if (certificateUrl == null) {
            DataLoaderLogger.getInstance().warn(logTag, "certificateUrl is null.");
            throw new DataLoaderIllegalArgumentException("certificateUrl cannot be null.");
        } else {
            this.baseUrl = baseUrl;
            this.domain = domain;
            this.resourceName = resourceName;
            this.certificateUrl = certificateUrl;
        }
    }

    public URL getBaseUrl() {
        return this.baseUrl;
    }

    public URL getCertificateUrl() {
        return this.certificateUrl;
    }

    public Headers getHeaders() {
        return this.headers;
    }

    public String getDomain() {
        return this.domain;
    }

    @Deprecated
    public String getPlatformId() {
        return this.platformId;
    }

    public String getResourceName() {
        return this.resourceName;
    }

    @Deprecated
    public void setPlatformId(String platformId) {
        // A rejected value throws before assignment, which leaves any earlier platform id in
        // place.
        if (StringUtil.isNullOrEmpty(platformId)) {
            DataLoaderLogger.getInstance().warn(logTag, "platformId is null or empty.");
            throw new DataLoaderIllegalArgumentException("platformId cannot be null or empty.");
        } else {
            this.platformId = platformId;
        }
    }
}
