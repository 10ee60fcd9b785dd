/*
 * Marker type for the rows shown by SmartExtrasListAdapter.
 */
package com.draratro.songpal.app.view.appsettings;

public interface SmartExtrasListItem {
}
