package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Properties for configuration
 */
public class Properties {
    private static final String logTag = "Properties";
    /**
     * Fields are package-private so the finder reads them directly. Setters store values
     * unchecked; they are checked when passed to setProperties.
     */
    int mx;
    final Set<String> networkInterfaces;
    final Map<String, Boolean> searchTargets;
    NotificationFilter notificationFilter;
    boolean loopbackMode;
    boolean cacheControl;
    float maxAgeMultiplier;

    /**
     * Constructs a Properties instance with the configuration of the given
     * UpnpDeviceFinderCore instance.
     *
     * @param finder Copy properties from the instance
     */
    Properties(UpnpDeviceFinderCore finder) {
        // Collections are copied, so edits here do not affect the finder until the instance is
        // passed to setProperties. A finder searching all reports the single target ssdp:all,
        // which applies back as search-all.
        mx = finder.ssdpIO.mx;
        searchTargets = new HashMap<String, Boolean>(finder.ssdpIO.searchTargets);
        networkInterfaces = new HashSet<String>(finder.ssdpIO.searchSockets.keySet());
        notificationFilter = finder.statusManager.notificationFilter;
        loopbackMode = finder.ssdpIO.loopbackMode;
        // cacheControl mirrors StatusManager.enabled.
        cacheControl = finder.statusManager.enabled;
        maxAgeMultiplier = finder.statusManager.maxAgeMultiplier;
    }
    /**
     * Sets whether cached devices expire after their max-age.
     *
     * @param cacheControl If this parameter is false, no expiry is scheduled for discovered
     *            devices, so no lost event is raised by cache expiry.
     * @return same one
     */
    public Properties setCacheControl(boolean cacheControl) {
        this.cacheControl = cacheControl;
        return this;
    }

    /**
     * Sets MX header field in M-SEARCH request.<br>
     *
     * @param mx MaxWait value for M-SEARCH request, from 1 to 120 sec. If invalid value is set,
     *            {@link Properties#isValid()} returns false.
     * @return same one
     */
    public Properties setMx(int mx) {
        this.mx = mx;
        return this;
    }

    /**
     * Sets MaxAgeMultiplier.<br>
     * This is a multiplier value for the max-age. When the multiplied max-age is expired, the
     * device is removed from the cache and reported as lost.
     *
     * @param multiplier Multiplier to MaxAge time, 1.0f or larger.
     * @return same one
     */
    public Properties setMaxAgeMultiplier(float multiplier) {
        this.maxAgeMultiplier = multiplier;
        return this;
    }

    /**
     * Sets a notification filter.<br>
     * This parameter defines which kind of re-discovery should be filtered or not. By default,
     * {@link NotificationFilter} is set to
     * {@link NotificationFilter#UUID_AND_LOCATION}.
     *
     * @param filter {@link NotificationFilter} mode to use.
     * @return same one
     */
    public Properties setNotificationFilter(NotificationFilter filter) {
        this.notificationFilter = filter;
        return this;
    }

    /**
     * Sets network interfaces to use. Null or empty names are ignored. If no interface is set,
     * the system default interface is used.
     *
     * @param interfaces Names of network interfaces
     * @return same one
     */
    public Properties setNetworkInterfaces(String... interfaces) {
        // Clears first, so each call replaces the previous set, and calling with nothing restores
        // the default interface.
        networkInterfaces.clear();
        if (interfaces == null || interfaces.length == 0) {
            return this;
        }

        for (String interfaceName : interfaces) {
            if (interfaceName != null && interfaceName.length() != 0) {
                networkInterfaces.add(interfaceName);
            }
        }
        return this;
    }

    /**
     * Sets a list of search target strings. If no string, null, or only "ssdp:all" is given, all
     * available UPnP devices will be discovered. Null or empty strings are ignored.
     *
     * @param targets An array of target values
     * @return same one
     */
    public Properties setSearchTargets(String... targets) {
        searchTargets.clear();
        if (targets == null || targets.length == 0) {
            return this;
        }

        // A lone ssdp:all is stored as an empty set; both mean search all.
        if (targets.length == 1 && "ssdp:all".equals(targets[0])) {
            // Handle single "ssdp:all" as empty.
            return this;
        }

        // ssdp:all given together with other targets is stored here and later rejected by isValid.
        for (String target : targets) {
            if (target != null && target.length() != 0) {
                searchTargets.put(target, true);
            }
        }
        return this;
    }

    /**
     * Resets search targets, so that all devices are searched.
     *
     * @return same one
     */
    public Properties resetSearchTargets() {
        return setSearchTargets();
    }

    /**
     * Resets network interfaces.<br>
     * After calling this method, the default network interface will be used.
     *
     * @return same one
     * @see #setNetworkInterfaces(String...)
     */
    public Properties resetNetworkInterfaces() {
        return setNetworkInterfaces();
    }

    /**
     * setProperties throws IllegalArgumentException when this is false.
     */
    boolean isValid() {
        return validateMx() && validateSearchTargets() && validateNotificationFilter()
                && validateMaxAgeMultiplier();
    }

    private boolean validateNotificationFilter() {
        if (notificationFilter == null) {
            DFLogger.logWarning(logTag, "Invalid NotificationFilter: must not be null.");
            return false;
        }
        return true;
    }

    private boolean validateMx() {
        // Range is 1 to 120 inclusive.
        if (mx < 1 || 120 < mx) {
            DFLogger.logWarning(logTag, "Invalid MX: MX value must be from 1 to 120");
            return false;
        }
        return true;
    }

    private boolean validateMaxAgeMultiplier() {
        // A multiplier below 1.0 would expire devices before their advertised max-age.
        if (maxAgeMultiplier < 1.0f) {
            DFLogger.logWarning(logTag, "Invalid MaxAgeMultiplier: must not be smaller than 1.0f");
            return false;
        }
        return true;
    }

    private boolean validateSearchTargets() {
        // A single ssdp:all entry is allowed.
        if (1 < searchTargets.size() && searchTargets.containsKey("ssdp:all")) {
            DFLogger.logWarning(logTag,
                    "Invalid ST: \"ssdp:all\" is not allowed to be use with others.");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ST: ").append(searchTargets.keySet())
                .append("\nNIF: ").append(networkInterfaces)
                .append("\nFilter: ").append(notificationFilter)
                .append("\nMulticastSocket LoopbackMode: ").append(loopbackMode)
                .append("\nCacheControl: ").append(cacheControl)
                .append("\nMaxAgeMultiplier: ").append(maxAgeMultiplier);
        return sb.toString();
    }
}
