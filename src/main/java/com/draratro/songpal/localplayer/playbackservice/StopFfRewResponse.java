package com.draratro.songpal.localplayer.playbackservice;

/**
 * Response for a StopFfRewRequest.
 */
public class StopFfRewResponse extends Response{
    /**
     * Package-private, so only this package creates these responses.
     */
    StopFfRewResponse() {}
}
