/*
 * Declares a single query reporting whether the implementing object is currently expanded.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Expandable {
    boolean isExpanded();
}
