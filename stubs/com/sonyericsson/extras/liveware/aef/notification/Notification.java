package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

/**
 * Stand-in for the Smart Extras host API (an outside host program that cannot be had): the
 * content URIs of the host's notification tables that this app reads and observes. No host
 * provider is installed, so queries on these URIs find no rows.
 */
public final class Notification {

    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private Notification() {
    }

    public static final class Source {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "source");

        private Source() {
        }
    }

    public static final class Event {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "event");

        private Event() {
        }
    }

    public static final class SourceEvent {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "source_event");

        private SourceEvent() {
        }
    }
}
