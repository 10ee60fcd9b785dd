package com.draratro.songpal.app.actionlog.format.action;

public class SongPalReceivedHasEciaLogAction extends SongPalEciaTargetDeviceLogAction{
    /**
     * The event id is set at construction from the argument.
     */
    public SongPalReceivedHasEciaLogAction(final String eventId) {
        setEventId(eventId);
    }

    @Override
    public int getActionTypeId() {
        return 8017;
    }
}
