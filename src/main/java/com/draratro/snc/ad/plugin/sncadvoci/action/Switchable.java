/*
 * Declares one setter that switches the implementing object between active and inactive.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Switchable {
    void setActive(boolean active);
}
