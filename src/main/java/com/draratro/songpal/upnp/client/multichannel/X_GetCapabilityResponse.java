/*
 * Wraps the capability reply, exposing the pair id and a list built from the comma-separated
 * Capability argument.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

import java.util.ArrayList;
import java.util.List;

public class X_GetCapabilityResponse extends SoapResponse {
    X_GetCapabilityResponse(SoapResponse response) {
        super(response);
    }

    public List<GroupCapability> getGroupCapabilities() {
        String capabilities = getArgument("Capability");
        // A missing argument gives a new, empty, mutable list, never null.
        if (capabilities == null) {
            return new ArrayList<>();
        } else {
            // Items are not trimmed: "A, B" splits into "A" and " B". An empty string still yields
            // one empty item, and each item goes to GroupCapability.fromValue.
            String[] data = capabilities.split(",");
            List<GroupCapability> groupCapabilities = new ArrayList<>();
            for (String value : data) {
                groupCapabilities.add(GroupCapability.fromValue(value));
            }

            return groupCapabilities;
        }
    }

    public String getPairId() {
        return getArgument("PairID");
    }
}
