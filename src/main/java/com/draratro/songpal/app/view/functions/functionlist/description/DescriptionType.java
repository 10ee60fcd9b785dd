/*
 * Maps a dashboard panel type to one of two app description setups. For each setup it supplies the
 * description pages to show and the label for the dialog's button. fromPanelType picks the
 * constant, then getLayoutResIds builds the page list and getLabelResId chooses the label from the
 * entry point and whether the app is installed.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import com.google.common.collect.ImmutableMap;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum DescriptionType {
    SPOTIFY(new int[]{R.layout.fragment_spotify_description_layout},
            R.string.Common_OK,
            R.string.Spotify_HowToUse_Instruction_Open,
            R.string.Spotify_GetApp
    ),
    GOOGLE_CAST(new int[]{R.layout.description_google_cast_info_exp,
            R.layout.description_google_cast_info_how_to},
            R.string.Common_OK,
            R.string.GoogleCast_LaunchApp,
            R.string.GoogleCast_LaunchApp
    ),
    ;
    /**
     * Any panel type other than these two keys makes fromPanelType return null, so callers must
     * handle a null result.
     */
    private static final Map<DashboardPanelType, DescriptionType> panelTypeMap =
            ImmutableMap.of(DashboardPanelType.APP_SHORTCUT, GOOGLE_CAST,
                            DashboardPanelType.APP_SHORTCUT_SPOTIFY, SPOTIFY
            );
    /**
     * Layouts of the app's own description pages, in display order; they are appended after the
     * optional Bluetooth page.
     */
    private int[] layoutResIds;
    private int infoLabelResId;
    private int dashboardLabelResId;
    private int notInstalledLabelResId;

    DescriptionType(final int[] layoutResIds,
                    final int infoLabelResId,
                    final int dashboardLabelResId,
                    final int notInstalledLabelResId) {
        this.layoutResIds = layoutResIds;
        this.infoLabelResId = infoLabelResId;
        this.dashboardLabelResId = dashboardLabelResId;
        this.notInstalledLabelResId = notInstalledLabelResId;
    }

    public int getLabelResId(final DescriptionEntrySource entrySource,
                             final boolean installed) {
        switch (entrySource) {

            case INFO_ICON:
                return infoLabelResId;
            case DASHBOARD_PANEL:
                // An entry from the dashboard panel shows the per-app label only when the app is
                // installed; otherwise it shows the plain OK label.
                return installed ? dashboardLabelResId : R.string.Common_OK;
            case DASHBOARD_PANEL_NOT_INSTALL:
                return notInstalledLabelResId;
        }

        // Reached only by a source value with no case above, which gets the info-icon label.
        return infoLabelResId;
    }

    public List<Integer> getLayoutResIds(boolean btDisconnected, boolean withDescription) {
        List<Integer> outResIds = new ArrayList<>();
        // The Bluetooth-disconnected page always comes first. For GOOGLE_CAST with both flags
        // true, the list is the Bluetooth page, then info_exp, then info_how_to; with both flags
        // false it is empty.
        if (btDisconnected) outResIds.add(R.layout.description_bluetooth_disconnect);

        if (withDescription) {
            for (int resId : layoutResIds) {
                outResIds.add(resId);
            }
        }

        return outResIds;
    }

    public static DescriptionType fromPanelType(final DashboardPanelType panelType) {
        return panelTypeMap.get(panelType);
    }
}
