/*
 * Predicate that decides from a parsed DescriptionContent whether a device is accepted.
 */
package com.draratro.songpal.foundation.upnp;

import com.draratro.songpal.upnp.device.DescriptionContent;

public interface UpnpAcceptanceFilter {
    boolean accepts(DescriptionContent dd);
}
