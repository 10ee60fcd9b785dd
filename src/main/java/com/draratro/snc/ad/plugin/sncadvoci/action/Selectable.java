/*
 * Declares a single query reporting whether the implementing object is currently selected.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Selectable {
    boolean isSelected();
}
