/*
 * Declares a single accessor that returns the Settings2 instance held by the implementer.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface SettingsProvider2 {
    Settings2 getSettings();
}
