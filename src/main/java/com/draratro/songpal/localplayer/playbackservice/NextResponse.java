/*
 * Empty result returned by NextRequest; it carries no data.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class NextResponse extends Response {
    NextResponse() {
    }
}
