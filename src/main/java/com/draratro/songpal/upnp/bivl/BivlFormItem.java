/*
 * Base class for form items; toItem returns BivlItem.EMPTY unless a subclass overrides it.
 */
package com.draratro.songpal.upnp.bivl;

public abstract class BivlFormItem {
    protected BivlItem toItem() {
        return BivlItem.EMPTY;
    }
}
