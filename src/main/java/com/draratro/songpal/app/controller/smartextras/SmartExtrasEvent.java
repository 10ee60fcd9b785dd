/*
 * Immutable notification event built through SmartExtrasEventBuilder. The builder's setters fill
 * fields in any order, and build copies them into a new event through the private constructor. The
 * getters use the names ReadingEvent uses: getId gives the source id, getBody the message,
 * getSubject the title, getFrom the display name and getType the package name. The date is never
 * set by the caller: build stamps it.
 */
package com.draratro.songpal.app.controller.smartextras;

import android.net.Uri;

/**
 * A notification event of an extension, read from the extension host's event table: the source
 * it came from, who sent it (display name), its title and message, and the extension's name and
 * icon. The type is the extension's package name.
 */
public class SmartExtrasEvent {

    private final int sourceId;
    private final String title;
    private final String message;
    private final String displayName;
    private final String extensionName;
    private final Uri iconUri;
    private final String packageName;
    private final long date;

    /**
     * Private, so the builder is the only way to create an event; the fields are read straight
     * from the builder at this moment.
     */
    private SmartExtrasEvent(SmartExtrasEventBuilder builder) {
        sourceId = builder.sourceId;
        title = builder.title;
        message = builder.message;
        displayName = builder.displayName;
        extensionName = builder.extensionName;
        iconUri = builder.iconUri;
        packageName = builder.packageName;
        date = builder.date;
    }

    public int getId() {
        return sourceId;
    }

    public String getBody() {
        return message;
    }

    public String getSubject() {
        return title;
    }

    public String getFrom() {
        return displayName;
    }

    /**
     * The time the event was read from the event table, in epoch milliseconds.
     */
    public long getDate() {
        return date;
    }

    public String getType() {
        return packageName;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    /**
     * A field that is never set stays null, and the source id stays 0, so getters can return null.
     */
    public static class SmartExtrasEventBuilder {
        private int sourceId;
        private String title;
        private String message;
        private String displayName;
        private String extensionName;
        private Uri iconUri;
        private String packageName;
        private long date;

        public SmartExtrasEventBuilder setSourceId(int sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public SmartExtrasEventBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SmartExtrasEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SmartExtrasEventBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public SmartExtrasEventBuilder setExtensionName(String extensionName) {
            this.extensionName = extensionName;
            return this;
        }

        public SmartExtrasEventBuilder setIconUri(Uri iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public SmartExtrasEventBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public SmartExtrasEvent build() {
            // Every call stamps a fresh time. A builder reused for a second build keeps the fields
            // of the first, so only what is set again changes, and the date differs.
            date = System.currentTimeMillis();
            return new SmartExtrasEvent(this);
        }
    }
}
