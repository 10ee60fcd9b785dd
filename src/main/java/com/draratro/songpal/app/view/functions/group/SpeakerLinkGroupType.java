/*
 * Names eight speaker link group kinds, including an UNKNOWN constant.
 */
package com.draratro.songpal.app.view.functions.group;

public enum SpeakerLinkGroupType {
    MULTI_ROOM,
    MULTI_CHANNEL_STEREO,
    MULTI_CHANNEL_SURROUND,
    SPEAKER_ADD,
    STEREO_PAIR,
    PARTY_CHAIN,
    PARTY_CONNECT,
    UNKNOWN
}
