/*
 * Declares an empty final class with no members and no behavior.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

public final class ProviderMarkerT2 {
}
