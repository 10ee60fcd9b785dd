/*
 * Declares a membership test answering whether a given string key is contained.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface Lookup {
    boolean contains(String key);
}
