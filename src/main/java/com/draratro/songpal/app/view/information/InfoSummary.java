package com.draratro.songpal.app.view.information;

/**
 * The counts of the information items of one type: how many are enabled, read and unread. The
 * controller builds one per item type and the action log sends them with the obtained-information
 * event.
 */
public class InfoSummary {
    private final String type;
    private final int enableCount;
    private final int readCount;
    private final int unreadCount;

    public InfoSummary(String type, int enableCount, int readCount, int unreadCount) {
        this.type = type;
        this.enableCount = enableCount;
        this.readCount = readCount;
        this.unreadCount = unreadCount;
    }

    public String getType() {
        return type;
    }

    public int getEnableCount() {
        return enableCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
