/*
 * Reduces a JSON fragment holding an IPv6 DNS entry to the string "true" or "false", saying
 * whether its last quoted value is an IPv6 address. The address itself is not returned. The check
 * relies on hasPrefixLength and isIpV6Address from IpV6Filter.
 */
package com.draratro.songpal.concierge.piiMaskFilter;

import com.draratro.songpal.util.SpLog;

public class IpV6DNSFilter  extends IpV6Filter {

    private static final String logTag = IpV6DNSFilter.class.getSimpleName();

    /**
     * Non-empty input containing "null" anywhere returns null instead of a verdict. Otherwise the
     * last quoted value is checked, for example "fe80::1/64" from {"dns":"fe80::1/64"}. When
     * hasPrefixLength reports a prefix, only the text before the last '/' is validated.
     */
    protected static String checkIpV6Dns(String jsonData) {
        if ( !jsonData.isEmpty() && jsonData.contains("null")) {
            return null;
        }

        String  IpV6Data = ConciergePIIMaskFilterUtil.extractLastQuoted(jsonData);

        int end_length = IpV6Data.length();
        boolean isLongMask = hasPrefixLength(IpV6Data);
        boolean isIpData;

        // Strip a trailing "/prefix" before validating the address
        if (isLongMask == true) {
            isIpData = isIpV6Address(IpV6Data.substring(0, IpV6Data.lastIndexOf("/")));
        } else {
            isIpData = isIpV6Address(IpV6Data.substring(0, end_length));
        }

        String IpVersion6_Data = (isIpData ? "true" : "false");
        return IpVersion6_Data;
    }

    /**
     * Logs the raw fragment, then returns the verdict from checkIpV6Dns unchanged.
     */
    public static String getFilteredIpV6DnsData(String jsonData) {
        SpLog.error(logTag, " getFilteredIpV6DNSdata jsonData " + jsonData);
        return checkIpV6Dns(jsonData);
    }
}
