/*
 * Wraps one stored log for the modifier and records what the modifier does to it. remove() only
 * marks the record sent, while setContent marks it modified and updates the UTF-8 byte length.
 * ModifyLogsTask reads these flags to choose deletion, replacement order or no change.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsQueuedLog;

public class QueuedLogRecord implements AnalyticsQueuedLog
{
    private String recordId;
    private String content;
    private int byteLength;
    private boolean sent;
    private boolean modified;
    // grown means the content's byte length increased.
    private boolean grown;

    public QueuedLogRecord(String id, String content)
    {
        this.recordId = id;
        this.content = content;
        // Length in bytes of AnalyticsConstants.CHARSET_UTF8, not a character count.
        byteLength = content.getBytes(AnalyticsConstants.CHARSET_UTF8).length;
        sent = false;
        modified = false;
        grown = false;
    }

    @Override
    public String getContent()
    {
        return content;
    }

    @Override
    public void setContent(String newContent)
    {
        // Any call counts as a change, even one with identical content.
        modified = true;
        content = newContent;
        int newLength = content.getBytes(AnalyticsConstants.CHARSET_UTF8).length;
        // grown is never cleared here: "abc" (3 bytes) set to "abcd" (4) sets it, and a later "a"
        // leaves it true with byteLength 1.
        if (byteLength < newLength) {
            grown = true;
        }
        byteLength = newLength;
    }

    @Override
    public void remove()
    {
        sent = true;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public int getByteLength()
    {
        return byteLength;
    }

    public boolean isSent()
    {
        return sent;
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isGrown()
    {
        return grown;
    }
}
