/*
 * Wraps one CIS-IP source entry as a dashboard panel. The panel type is fixed at construction by
 * mapping the source ID through toPanelType, and the text and sub-text resources come from that
 * type. Icon and logo URIs come from the source's icon URL for the given zoneName string or, when
 * that URL is null, from the source type's bundled resources. Equality and hash code delegate to
 * the wrapped source info, so panels over equal sources are equal whatever zoneName they hold.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.cisip.CisIpSourceInfo;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.Protocol;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Dashboard panel based on CIS-IP
 */
public class CisDashboardPanel implements DashboardPanel, FunctionSourceOrder {
    private final CisIpSourceInfo sourceInfo;
    private final DashboardPanelType panelType;
    private final String zoneName;

    /**
     * panelType is computed once here, so a later change to the source ID is not reflected; a
     * source that maps to INVALID_TYPE can still be wrapped, and the loader filters those out
     * before constructing.
     */
    CisDashboardPanel(CisIpSourceInfo sourceInfo, String zoneName) {
        this.sourceInfo = sourceInfo;
        this.panelType = toPanelType(sourceInfo.getSourceId());
        this.zoneName = zoneName;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return sourceInfo;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return panelType;
    }

    @Override
    public Presenter createPresenter() {
        return new DirectPresenter(sourceInfo.getName());
    }

    @Override
    public URI getIconUri() {
        // Stays null when an icon URL exists but is not valid URI syntax, because the parse
        // exception is swallowed; callers must accept a null URI.
        URI uri = null;
        String iconUrl = sourceInfo.getIconUrl(zoneName);
        if (iconUrl == null) {
            uri = ResourceUriUtil.toUri(sourceInfo.getSourceType().getIconResId());
        } else {
            try {
                uri = new URI(iconUrl);

            } catch (URISyntaxException ignore) {
                // ignore
            }
        }
        return uri;
    }

    @Override
    public URI getLogoUri() {
        // When an icon URL exists it is used for the logo as well; only the resource fallback
        // differs, taking the logo resource instead of the icon resource.
        URI uri = null;
        String iconUrl = sourceInfo.getIconUrl(zoneName);
        if (iconUrl == null) {
            uri = ResourceUriUtil.toUri(sourceInfo.getSourceType().getLogoResId());
        } else {
            try {
                uri = new URI(iconUrl);
            } catch (URISyntaxException ignore) {
                // ignore
            }
        }
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CisDashboardPanel)) {
            return false;
        }
        return sourceInfo.equals(((CisDashboardPanel) o).sourceInfo);
    }

    @Override
    public int hashCode() {
        return sourceInfo.hashCode();
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.CIS_IP;
    }

    @Override
    public Drawable getIcon() {
        // No drawable is supplied; the image is described only by getIconUri and getLogoUri.
        return null;
    }

    @Override
    public int getTextResId() {
        return getPanelType().getTextResId();
    }

    @Override
    public int getSubTextResId() {
        return getPanelType().getSubTextResId();
    }

    CisIpSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @Override
    public int getSourceId() {
        // The ordering key for FunctionSourceOrder is the position the loader gave the entry while
        // reading the input list, not the CIS-IP audio function code.
        return sourceInfo.getSortOrder();
    }

    /**
     * Maps a CIS-IP audio function code to a panel type.
     * @param audioFunction CIS-IP audio function code
     * @return panel type, INVALID_TYPE if not shown as a panel
     */
    static DashboardPanelType toPanelType(int audioFunction) {
        // For example, 0 gives TUNER and 46 gives FM; 10 and 11 both give AUDIO_IN, 16 and 17 both
        // give VIDEO, and 25 and 27 both give DISC. 51, 53 and 62 are listed but fall to
        // INVALID_TYPE like any unlisted code.
        DashboardPanelType type;
        switch (audioFunction) {
            case 0:
                type = DashboardPanelType.TUNER;
                break;
            case 2:
                type = DashboardPanelType.CD;
                break;
            case 10:
                type = DashboardPanelType.AUDIO_IN;
                break;
            case 11:
                type = DashboardPanelType.AUDIO_IN;
                break;
            case 15:
                type = DashboardPanelType.SOURCE;
                break;
            case 16:
                type = DashboardPanelType.VIDEO;
                break;
            case 17:
                type = DashboardPanelType.VIDEO;
                break;
            case 22:
                type = DashboardPanelType.SAT_CATV;
                break;
            case 25:
                type = DashboardPanelType.DISC;
                break;
            case 26:
                type = DashboardPanelType.TV;
                break;
            case 27:
                type = DashboardPanelType.DISC;
                break;
            case 28:
                type = DashboardPanelType.GAME;
                break;
            case 46:
                type = DashboardPanelType.FM;
                break;
            case 47:
                type = DashboardPanelType.AM;
                break;
            case 52:
                type = DashboardPanelType.USB;
                break;
            case 61:
                type = DashboardPanelType.HOME_NETWORK;
                break;
            case 51:
            case 53:
            case 62:
            default:
                type = DashboardPanelType.INVALID_TYPE;
                break;
        }
        return type;
    }
}
