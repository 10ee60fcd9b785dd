/*
 * Declares a predicate that accepts or rejects a single integer index.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface IndexFilter {
    boolean accepts(int index);
}
