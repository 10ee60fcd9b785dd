package com.draratro.songpal.app.actionlog.format.action;

public class SongPalReceivedPasEciaLogAction extends SongPalEciaTargetDeviceLogAction{
    /**
     * Same as the Has variant, but returns 8018 instead of 8017.
     */
    public SongPalReceivedPasEciaLogAction(final String eventId) {
        setEventId(eventId);
    }

    @Override
    public int getActionTypeId() {
        return 8018;
    }
}
