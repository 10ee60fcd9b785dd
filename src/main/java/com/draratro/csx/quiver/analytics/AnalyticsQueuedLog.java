package com.draratro.csx.quiver.analytics;

/**
 * A stored log as a modifier sees it: its text can be replaced or the log removed.
 */
public interface AnalyticsQueuedLog {
    String getContent();

    void setContent(String content);

    void remove();
}
