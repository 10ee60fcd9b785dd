/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.songpal.localplayer.playbackservice;

public final class PlaybackServiceHelpers {
}
