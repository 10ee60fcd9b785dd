/*
 * Declares a final class with no members and no behavior.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

public final class DbItemListTag {
}
