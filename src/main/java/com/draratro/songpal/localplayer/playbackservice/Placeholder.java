/*
 * An empty final class with no members or behavior.
 */
package com.draratro.songpal.localplayer.playbackservice;

public final class Placeholder {
}
