/*
 * Represents one UPnP renderer built from its DescriptionContent: the constructor creates a SOAP
 * client for each service it finds and leaves the others null, so every client getter may return
 * null. Process-wide settings (header config, network binder, timeouts) live in static fields and
 * are read when clients are built, so they must be set before the Upnp or Dms objects that should
 * use them are constructed. Play modes and play-container support are derived from the description
 * on each call, while protocol infos, multi-channel capability and the refusal flag are supplied
 * from outside after construction.
 */
package com.draratro.songpal.upnp;

import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.avt.AvtClient;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfo;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.upnp.client.cms.CmsClient;
import com.draratro.songpal.upnp.client.group.GroupClient;
import com.draratro.songpal.upnp.client.multichannel.McClient;
import com.draratro.songpal.upnp.client.multichannel.MultiChannelCapability;
import com.draratro.songpal.upnp.client.rcsv.RcsClient;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.device.ServiceType;
import com.draratro.songpal.upnp.device.StateVariable;
import com.draratro.songpal.upnp.device.UpnpService;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.network.DefaultNetworkBinder;
import com.draratro.songpal.util.network.NetworkBinder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Upnp {

    /**
     * Shared by every instance; setAvHeaderConfig replaces it whole.
     */
    private static AvHeaderConfig avHeaderConfig = AvHeaderConfig.DEFAULT;
    private static NetworkBinder networkBinder = DefaultNetworkBinder.INSTANCE;

    private final GroupClient groupClient;
    private final McClient mcClient;
    private final AvtClient avtClient;
    private final RcsClient rcsClient;
    private final CmsClient cmsClient;
    private final CdsClient cdsClient;
    public static Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Starts false; setFlagEnabled(true) makes isAvailable report false.
     */
    private boolean flagEnabled;
    /**
     * Empty until setProtocolInfos supplies a list, which is stored by reference and is never
     * null.
     */
    private List<ProtocolInfo> protocolInfos = new ArrayList<>();
    private MultiChannelCapability multiChannelCapability = MultiChannelCapability.EMPTY;

    /**
     * Defaults are 10 s to connect and 30 s to read, held in milliseconds.
     */
    private static long connectTimeout = 10000;
    private static long readTimeout = 30000;
    private final DescriptionContent description;
    private static Locale locale = Locale.US;

    public Upnp(DescriptionContent description) {
        this.description = description;

        // One builder serves every client below; the group, AVTransport and RenderingControl
        // clients each get a fresh lock object before build(), while the others set none here.
        SoapOptions.Builder defaultBuilder = new SoapOptions.Builder()
            .connectTimeout(connectTimeout)
            .readTimeout(readTimeout);

        if (description.hasGroup()) {
            SoapOptions options = defaultBuilder
                .lockObject(new Object())
                .build();
            groupClient = new GroupClient(
                description.findService(ServiceType.ServiceClass.GROUP),
                options);
        } else {
            groupClient = null;
        }
        if (description.hasMultiChannel()) {
            SoapOptions options = defaultBuilder.build();
            mcClient = new McClient(
                description.findService(ServiceType.ServiceClass.MULTI_CHANNEL),
                options);
        } else {
            mcClient = null;
        }

        if (description.findService(ServiceType.ServiceClass.AVTRANSPORT) != null) {
            SoapOptions options = defaultBuilder.lockObject(new Object()).build();
            avtClient = new AvtClient(description.findService(ServiceType.ServiceClass.AVTRANSPORT), options);
        } else {
            avtClient = null;
        }

        if (description.findService(ServiceType.ServiceClass.RENDERING_CONGROL) != null) {
            SoapOptions options = defaultBuilder.lockObject(new Object()).build();
            rcsClient = new RcsClient(description.findService(ServiceType.ServiceClass.RENDERING_CONGROL), options);
        } else {
            rcsClient = null;
        }

        if (description.findService(ServiceType.ServiceClass.CONNECTION_MANAGER) != null) {
            SoapOptions options = defaultBuilder.build();
            cmsClient = new CmsClient(description.findService(ServiceType.ServiceClass.CONNECTION_MANAGER), options);
        } else {
            cmsClient = null;
        }

        // The CDS client exists only for legacy devices and is bound to the renderer service, not
        // to a ContentDirectory lookup.
        if (description.isLegacyDevice()) {
            SoapOptions options = defaultBuilder.build();
            cdsClient = new CdsClient(description.getRendererService(), options);
        } else {
            cdsClient = null;
        }
    }

    public static void setAvHeaderConfig(String dlnaDoc, String avVersion, String companyName,
        String modelName, String appVersion) {
        avHeaderConfig = new AvHeaderConfig(dlnaDoc, avVersion, companyName, modelName, appVersion);
    }

    /**
     * Converts to milliseconds, e.g. (5, SECONDS) stores 5000; only clients built afterwards pick
     * up the new value.
     */
    public static void setConnectTimeout(int timeout, TimeUnit timeUnit) {
        connectTimeout = timeUnit.toMillis(timeout);
    }

    public static void setReadTimeout(int timeout, TimeUnit timeUnit) {
        readTimeout = timeUnit.toMillis(timeout);
    }

    public static AvHeaderConfig getAvHeaderConfig() {
        return avHeaderConfig;
    }

    public static long getConnectTimeout() {
        return connectTimeout;
    }

    public static long getReadTimeout() {
        return readTimeout;
    }

    /**
     * Group 1 captures a single digit, so "playcontainer-0-1" gives 0 while "playcontainer-12-1"
     * does not match at all.
     */
    private static final Pattern playContainerPattern = Pattern.compile("playcontainer-(\\d)-\\d");

    /**
     * Returns -1 for a null or empty string or when no comma-separated token fully matches,
     * otherwise the depth from the first matching token. Tokens are not trimmed, so
     * "a,playcontainer-1-0,playcontainer-2-0" yields 1 but "a, playcontainer-0-1" yields -1
     * because of the leading space.
     */
    private static int parsePlayContainerDepth(String playContainer) {
        if (TextUtils.isEmpty(playContainer)) {
            return -1;
        }

        for (String token : playContainer.split(",")) {
            final Matcher m = playContainerPattern.matcher(token);
            if (m.matches()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return -1;
    }

    public static NetworkBinder getNetworkBinder() {
        return networkBinder;
    }

    public void setMultiChannelCapability(MultiChannelCapability multiChannelCapability) {
        this.multiChannelCapability = multiChannelCapability;
    }

    public void setProtocolInfos(List<ProtocolInfo> protocolInfos) {
        // Rejecting null here lets getProtocolInfos hand out the list without a null check.
        ArgsCheck.notNull(protocolInfos);
        this.protocolInfos = protocolInfos;
    }

    public void reset() {
    }

    public AvtClient getAvtClient() {
        return avtClient;
    }

    public CdsClient getCdsClient() {
        return cdsClient;
    }

    public CmsClient getCmsClient() {
        return cmsClient;
    }

    public DescriptionContent getDescription() {
        return description;
    }

    public String getDeviceName() {
        return description.getDescriptionUrl();
    }

    public GroupClient getGroupClient() {
        return groupClient;
    }

    public String getUdn() {
        return description.getHost();
    }

    public DescriptionContent getDescriptionContent() {
        return description;
    }

    public McClient getMcClient() {
        return mcClient;
    }

    public MultiChannelCapability getMultiChannelCapability() {
        return multiChannelCapability;
    }

    public RcsClient getRcsClient() {
        return rcsClient;
    }

    /**
     * Returns an empty set when there is no AVTransport service, no service description or no
     * CurrentPlayMode variable. Otherwise each allowed value is mapped through PlayMode.fromValue,
     * and values that map to the same mode collapse into one entry.
     */
    public Set<PlayMode> getPlayModes() {
        Set<PlayMode> modes = EnumSet.noneOf(PlayMode.class);
        UpnpService service = description.findService(ServiceType.ServiceClass.AVTRANSPORT);
        if (service == null || service.getServiceDescription() == null) {
            return modes;
        }
        StateVariable var = service.getServiceDescription().getStateVariable("CurrentPlayMode");
        if (var == null) {
            return modes;
        }
        for (String value : var.allowedValues) {
            modes.add(PlayMode.fromValue(value));
        }
        return modes;
    }

    public List<ProtocolInfo> getProtocolInfos() {
        return protocolInfos;
    }

    public boolean isFlagEnabled() {
        return flagEnabled;
    }

    public boolean hasRenderingControl() {
        return description.modelDescription != null;
    }

    public boolean hasMultiChannel() {
        return description.hasMultiChannel();
    }

    public boolean hasGroup() {
        return description.hasGroup();
    }

    public boolean hasPlayContainer() {
        // True when parsePlayContainerDepth finds a depth of 0 or more in the description's
        // friendlyName.
        return parsePlayContainerDepth(description.friendlyName) >= 0;
    }

    /**
     * Whether the renderer is to be given an item's audio res URI rather than the best match for
     * its protocol infos. Nothing in the device description states it, so this is false.
     */
    public boolean supportsAudioUri() {
        return false;
    }

    /**
     * Needs both a SetPlayMode action and more than one play mode: a renderer whose
     * CurrentPlayMode allows a single value reports false, since there is nothing to switch
     * between.
     */
    public boolean supportsPlayModeSetting() {
        UpnpService service = description.findService(ServiceType.ServiceClass.AVTRANSPORT);
        return service != null
            && service.getServiceDescription() != null
            && service.getServiceDescription().hasAction("SetPlayMode")
            && getPlayModes().size() > 1;
    }

    /**
     * False once the renderer has refused the app's requests (the flag set on HTTP 403).
     */
    public boolean isAvailable() {
        return !flagEnabled;
    }

    /**
     * Setting true marks the renderer as refusing requests; isAvailable then returns false until
     * the flag is set back to false.
     */
    public void setFlagEnabled(boolean flagEnabled) {
        this.flagEnabled = flagEnabled;
    }
}
