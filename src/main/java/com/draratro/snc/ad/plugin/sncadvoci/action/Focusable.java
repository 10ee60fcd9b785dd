/*
 * Declares a single query reporting whether the implementing object currently has focus.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Focusable {
    boolean isFocused();
}
