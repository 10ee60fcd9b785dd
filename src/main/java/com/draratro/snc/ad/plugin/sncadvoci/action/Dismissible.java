/*
 * Declares a single query reporting whether the implementing object has been dismissed.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Dismissible {
    boolean isDismissed();
}
