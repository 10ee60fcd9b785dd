/*
 * Classifies a live-type string as a music service by exact, case-sensitive match against six
 * fixed values.
 */
package com.draratro.songpal.upnp.meta;

public class AvLiveType {
    /**
     * Indicate whether live type means a music service
     */
    public static boolean isMusicService(String liveType) {
        // Null, and any other string including a differently cased one, falls through to false.
        if ("MUSIC_SERVICE".equals(liveType)) return true;
        if ("MUSIC_SERVICE_RADIKO".equals(liveType)) return true;
        if ("MUSIC_SERVICE_MU".equals(liveType)) return true;
        if ("MUSIC_SERVICE_TUNEIN".equals(liveType)) return true;
        if ("MUSIC_SERVICE_DEEZER".equals(liveType)) return true;
		if ("MUSIC_SERVICE_PANDORA".equals(liveType)) return true;
        return false;
    }
}
