package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

/**
 * Stand-in for the Smart Extras host API (an outside host program that cannot be had): the
 * content URIs of the host's registration tables that this app queries and writes. No host
 * provider is installed, so queries on these URIs find no rows.
 */
public final class Registration {

    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.registration";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private Registration() {
    }

    public static final class Extension {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "extension");

        private Extension() {
        }
    }

    public static final class HostApp {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "host_application");

        private HostApp() {
        }
    }

    public static final class Device {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "device");

        private Device() {
        }
    }
}
