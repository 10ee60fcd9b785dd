/*
 * Builds the dashboard panel list for a media server by browsing the direct children of its
 * content directory root, object "0", and turning each child entry into a DlnaDashboardPanel. A
 * root entry recognised as the input folder or the music services folder is not shown itself.
 * Instead it is browsed one level further, and only its qualifying children are added in its
 * place. Other root entries are kept unless their source type is OTHER. All methods are static and
 * hold no state, and a browse failure yields a shorter or empty list rather than an exception.
 */
package com.draratro.songpal.app.missions.upnp;

import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.cds.BrowseResponse;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.upnp.meta.AvLiveType;
import com.draratro.songpal.upnp.meta.DlnaCdsConstants;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class FunctionSourceLoader {
    private static final String TAG = FunctionSourceLoader.class.getSimpleName();

    /**
     * Either test is enough: an entry matches on its avLiveType value or, failing that, on its
     * exact title.
     */
    private static boolean isInputSource(MetaData entry) {
        return "MUSIC_INPUT".equals(entry.avLiveType) || "Input".equals(entry.title);
    }

    /**
     * Like isInputSource, this matches on the live type or on the exact title, so a folder
     * carrying either marker is expanded.
     */
    private static boolean isMusicServicesSource(MetaData entry) {
        return AvLiveType.isMusicService(entry.avLiveType) || "Music Services".equals(entry.title);
    }

    /**
     * Browses up to 999 direct children from index 0 in one request, with no paging, so children
     * beyond that count are not seen. An error response returns an empty list. A
     * UpnpActionException is logged, and whatever panels were gathered so far are returned.
     */
    private static List<DlnaDashboardPanel> loadInputPanels(CdsClient cdsClient, String objId) {
        List<DlnaDashboardPanel> panels = new ArrayList<>();
        try {
            BrowseResponse subDirResponse = cdsClient.browse(objId, "BrowseDirectChildren", DlnaCdsConstants.propertyNamesList, 0, 999, "");
            if (!subDirResponse.isError()) {
                int orderNum = 0;
                for (MetaData entry : MetaData.parseList(subDirResponse.getResult())) {
                    DlnaDashboardPanel panel = DlnaDashboardPanel.create(entry);
                    // The order is assigned before filtering, so skipped children still use up a
                    // number. For children HDMI, an unlisted type and TV, the orders are 0, 1 and
                    // 2, and only 0 and 2 are kept.
                    panel.setOrder(orderNum++);
                    // Only these four physical input types are kept; every other source type falls
                    // through the empty default.
                    switch (panel.getSourceType()) {
                        case AUDIO_IN:
                        case COAXIAL:
                        case TV:
                        case HDMI:
                            panels.add(panel);
                            break;
                        default:
                    }
                }
            }
        } catch (UpnpActionException e) {
            SpLog.warn(TAG, e);
        }
        return panels;
    }

    private static List<DlnaDashboardPanel> loadMusicServicePanels(CdsClient cdsClient, String objId) {
        List<DlnaDashboardPanel> panels = new ArrayList<>();
        try {
            BrowseResponse subDirResponse = cdsClient.browse(objId, "BrowseDirectChildren", DlnaCdsConstants.propertyNamesList, 0, 999, "");
            if (!subDirResponse.isError()) {
                int orderNum = 0;
                for (MetaData entry : MetaData.parseList(subDirResponse.getResult())) {
                    DlnaDashboardPanel panel = DlnaDashboardPanel.create(entry);
                    panel.setOrder(orderNum++);
                    // Numbering works as in the input folder: every child counts, kept or not,
                    // starting again from 0 for this folder.
                    if (panel.getSourceType() == FunctionSource.Type.MUSIC_SERVICE) {
                        panels.add(panel);
                    }
                }
            }
        } catch (UpnpActionException e) {
            SpLog.warn(TAG, e);
        }
        return panels;
    }

    public static List<DlnaDashboardPanel> loadPanels(CdsClient cdsClient) {
        List<DlnaDashboardPanel> panels = new ArrayList<>();
        try {
            // The helper methods catch their own exceptions, so a failed sub-browse drops only
            // that folder's children. Only a failure here empties the whole result.
            BrowseResponse rootResponse = cdsClient.browse("0", "BrowseDirectChildren", DlnaCdsConstants.propertyNamesList, 0, 999, "");
            if (!rootResponse.isError()) {
                int orderNum = 0;
                for (MetaData entry : MetaData.parseList(rootResponse.getResult())) {
                    // Input and music service folders are expanded into their children
                    if (isInputSource(entry)) {
                        panels.addAll(loadInputPanels(cdsClient, entry.objectId));
                        continue;
                    }
                    if (isMusicServicesSource(entry)) {
                        panels.addAll(loadMusicServicePanels(cdsClient, entry.objectId));
                        continue;
                    }
                    DlnaDashboardPanel panel = DlnaDashboardPanel.create(entry);
                    // orderNum advances only for root entries that reach this point, so expanded
                    // folders take no number. With root entries Input, A and B, A gets 0 and B
                    // gets 1, while the input children carry their own orders starting from 0.
                    panel.setOrder(orderNum++);
                    if (panel.getSourceType() != FunctionSource.Type.OTHER) {
                        panels.add(panel);
                    }
                }
            }
        } catch (UpnpActionException e) {
            SpLog.warn(TAG, e);
        }
        return panels;
    }
}
