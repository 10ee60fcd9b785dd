/*
 * Where the description pages were opened from; it picks the final button's action and label.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

public enum DescriptionEntrySource {
    INFO_ICON,
    DASHBOARD_PANEL,
    DASHBOARD_PANEL_NOT_INSTALL
}
