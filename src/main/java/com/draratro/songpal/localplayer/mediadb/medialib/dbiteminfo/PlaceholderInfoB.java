/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

public final class PlaceholderInfoB {}
