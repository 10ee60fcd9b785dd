/*
 * Holds an extension's display name and icon Uri, both final, as stored per package name in
 * SmartExtrasEventProvider.
 */
package com.draratro.songpal.app.controller.smartextras;

import android.net.Uri;

public class ExtensionInfo {

    private final String name;
    private final Uri iconUri;

    public ExtensionInfo(String name, Uri iconUri) {
        this.name = name;
        this.iconUri = iconUri;
    }

    public String getName() {
        return name;
    }

    public Uri getIconUri() {
        return iconUri;
    }
}
