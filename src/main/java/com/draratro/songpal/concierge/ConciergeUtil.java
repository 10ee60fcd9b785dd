/*
 * Decides whether a URL belongs to the support solution site by matching substrings against the
 * production and QA base URLs from SolutionsServer and against two fixed host fragments.
 */
package com.draratro.songpal.concierge;

import com.draratro.songpal.util.TextUtils;

import jp.co.draratro.support_sdk.server.SolutionsServer;

public class ConciergeUtil {

    /**
     * Filtering url if it's a support url, needed for the concierge solution
     */
    private static final String primaryDomain = SolutionsServer.PRODUCTION.getBaseUrl();
    private static final String qaDomain = SolutionsServer.QA.getBaseUrl();

    /**
     * Each check is a plain substring match. A URL containing either base URL returns true. One
     * containing "devices.example" or "helpdesk.example" returns true only if it also contains
     * "/direct/", so .../direct/abc is true and .../faq/abc is false. Input flagged by
     * TextUtils.isEmpty returns false.
     */
    public static boolean isSupportUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains(qaDomain)) {
            return true;
        } else if (url.contains(primaryDomain)) {
            return true;
        } else if ((url.contains("devices.example") || url.contains("helpdesk.example")) && url.contains("/direct/")) {
            return true;
        }
        return false;
    }

}
