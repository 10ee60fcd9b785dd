package com.draratro.songpal.scalar;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * A service provider app that a device names in its application list, with where to get it.
 * Screens hand it on to each other in their arguments, so it is Serializable.
 */
public final class ServiceProviderApp implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String appName;
    private final String iconUrl;
    private final String downloadUrl;
    private final String packageName;
    @Nullable
    private final Boolean coupon;
    private final ApplicationCastType castType;

    public ServiceProviderApp(String appName, String iconUrl, String downloadUrl, String packageName,
                              @Nullable Boolean coupon, ApplicationCastType castType) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
        this.coupon = coupon;
        this.castType = castType;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The store page of the app: its download URL. */
    public String getStoreUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public ApplicationCastType getCastType() {
        return castType;
    }
}
