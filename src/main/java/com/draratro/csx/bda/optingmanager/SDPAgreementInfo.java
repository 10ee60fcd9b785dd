package com.draratro.csx.bda.optingmanager;

import java.util.Map;

/**
 * Agreement held by the Opting Manager Web API, as a HTTP/Get agreement request returns it:
 * whether the user agreed, when (millisecond), the attributes (null when the response had none)
 * and the user's matching information.
 */
public class SDPAgreementInfo {
    private final boolean isAgreed;
    private final long requestedAt;
    private final Map<String, String> attributes;
    private final SDPMatchingInfo matchingInfo;

    SDPAgreementInfo(boolean isAgreed, long requestedAt, Map<String, String> attributes,
                     SDPMatchingInfo matchingInfo) {
        this.isAgreed = isAgreed;
        this.requestedAt = requestedAt;
        this.attributes = attributes;
        this.matchingInfo = matchingInfo;
    }

    public boolean isAgreed() {
        return isAgreed;
    }

    public long getRequestedAt() {
        return requestedAt;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public SDPMatchingInfo getMatchingInfo() {
        return matchingInfo;
    }
}
