package com.draratro.songpal.scalar;

import androidx.annotation.NonNull;

/**
 * One API of a Scalar service: its name and version, e.g. "getEulaStatus" "1.1". A notification
 * (an API the device calls back) is told apart from a method of the same name and version.
 */
public final class ApiInfo {
    private final String name;
    private final String version;
    private final boolean isNotification;

    public ApiInfo(String name, String version) {
        this(name, version, false);
    }

    public ApiInfo(String name, String version, boolean isNotification) {
        this.name = name;
        this.version = version;
        this.isNotification = isNotification;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public boolean isNotification() {
        return isNotification;
    }

    /** "name:version", e.g. "getEulaStatus:1.1". */
    public String getId() {
        return name + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiInfo)) {
            return false;
        }
        ApiInfo other = (ApiInfo) o;
        return isNotification == other.isNotification
                && (name == null ? other.name == null : name.equals(other.name))
                && (version == null ? other.version == null : version.equals(other.version));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (version == null ? 0 : version.hashCode());
        return 31 * result + (isNotification ? 1 : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return getId() + (isNotification ? " (notification)" : "");
    }
}
