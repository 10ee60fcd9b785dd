/*
 * Opens a new play-item query on the service's list in the background and passes an OpenResponse
 * to the listener, if one was given. On success it saves the query for resume, stores the resume
 * position (current index, current mediaId, position 0) and sets the last-played date to -1.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class OpenRequest extends Request<OpenResponse> {
    private static final String TAG = "OpenRequest";

    private PlaybackService.OpenListener listener;
    private PlayItemQuery query;

    OpenRequest(PlaybackService service, PlaybackService.OpenListener l, PlayItemQuery query) {
        super(service);
        listener = l;
        this.query = query;
    }

    @Override
    protected void onCompleted(OpenResponse r) {
        if (listener != null) {
            listener.onOpenResponse(r);
        }
    }

    @Override
    protected OpenResponse executeInBackground() {
        SpLog.debug(TAG, "execute");
        // Set before the open attempt, so it stays set even when the open fails or the list is
        // empty.
        service.setPendingReset(true);

        PlayItemList items = service.getPlayItemList();
        if (!items.openNewQuery(query)) {
            SpLog.debug(TAG, "execute failed to open");
            return new OpenResponse();
        }
        // A list with no items counts as a failure: neither the query nor a resume position is
        // saved.
        if (items.getCount() <= 0) {
            SpLog.debug(TAG, "execute error size");
            return new OpenResponse();
        }
        ResumeInfo.savePlayItemQuery(service.getApplicationContext(), query);
        service.storeResumePosition(items.getIndex(), items.getCurrentInfo().mediaId, 0);
        service.setLastPlayedDate(-1L);

        SpLog.debug(TAG, "execute end");
        return new OpenResponse();
    }

    /**
     * The listener is not told about a cancelled open.
     */
    @Override
    protected void onCancelled(OpenResponse response) {
    }
}
