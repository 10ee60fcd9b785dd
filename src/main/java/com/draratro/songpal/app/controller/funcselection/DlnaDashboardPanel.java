/*
 * Turns a UPnP MetaData item into a dashboard panel. It classifies the item into a
 * FunctionSource.Type from its object id, title and avLiveType, and maps that type to a
 * DashboardPanelType used for sorting, icons and colours. Instances are built only through create,
 * and every unclassified item shares one empty OTHER panel. Equality and hash are based on the
 * object id, and the order used by the comparator is assigned from outside through setOrder.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.app.protocol.upnp.UpnpSource;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.upnp.meta.AvLiveType;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.meta.ObjectType;
import com.draratro.songpal.util.SpLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sources without a name or of an unrecognised type are represented by a shared
 * empty panel of type OTHER.
 */
public class DlnaDashboardPanel implements DashboardPanel, FunctionSourceOrder {

    private static final String TAG = DlnaDashboardPanel.class.getSimpleName();

    /**
     * The same instance is returned for every item without a title or a recognised type.
     */
    private static final DlnaDashboardPanel emptyPanel = new DlnaDashboardPanel(FunctionSource.Type.OTHER, MetaData.EMPTY);

    private final FunctionSource.Type sourceType;
    private final DashboardPanelType panelType;
    private final MetaData metaData;

    private int order;

    /**
     * Checks run in this order: null title, object id prefixed with the local device id
     * (HOME_NETWORK), then the title. While the type is still OTHER, the avLiveType is tried next,
     * and for "MUSIC_INPUT" the input name is tried last. For example, "USB 1" becomes USB through
     * the title check.
     */
    public static DlnaDashboardPanel create(MetaData metaData) {
        if (metaData.title == null) return emptyPanel;

        FunctionSource.Type sourceType;
        if (metaData.objectId != null && metaData.objectId.startsWith(MobileContentsProvider.getDeviceId())) {
            sourceType = FunctionSource.Type.HOME_NETWORK;
        } else {
            sourceType = typeFromSourceName(metaData.title);
        }

        // "Bluetooth AUDIO" and unknown titles come out of the title check as OTHER, so they reach
        // the avLiveType checks.
        if (sourceType == FunctionSource.Type.OTHER && metaData.avLiveType != null) {
            sourceType = typeFromMusicId(metaData.avLiveType);
        }

        if (sourceType == FunctionSource.Type.OTHER
                && "MUSIC_INPUT".equals(metaData.avLiveType)) {
            sourceType = typeFromInputName(metaData.title);
        }

        if (sourceType == FunctionSource.Type.OTHER) {
            return emptyPanel;
        } else {
            return new DlnaDashboardPanel(sourceType, metaData);
        }
    }

    /**
     * Both "MUSIC_IPOD" and "MUSIC_LOCAL_MEDIA" map to IPHONE. Other ids become MUSIC_SERVICE only
     * when AvLiveType recognises them as a music service, and otherwise stay OTHER.
     */
    private static FunctionSource.Type typeFromMusicId(String musicId) {
        switch (musicId) {
            case "MUSIC_IPOD":
                return FunctionSource.Type.IPHONE;

            case "MUSIC_LOCAL_MEDIA":
                return FunctionSource.Type.IPHONE;

            default:
                if (AvLiveType.isMusicService(musicId)) {
                    return FunctionSource.Type.MUSIC_SERVICE;
                }
                return FunctionSource.Type.OTHER;
        }
    }

    private static FunctionSource.Type typeFromInputName(String inputName) {
        // Upper-casing with Locale.ENGLISH makes the prefix checks ignore case the same way under
        // any default locale, so "hdmi 1" matches HDMI.
        inputName = inputName.toUpperCase(Locale.ENGLISH);
        if (inputName.startsWith("HDMI")) {
            return FunctionSource.Type.HDMI;
        } else if (inputName.startsWith("TV")) {
            return FunctionSource.Type.TV;
        } else if (inputName.startsWith("AUDIO")) {
            return FunctionSource.Type.AUDIO_IN;
        } else if (inputName.startsWith("COAXIAL")) {
            return FunctionSource.Type.COAXIAL;
        } else if ("AUDIO IN".equals(inputName)
                || "AUDIOIN".equals(inputName)) {
            return FunctionSource.Type.AUDIO_IN;
        }
        return FunctionSource.Type.OTHER;
    }

    /**
     * matches() needs the whole name to match, so the digits captured must run to the end of the
     * string and follow at least one other character. For example, "HDMI 12" gives 12, "USB" gives
     * 0, and null gives 0. Digits too large for an int make parseInt throw NumberFormatException.
     */
    public static int parseTrailingNumber(String name) {
        if (name == null) return 0;
        Matcher matcher = Pattern.compile(".+?(\\d+)").matcher(name);
        if (matcher.matches()) {
            return Integer.parseInt(matcher.group(1));
        } else {
            return 0;
        }
    }

    /**
     * Exact names are tried first. The default case then accepts "USB" or a "USB " prefix as USB,
     * and names containing " CD", " DVD" or " BD", such as "Front BD", as CD.
     */
    private static FunctionSource.Type typeFromSourceName(String sourceName) {
        switch (sourceName) {
            case "BD":
            case "DVD":
            case "CD":
                return FunctionSource.Type.CD;
            case "iPhone":
            case "iPod":
                return FunctionSource.Type.IPHONE;
            case "Bluetooth AUDIO":
                return FunctionSource.Type.OTHER;
            case "FM Preset":
                return FunctionSource.Type.FM;
            default:
                if ("USB".equals(sourceName) || sourceName.startsWith("USB ")) {
                    return FunctionSource.Type.USB;
                }
                if (sourceName.contains(" CD") ||
                        sourceName.contains(" DVD") ||
                        sourceName.contains(" BD")) {
                    return FunctionSource.Type.CD;
                }
                return FunctionSource.Type.OTHER;
        }

    }

    private DlnaDashboardPanel(FunctionSource.Type sourceType,
                               MetaData metaData) {
        this.sourceType = sourceType;
        // The panel type is fixed from the source type once, at construction.
        this.panelType = panelTypeOf(sourceType);
        this.metaData = metaData;
    }

    private String getSourceName() {
        return metaData.title;
    }

    /**
     * Source types without a case here, including OTHER, map to INVALID_TYPE.
     */
    private static DashboardPanelType panelTypeOf(FunctionSource.Type type) {
        switch (type) {
            case DISC:
                return DashboardPanelType.DISC;
            case CD:
                return DashboardPanelType.CD;
            case USB:
                return DashboardPanelType.USB;
            case USB_VIDEO:
                return DashboardPanelType.USB_VIDEO;
            case WALKMAN:
                return DashboardPanelType.WALKMAN;
            case IPHONE:
                return DashboardPanelType.IPHONE;
            case TUNER:
                return DashboardPanelType.TUNER;
            case FM:
                return DashboardPanelType.FM;
            case AM:
                return DashboardPanelType.AM;
            case DAB:
                return DashboardPanelType.DAB;
            case SXM:
                return DashboardPanelType.SXM;
            case HOME_NETWORK:
                return DashboardPanelType.HOME_NETWORK;
            case MUSIC_SERVICE:
                return DashboardPanelType.MUSIC_SERVICE;
            case AUDIO_IN:
                return DashboardPanelType.AUDIO_IN;
            case USB_DAC:
                return DashboardPanelType.USB_DAC;
            case USB_A_INPUT:
                return DashboardPanelType.USB_A_INPUT;
            case OPTICAL:
                return DashboardPanelType.OPTICAL;
            case TV:
                return DashboardPanelType.TV;
            case GAME:
                return DashboardPanelType.GAME;
            case SAT_CATV:
                return DashboardPanelType.SAT_CATV;
            case VIDEO:
                return DashboardPanelType.VIDEO;
            case HDMI:
                return DashboardPanelType.HDMI;
            case COAXIAL:
                return DashboardPanelType.COAXIAL;
            case ANALOG:
                return DashboardPanelType.ANALOG;
            case SOURCE:
                return DashboardPanelType.SOURCE;
            case MEDIA_BOX:
                return DashboardPanelType.MEDIA_BOX;
            default:
                return DashboardPanelType.INVALID_TYPE;
        }
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.UPNP;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return panelType;
    }

    @Override
    public FunctionSource getFunctionSource() {
        // Builds a new UpnpSource on each call, numbered from the title's trailing digits; for
        // example, "USB 2" gives 2.
        return new UpnpSource(sourceType, parseTrailingNumber(metaData.title));
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public URI getIconUri() {
        // Music services use the item's album art URI, and return null when it is absent or
        // malformed; every other type uses the panel type's list icon resource.
        if (sourceType == FunctionSource.Type.MUSIC_SERVICE) {
            try {
                return metaData.albumArtUri == null ? null : new URI(metaData.albumArtUri);
            } catch (URISyntaxException e) {
                return null;
            }
        }
        return ResourceUriUtil.createResourceUri(getPanelType().getListIconResId());
    }

    @Override
    public URI getBannerUri() {
        if (sourceType == FunctionSource.Type.MUSIC_SERVICE) {
            try {
                return metaData.albumArtUri == null ? null : new URI(metaData.albumArtUri);
            } catch (URISyntaxException e) {
                return null;
            }
        }
        // The banner uses the panel type's main icon resource, whereas getIconUri uses the list
        // icon.
        return ResourceUriUtil.createResourceUri(getPanelType().getIconResId());
    }

    @Override
    public int getIconResourceId() {
        if (sourceType == FunctionSource.Type.MUSIC_SERVICE) {
            return getPanelType().getSecondaryIconResId();
        }
        return getPanelType().getSecondaryIconResId();
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public Presenter getTitle() {
        // The title is read from the metadata each time the Presenter is asked for its text.
        return this::getSourceName;
    }

    @Override
    public int getBackgroundResourceId() {
        if (sourceType == FunctionSource.Type.MUSIC_SERVICE) {
            return getPanelType().getBackgroundColor();
        }
        return getPanelType().getBackgroundColor();
    }

    @Override
    public boolean equals(Object o) {
        // Two panels are equal when their object ids are equal, consistent with hashCode below.
        if (!(o instanceof DlnaDashboardPanel)) return false;
        return ((DlnaDashboardPanel) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return metaData.objectId.hashCode();
    }

    public String getId() {
        return metaData.objectId;
    }

    public String getDescription() {
        return metaData.description;
    }

    /**
     * Returns null when the item has no resource URI or when the URI is malformed; a malformed URI
     * is also logged.
     */
    public URI getContentUri() {
        if (metaData.getResUri() != null) {
            try {
                return new URI(metaData.getResUri());
            } catch (URISyntaxException e) {
                SpLog.logException(TAG, e);
            }
        }
        return null;
    }

    public FunctionSource.Type getSourceType() {
        return sourceType;
    }

    public boolean isContainer() {
        // The container test comes from the ObjectType derived from the item's UPnP class name.
        return ObjectType.fromClassName(metaData.upnpClass).isContainer();
    }

}
