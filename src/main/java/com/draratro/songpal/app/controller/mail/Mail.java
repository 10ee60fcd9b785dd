/*
 * Holds one received text message: the sender address, an optional display name and the body. Null
 * or empty inputs are stored as empty strings. A read flag is set by markRead and nothing clears
 * it.
 */
package com.draratro.songpal.app.controller.mail;

import android.text.TextUtils;

public class Mail {
    private String displayName;
    private String address;
    private String body;

    private boolean read;

    public Mail(String address, String body) {
        if (TextUtils.isEmpty(address)) {
            this.address = "";
        } else {
            this.address = address;
        }

        if (TextUtils.isEmpty(body)) {
            this.body = "";
        } else {
            this.body = body;
        }

        this.read = false;
    }

    public String getDisplayName() {
        // An unset or empty display name falls back to the address, so a blank name passed to
        // setDisplayName still shows the sender address.
        return TextUtils.isEmpty(displayName) ? address : displayName;
    }

    public void setDisplayName(String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            this.displayName = "";
        } else {
            this.displayName = displayName;
        }
    }

    public String getBody() {
        return body;
    }

    public String getAddress() {
        return address;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        this.read = true;
    }
}
