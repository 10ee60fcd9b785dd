/*
 * Reports an item's checked state and selected state as two separate flags.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface SelectableItem {
    boolean isChecked();

    boolean isSelected();
}
