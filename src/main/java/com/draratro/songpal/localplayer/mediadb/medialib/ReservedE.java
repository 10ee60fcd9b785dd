/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

public final class ReservedE {
}
