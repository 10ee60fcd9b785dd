package com.draratro.csx.quiver.dataloader.internal.loader;

/**
 * Names one resource to load: the server's base URL, the domain and resource name under it, and
 * an optional platform id. The metadata list of the resource is at
 * baseUrl/domain/[platformId/]resourceName.
 */
public class LoaderContext {
    private final String baseUrl;
    private final String domain;
    private final String resourceName;
    private String platformId;

    public LoaderContext(String baseUrl, String domain, String resourceName) {
        this.baseUrl = baseUrl;
        this.domain = domain;
        this.resourceName = resourceName;
    }

    public LoaderContext(LoaderContext source) {
        this(source.baseUrl, source.domain, source.resourceName);
        this.platformId = source.platformId;
    }

    public LoaderContext setPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getDomain() {
        return domain;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * The metadata list URL under another server base (a fallback server).
     */
    public String getMetadataListUrl(String base) {
        StringBuilder sb = new StringBuilder(base);
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
            sb.setLength(sb.length() - 1);
        }
        sb.append('/').append(domain).append('/');
        if (platformId != null && !platformId.isEmpty()) {
            sb.append(platformId).append('/');
        }
        return sb.append(resourceName).toString();
    }

    public String getMetadataListUrl() {
        return getMetadataListUrl(baseUrl);
    }

    /**
     * Identifies the resource; equal contexts share tasks and cache directories.
     */
    public String getId() {
        return getMetadataListUrl();
    }

    public String getTaskId() {
        return getId();
    }

    @Override
    public String toString() {
        return getId();
    }
}
