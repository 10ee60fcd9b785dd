/*
 * Declares one setter that passes a checked flag to the implementing object.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface ToggleTarget {
    void setChecked2(boolean checked);
}
