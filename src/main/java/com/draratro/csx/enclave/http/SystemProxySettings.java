/*
 * Builds an HTTP proxy URL from the JVM's http.proxyHost and http.proxyPort system properties. It
 * logs and returns null when either is empty or unset.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;
import com.draratro.csx.enclave.util.StringUtil;

@Keep
public class SystemProxySettings {

    private static final String logTag = SystemProxySettings.class.getSimpleName() + ".java";

    private SystemProxySettings() {
    }

    @Keep
    public static String getHttpProxy() {
        final String host = System.getProperty("http.proxyHost");
        if (StringUtil.isEmpty(host)) {
            CommonLog.info(logTag, "getHttpProxy() host not found");
            return null;
        }
        final String port = System.getProperty("http.proxyPort");
        if (StringUtil.isEmpty(port)) {
            CommonLog.info(logTag, "getHttpProxy() port not found");
            return null;
        }
        return "http://" + host + ":" + port;
    }
}
