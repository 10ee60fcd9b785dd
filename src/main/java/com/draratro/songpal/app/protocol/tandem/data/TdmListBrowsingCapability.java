/*
 * Holds how a source's lists may be requested, with defaults of any order, one item per request,
 * browsing allowed and no preset memory.
 */
package com.draratro.songpal.app.protocol.tandem.data;

public class TdmListBrowsingCapability {
    public enum ItemReqOrder {
        ANY,
        ASCEND;
    }

    public enum PresetMemory {
        NOT_SUPPORT,
        SUPPORT;
    }

    public ItemReqOrder itemReqOrder = ItemReqOrder.ANY;
    public int itemsPerRequest = 1;
    public boolean canBrowse = true;
    public PresetMemory presetMemory = PresetMemory.NOT_SUPPORT;
}
