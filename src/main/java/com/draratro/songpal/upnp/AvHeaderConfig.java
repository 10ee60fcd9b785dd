/*
 * Holds the values that go into the av and pa request headers and formats them into header
 * strings; every field is final, so an instance does not change after construction.
 */
package com.draratro.songpal.upnp;

/**
 * A configuration for {@code av:} and {@code pa:} headers.
 */
public class AvHeaderConfig {

    /**
     * Used until Upnp.setAvHeaderConfig replaces it with a new instance.
     */
    static final AvHeaderConfig DEFAULT = new AvHeaderConfig(
        "UPnP/1.0 DLNADOC/1.50",
        "5.0",
        "Example Devices Inc",
        "MobileApps",
        "v1.0.0");

    final String dlnaDoc;
    final String avVersion;
    final String companyName;
    final String modelName;
    final String appVersion;

    public AvHeaderConfig(String dlnaDoc, String avVersion, String companyName,
        String modelName, String appVersion) {
        this.dlnaDoc = dlnaDoc;
        this.avVersion = avVersion;
        this.companyName = companyName;
        this.modelName = modelName;
        this.appVersion = appVersion;
    }

    public String getDlnaDoc() {
        return dlnaDoc;
    }

    /**
     * dlnaDoc appears in neither header string and is read only through getDlnaDoc; with DEFAULT
     * this string ends in mv="v1.0.0" and toPaHeaderString gives pa="MobileApps".
     */
    public String toAvHeaderString() {
        return String.format("av=%s; cn=\"%s\"; mn=\"%s\"; mv=\"%s\"",
            avVersion, companyName, modelName, appVersion);
    }

    public String toPaHeaderString() {
        return String.format("pa=\"%s\"", modelName);
    }
}
