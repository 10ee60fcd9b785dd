/*
 * Empty result marking that a setting change request has finished.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class ChangeSettingResponse extends Response {

    ChangeSettingResponse() {
    }
}
