package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Content information for SongPal events.
 */
public class SongPalEventContentInfo {

    /**
     * Both ids are plain strings with no format check on assignment. An id that was never set
     * reads back as null. Both getters carry the same Restriction values.
     */
    private String eventId = null;
    private String messageId = null;

    /**
     * Set the event id.
     * 
     * @param eventId
     *            the event id.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Set the message id.
     * 
     * @param messageId
     *            the message id.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the event id.
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getEventId() {
        return eventId;
    }

    /**
     * @return the message id.
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getMessageId() {
        return messageId;
    }

}
