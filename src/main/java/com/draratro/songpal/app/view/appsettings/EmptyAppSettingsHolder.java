/*
 * Declares a final class with no members, state or behavior.
 */
package com.draratro.songpal.app.view.appsettings;

public final class EmptyAppSettingsHolder {
}
