/*
 * Declares two boolean queries: whether the implementer is shown and whether it is ready.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface VisibilityProvider {
    boolean isShown();
    boolean isReady();
}
