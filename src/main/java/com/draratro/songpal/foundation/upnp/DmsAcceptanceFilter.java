/*
 * Predicate that decides from a device's DescriptionContent whether that device is accepted.
 */
package com.draratro.songpal.foundation.upnp;

import com.draratro.songpal.upnp.device.DescriptionContent;

public interface DmsAcceptanceFilter {
    boolean accepts(DescriptionContent content);
}
