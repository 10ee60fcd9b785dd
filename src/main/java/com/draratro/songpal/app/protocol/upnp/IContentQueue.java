/*
 * Contract for the per-device play queue that ContentQueueManager hands out: setContents loads
 * tracks with a start position; getCurrent, getNext, getPrevious and getAutoNextContent peek; and
 * next, previous and playNextAuto move and return the track moved to.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;

import java.util.List;

public interface IContentQueue {

    void bindService(PlaybackService service);

    int size();

    void setContents(List<DlnaContent> tracks, int startPosition);

    DlnaContent getAutoNextContent();

    DlnaContent getCurrent();

    DlnaContent getPrevious();

    DlnaContent next();

    DlnaContent playNextAuto();

    PlayMode getPlayMode();

    DlnaContent previous();

    void setPlayMode(PlayMode playMode);

    void updateContents(List<DlnaContent> newContents);

    DlnaContent getNext();
}
