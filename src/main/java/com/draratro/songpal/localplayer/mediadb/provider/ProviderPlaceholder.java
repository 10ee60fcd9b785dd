/*
 * Declares an empty final class that has no declared fields, methods or constructors.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

public final class ProviderPlaceholder { }
