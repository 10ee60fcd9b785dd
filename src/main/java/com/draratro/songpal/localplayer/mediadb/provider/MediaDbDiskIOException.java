package com.draratro.songpal.localplayer.mediadb.provider;

/**
 * Exception for a disk I/O error of the media database
 */
public class MediaDbDiskIOException extends RuntimeException {
}
