package com.draratro.songpal.localplayer.mediadb.provider;

/**
 * Exception for a corrupt media database
 */
public class MediaDbCorruptException extends RuntimeException {
}
