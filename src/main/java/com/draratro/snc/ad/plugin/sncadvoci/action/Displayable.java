/*
 * Declares a single query reporting whether the implementing object is currently displayed.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Displayable {
    boolean isDisplayed();
}
