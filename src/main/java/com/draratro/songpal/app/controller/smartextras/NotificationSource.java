/*
 * Immutable value for one notification source. The constructor sets its numeric id, its name, the
 * id the extension uses for it and the extension's package name once, and each getter returns its
 * field unchanged.
 */
package com.draratro.songpal.app.controller.smartextras;

/**
 * One row of the extensions' notification source table: the source of events of one extension.
 */
public class NotificationSource {

    private final int id;
    private final String name;
    private final String extensionSpecificId;
    private final String packageName;

    public NotificationSource(int id, String name, String extensionSpecificId, String packageName) {
        this.id = id;
        this.name = name;
        this.extensionSpecificId = extensionSpecificId;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtensionSpecificId() {
        return extensionSpecificId;
    }

    public String getPackageName() {
        return packageName;
    }
}
