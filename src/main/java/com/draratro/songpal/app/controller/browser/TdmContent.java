/*
 * Storage node keyed by a TdmBrowseItem that takes its title and URI string from the item it
 * currently holds. It always reports that it needs loading. When no parent was given, it builds a
 * container one position up from the item's own position.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.protocol.tandem.data.TdmBrowseItem;

public class TdmContent extends StorageItem<TdmContent, TdmBrowseItem> {
    private TdmBrowseItem browseItem;

    TdmContent(final TdmBrowseItem item, final TdmContent parent) {
        super(item, item.getTitle(), item.hasChildren(), parent);
        this.browseItem = item;
    }

    @Override public String getUriString() {
        return browseItem.getIdString();
    }

    /**
     * Always true, so the loaded flag of the base class is never consulted for these items.
     */
    @Override public boolean needsLoading() {
        return true;
    }

    @Override public TdmContent getParent() {
        if (super.getParent() != null) {
            return (TdmContent) super.getParent();
        }

        // For position 2 this returns a container at position 1 with the same source and flags;
        // for position 0 it returns one at position -1.
        if (browseItem != null && browseItem.getPosition() >= 0) {
            final TdmBrowseItem parentDummy = TdmBrowseItem.createContainer(browseItem.getSourceId().byteCode(),
                    browseItem.getFlags(), browseItem.getPosition() - 1, 0, 0);
            return new TdmContent(parentDummy, null);
        }

        return null;
    }

    /**
     * Only the title and URI string follow this item; the key used for equality stays as given to
     * the constructor.
     */
    public void setBrowseItem(final TdmBrowseItem item) {
        this.browseItem = item;
    }

    @Override public String getTitle() {
        return browseItem.getTitle();
    }
}
