/*
 * Empty response returned by SetShuffleModeRequest when its work finishes.
 */
package com.draratro.songpal.localplayer.playbackservice;

/**
 * Response for SetShuffleModeRequest.
 */
public class SetShuffleModeResponse extends Response{
    SetShuffleModeResponse() {}
}
