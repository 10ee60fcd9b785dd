/*
 * Turns the source and terminal records of the AV content web API (versions 1.0 to 1.3) into
 * FunctionSource objects. Each static factory parses the record's source URI, optional icon URL
 * and output URIs, picks the protocols and play flags, and passes them through a chain of private
 * constructors. Id, type, index, navigation and availability are all delegated to a
 * ScalarCoreFunction built from the source URI. Equality and hashing combine that URI with the
 * title. The nested Type enum maps URI strings to source kinds and then to FunctionSource.Type.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import android.text.TextUtils;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminal;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentSourceInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.UpnpOperationInfo;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.util.SpLog;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Function implements FunctionSource {

    private static final String TAG = Function.class.getSimpleName();

    private final String name;
    private final URL iconUrl;
    /**
     * Not final because the iconId constructors set it after delegating. Every function built
     * without an icon id keeps the empty string.
     */
    private String iconId;
    /**
     * Output URIs read from the record's outputs. The set is stored as passed, and getUrls hands
     * out copies.
     */
    private final Set<URI> urls;
    /**
     * Never null once constructed, because the base constructor turns a null argument into an
     * empty set.
     */
    private final Set<Protocol> protocols;

    private final ScalarCoreFunction core;
    private final boolean playable;
    private final boolean autoPlay;
    /**
     * Only setPosition writes it, so it stays 0 until a caller assigns one.
     */
    private int position;
    /**
     * Written only through setSourceId, which terminal factories call with the terminal label. An
     * empty label is stored as null.
     */
    private String sourceId;
    /**
     * Stays empty unless the record carried UPnP operation info.
     */
    private String upnpServiceType;
    private String upnpServiceId;

    /**
     * Base constructor; every other constructor delegates here first and then overwrites the
     * defaults it set. The protocols set is stored by reference, so later changes by the creator
     * or through getProtocols show up here.
     */
    private Function(String name, URI uri, Set<URI> urls,
                     URL iconUrl, boolean playable, boolean autoPlay,
            Set<Protocol> protocols) {
        this.name = name;
        this.core = ScalarCoreFunction.fromUri(uri);
        this.iconUrl = iconUrl;
        this.iconId = "";
        this.playable = playable;
        this.autoPlay = autoPlay;
        this.urls = urls;
        if (protocols == null) {
            this.protocols = new HashSet<>();
        } else {
            this.protocols = protocols;
        }
        this.upnpServiceType = "";
        this.upnpServiceId = "";
    }

    /**
     * Runs the base constructor, which sets iconId to "", and only then stores the real icon id.
     * Swapping the two steps would lose the id.
     */
    private Function(String name, URI uri, Set<URI> urls,
            URL iconUrl, String iconId,
            boolean playable, boolean autoPlay, Set<Protocol> protocols) {
        this(name, uri, urls, iconUrl, playable, autoPlay, protocols);
        this.iconId = iconId;
    }

    /**
     * Adds the two UPnP strings after the base constructor has set them to "".
     */
    private Function(String name, URI uri, Set<URI> urls,
                     URL iconUrl, boolean playable, boolean autoPlay,
                     Set<Protocol> protocols,
                     String upnpServiceType,
                     String upnpServiceId) {
        this(name, uri, urls, iconUrl, playable, autoPlay, protocols);
        this.upnpServiceType = upnpServiceType;
        this.upnpServiceId = upnpServiceId;
    }

    /**
     * Chains through the UPnP constructor and then sets iconId, so all four extra fields end up
     * set.
     */
    private Function(String name, URI uri, Set<URI> urls,
            URL iconUrl, String iconId,
            boolean playable, boolean autoPlay, Set<Protocol> protocols,
            String upnpServiceType,
            String upnpServiceId) {
        this(name, uri, urls, iconUrl, playable, autoPlay, protocols, upnpServiceType, upnpServiceId);
        this.iconId = iconId;
    }

    /**
     * A malformed source or output URI throws URISyntaxException to the caller and no function is
     * built. A malformed icon URL is only logged and leaves iconUrl null. Terminals are never
     * playable or auto-play and always use SCALAR only.
     */
    public static Function createFromTerminal(ExternalTerminal externalTerminal)
            throws URISyntaxException {
        final String name = externalTerminal.title;
        final URI uri = new URI(externalTerminal.uri);
        URL iconUrl = null;
        if (!TextUtils.isEmpty(externalTerminal.iconUrl)) {
            try {
                iconUrl = new URL(externalTerminal.iconUrl);
            } catch (MalformedURLException e) {
                SpLog.warn(TAG, "Malformed icon URL: " + externalTerminal.iconUrl);
            }
        }

        Set<URI> urls = new HashSet<>();
        if (externalTerminal.outputs != null) {
            for (String url : externalTerminal.outputs) {
                urls.add(new URI(url));
            }
        }
        Set<Protocol> protocols = new HashSet<>();
        protocols.add(Protocol.SCALAR);

        final Function function = new Function(name, uri, urls, iconUrl, false, false, protocols);
        function.setSourceId(externalTerminal.label);
        return function;
    }

    /**
     * Unlike terminals, content sources carry play flags and get no sourceId.
     */
    public static Function createFromContentSource(ContentSourceInfo contentSource)
            throws URISyntaxException {
        final String name = contentSource.title;
        final URI uri = new URI(contentSource.source);
        URL iconUrl = null;
        if (!TextUtils.isEmpty(contentSource.iconUrl)) {
            try {
                iconUrl = new URL(contentSource.iconUrl);
            } catch (MalformedURLException e) {
                SpLog.warn(TAG, "Malformed icon URL: " + contentSource.iconUrl);
            }
        }

        Set<URI> urls = new HashSet<>();
        if (contentSource.outputs != null) {
            for (String url : contentSource.outputs) {
                urls.add(new URI(url));
            }
        }

        final boolean isPlayable = contentSource.isPlayable;
        // Auto-play is true only for playable sources whose playAction is anything other than
        // "startPlay", including null. For example, isPlayable=true with playAction="startPlay"
        // gives false, and isPlayable=true with playAction=null gives true.
        final boolean isAutoPlay = !"startPlay".equals(contentSource.playAction) && isPlayable;
        Set<Protocol> protocols = new HashSet<>();
        protocols.add(Protocol.SCALAR);

        return new Function(name, uri, urls, iconUrl,
                isPlayable, isAutoPlay, protocols);
    }

    /**
     * Same parsing as the v1.1 factory, but protocols and UPnP details come from the record.
     */
    public static Function createFromContentSourceV12(
            com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo contentSource)
            throws URISyntaxException {
        final String name = contentSource.title;
        final URI uri = new URI(contentSource.source);
        URL iconUrl = null;
        if (!TextUtils.isEmpty(contentSource.iconUrl)) {
            try {
                iconUrl = new URL(contentSource.iconUrl);
            } catch (MalformedURLException e) {
                SpLog.warn(TAG, "Malformed icon URL: " + contentSource.iconUrl);
            }
        }

        Set<URI> urls = new HashSet<>();
        if (contentSource.outputs != null) {
            for (String url : contentSource.outputs) {
                urls.add(new URI(url));
            }
        }

        final boolean isPlayable = contentSource.isPlayable;
        final boolean isAutoPlay = !"startPlay".equals(contentSource.playAction) && isPlayable;

        // SCALAR is added only when the array is null. A present array whose schemes are all
        // unknown leaves the set empty. For example, ["upnp","foo"] gives {UPNP}, which makes
        // isUpnpOnly true.
        Set<Protocol> protocols = new HashSet<>();
        if(contentSource.protocols != null){
            for(String protocolString : contentSource.protocols){
                Protocol protocol = Protocol.fromScheme(protocolString);
                if(protocol != Protocol.UNDEFINED){
                    protocols.add(protocol);
                }
            }
        }
        else {
            // SCALAR is the default when no protocol is given.
             protocols.add(Protocol.SCALAR);
        }

        UpnpOperationInfo info = contentSource.upnpOperationInfo;
        // info.uuid is stored as upnpServiceType and info.containerID as upnpServiceId. Without
        // info, both stay "".
        if(info != null){
            return new Function(name, uri, urls, iconUrl,
                    isPlayable, isAutoPlay, protocols,
                    info.uuid, info.containerID);
        }
        else {
            return new Function(name, uri, urls, iconUrl,
                    isPlayable, isAutoPlay, protocols);
        }
    }

    /**
     * Same as createFromTerminal, plus the v1.2 icon id.
     */
    public static Function createFromTerminalV12(
            com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal externalTerminal)
            throws URISyntaxException {
        final String name = externalTerminal.title;
        final URI uri = new URI(externalTerminal.uri);
        URL iconUrl = null;
        if (!TextUtils.isEmpty(externalTerminal.iconUrl)) {
            try {
                iconUrl = new URL(externalTerminal.iconUrl);
            } catch (MalformedURLException e) {
                SpLog.warn(TAG, "Malformed icon URL: " + externalTerminal.iconUrl);
            }
        }

        Set<URI> urls = new HashSet<>();
        if (externalTerminal.outputs != null) {
            for (String url : externalTerminal.outputs) {
                urls.add(new URI(url));
            }
        }
        Set<Protocol> protocols = new HashSet<>();
        protocols.add(Protocol.SCALAR);
        final String iconId = externalTerminal.iconId;
        final Function function = new Function(name, uri, urls, iconUrl, iconId, false, false, protocols);
        function.setSourceId(externalTerminal.label);
        return function;
    }

    /**
     * Same as the v1.2 content-source factory, but both branches also pass the icon id.
     */
    public static Function createFromContentSourceV13(
            com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo contentSource)
            throws URISyntaxException {
        final String name = contentSource.title;
        final URI uri = new URI(contentSource.source);
        URL iconUrl = null;
        if (!TextUtils.isEmpty(contentSource.iconUrl)) {
            try {
                iconUrl = new URL(contentSource.iconUrl);
            } catch (MalformedURLException e) {
                SpLog.warn(TAG, "Malformed icon URL: " + contentSource.iconUrl);
            }
        }

        Set<URI> urls = new HashSet<>();
        if (contentSource.outputs != null) {
            for (String url : contentSource.outputs) {
                urls.add(new URI(url));
            }
        }

        final boolean isPlayable = contentSource.isPlayable;
        final boolean isAutoPlay = !"startPlay".equals(contentSource.playAction) && isPlayable;

        Set<Protocol> protocols = new HashSet<>();
        if(contentSource.protocols != null){
            for(String protocolString : contentSource.protocols){
                Protocol protocol = Protocol.fromScheme(protocolString);
                if(protocol != Protocol.UNDEFINED){
                    protocols.add(protocol);
                }
            }
        }
        else {
            // SCALAR is the default when no protocol is given.
            protocols.add(Protocol.SCALAR);
        }

        final String iconId = contentSource.iconId;
        com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.UpnpOperationInfo info =
                contentSource.upnpOperationInfo;
        if(info != null){
            return new Function(name, uri, urls, iconUrl,iconId,
                    isPlayable, isAutoPlay, protocols,
                    info.uuid, info.containerID);
        }
        else {
            return new Function(name, uri, urls, iconUrl, iconId,
                    isPlayable, isAutoPlay, protocols);
        }
    }
    /**
     * Delegates to the core built from the source URI. The same holds for the type, index,
     * navigation and availability getters.
     */
    @Override
    public String getId() {
        return core.getId();
    }

    /**
     * A scalar function has no icon resource of its own (its icon comes from iconUrl or iconId).
     */
    public int getIconResId() {
        return 0;
    }

    @Override
    public FunctionSource.Type getType() {
        return core.getType();
    }

    /**
     * Returns the raw name from the record's title, as getTitle does.
     */
    @Override
    public String getFunctionName() {
        return getName();
    }

    /**
     * The port of the URI, as for ScalarCoreFunction.
     */
    @Override
    public int getIndex() {
        return core.getIndex();
    }

    /**
     * Two functions are equal when their core URIs and titles match. Icon, protocols, outputs and
     * flags are ignored, so records differing only in those count as duplicates in sets.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Function)) {
            return false;
        }
        return core.uri.equals(((Function) o).core.uri) && getTitle().equals(((Function) o).getTitle());
    }

    /**
     * Looks up icon info from iconId, which is "" for every function not built with an icon id.
     */
    @Override
    public IconIdInfo getIconIdInfo() {
        return IconIdInfo.fromKey(iconId);
    }

    @Override
    public NavigationType getNavigationType() {
        return core.getNavigationType();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public boolean isAvailable() {
        return core.isAvailable();
    }

    /**
     * Hashes the URI text joined with the title, so equal URI and title (the equals rule) always
     * give equal hashes. Example: URI "extInput:hdmi?port=1" with title "HDMI 1" hashes the string
     * "extInput:hdmi?port=1HDMI 1".
     */
    @Override
    public int hashCode() {
        return (core.uri + getTitle()).hashCode();
    }


    public String getUpnpServiceId(){
        return upnpServiceId;
    }

    public String getUpnpServiceType(){
        return upnpServiceType;
    }

    public URL getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a fresh copy, so callers can't change the stored outputs.
     */
    public Set<URI> getUrls() {
        return new HashSet<>(urls);
    }

    /**
     * Returns the stored set itself, so changes made by a caller affect isUpnpOnly.
     */
    public Set<Protocol> getProtocols() {
        return protocols;
    }

    public int getPosition() {
        return position;
    }

    public URI getUri() {
        return core.uri;
    }


    /**
     * Reads the core's type field directly, unlike getType, which goes through core.getType().
     */
    public Function.Type getFunctionType() {
        return core.type;
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * True only when the set is exactly {UPNP}. For example, {UPNP, SCALAR} gives false, and so
     * does an empty set.
     */
    public boolean isUpnpOnly(){
        return this.protocols != null && this.protocols.size() == 1 &&
                this.protocols.contains(Protocol.UPNP);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Normalises an empty label to null, so readers only have to test for null.
     */
    public void setSourceId(String terminalId) {
        if (terminalId.length() == 0) {
            this.sourceId = null;
        } else {
            this.sourceId = terminalId;
        }
    }


    /**
     * Protocol schemes named in v1.2 and later records. UNDEFINED marks a scheme that matched
     * nothing.
     */
    public enum Protocol{
        SCALAR("scalar"),
        UPNP("upnp"),
        UNDEFINED("");

        private final String scheme;

        Protocol(String scheme){
            this.scheme = scheme;
        }

        /**
         * Exact, case-sensitive match on the scheme. Null or any unknown text falls through to
         * UNDEFINED, and "" matches UNDEFINED itself.
         */
        public static Protocol fromScheme(String scheme){
            for( Protocol protocol : Protocol.values() ){
                if( protocol.scheme.equals(scheme) ){
                    return protocol;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * Each kind has a meta name and a set of URI aliases, and fromUri looks only at the aliases.
     * Kinds built with a single argument (IPHONE, INPUT_ANALOG, UNKNOWN) get no aliases, so
     * fromUri can't produce them.
     */
    public enum Type {
        CD("meta:storage:cd", "storage:cd"),
        USB("meta:storage:usb", "storage:usb1"),
        IPHONE("meta:storage:iPhone"),
        FM("meta:radio:fm", "radio:fm"),
        AM("meta:radio:am", "radio:am"),
        DAB("meta:radio:dab", "radio:dab"),
        HOME_NETWORK("meta:dlna:music", "dlna:music"),
        MUSIC_SERVICE("meta:netService:audio", "netService:audio"), //(Service not designated)
        MUSIC_SERVICE_SPOTIFY("meta:netService:audio?service=spotify", "netService:audio?service=spotify"),
        CAST_FOR_AUDIO("meta:cast:audio", "cast:audio"),

        INPUT_AUX("meta:line", "extInput:line"),
        INPUT_USB_DAC("meta:usbdac", "extInput:usbDac"),
        INPUT_SACD_CD("meta:sacd-cd", "extInput:sacd-cd"),
        INPUT_BD("meta:bd-dvd", "extInput:bd-dvd"),
        INPUT_GAME("meta:game", "extInput:game"),
        INPUT_SAT_CATV("meta:sat-catv", "extInput:sat-catv"),
        INPUT_VIDEO("meta:video", "extInput:video"),
        INPUT_TV("meta:tv", "extInput:tv"),
        INPUT_HDMI("meta:hdmi", "extInput:hdmi"),
        INPUT_ANALOG("meta:linemini"),
        INPUT_BT_AUDIO("meta:btaudio", "extInput:btAudio"),
        INPUT_COAXIAL("meta:coaxial", "extInput:coaxial"),
        INPUT_OPTICAL("meta:optical", "extInput:optical"),
        INPUT_SOURCE("meta:source", "extInput:source"),
        INPUT_AIR_PLAY("meta:airPlay", "extInput:airPlay"),

        ALEXA("meta:alexa", "alexa:audio"),

        S_CAST("meta:scast", "scast:audio"),
        INPUT_MEDIA_BOX("meta:mediaBox", "extInput:mediaBox"),

        // Source Off
        INPUT_SOURCE_OFF("", ""),

        UNKNOWN(null);

        private final String metaName;
        private final Set<String> aliases;
        private static final String TAG = Type.class.getSimpleName();

        /**
         * A single-argument call binds to this constructor rather than the varargs one, which
         * leaves the alias set empty.
         */
        Type(String metaName) {
            this.metaName = metaName;
            this.aliases = Collections.emptySet();
        }
        /**
         * Copies the varargs into a HashSet for constant-time alias lookups.
         */
        Type(String metaName, String... aliases) {
            this.metaName = metaName;
            Set<String> aliasSet = new HashSet<>();
            Collections.addAll(aliasSet, aliases);
            this.aliases = aliasSet;
        }

        /**
         * Tries an exact alias match first, then retries with the query string cut off. So
         * "netService:audio?service=spotify" matches MUSIC_SERVICE_SPOTIFY on the first pass,
         * before stripping could turn it into MUSIC_SERVICE. "extInput:hdmi?port=2" fails the
         * first pass and becomes INPUT_HDMI on the second. An empty string matches
         * INPUT_SOURCE_OFF.
         */
        public static Type fromUri(String uri) {
            for (Type fs : Type.values()) {
                if (fs.aliases.contains(uri)) {
                    return fs;
                }
            }
            String[] splitUriByQ = uri.split("\\?");
            if (splitUriByQ.length > 1) {
                String itemRemovedUri = splitUriByQ[0];
                for (Type fs : Type.values()) {
                    if (fs.aliases.contains(itemRemovedUri)) {
                        return fs;
                    }
                }
                // The warning is logged only for URIs with a query. An unknown URI without "?"
                // returns UNKNOWN silently.
                SpLog.warn(TAG, "Unknown URI: " + uri);
            }
            return UNKNOWN;
        }

        /**
         * Several kinds can share a target: both CD and INPUT_SACD_CD map to CD. Every constant
         * except UNKNOWN has its own case, so only UNKNOWN reaches the default OTHER.
         */
        FunctionSource.Type toSourceType() {
            switch (this) {
                case CD:
                case INPUT_SACD_CD:
                    return FunctionSource.Type.CD;
                case INPUT_BD:
                    return FunctionSource.Type.DISC;
                case USB:
                    return FunctionSource.Type.USB;
                case IPHONE:
                    return FunctionSource.Type.IPHONE;
                case FM:
                    return FunctionSource.Type.FM;
                case AM:
                    return FunctionSource.Type.AM;
                case DAB:
                    return FunctionSource.Type.DAB;
                case HOME_NETWORK:
                    return FunctionSource.Type.HOME_NETWORK;
                case MUSIC_SERVICE:
                    return FunctionSource.Type.MUSIC_SERVICE;
                case MUSIC_SERVICE_SPOTIFY:
                    return FunctionSource.Type.SPOTIFY;
                case CAST_FOR_AUDIO:
                    return FunctionSource.Type.GOOGLE_CAST;
                case INPUT_AUX:
                    return FunctionSource.Type.AUDIO_IN;
                case INPUT_USB_DAC:
                    return FunctionSource.Type.USB_DAC;
                case INPUT_GAME:
                    return FunctionSource.Type.GAME;
                case INPUT_SAT_CATV:
                    return FunctionSource.Type.SAT_CATV;
                case INPUT_VIDEO:
                    return FunctionSource.Type.VIDEO;
                case INPUT_TV:
                    return FunctionSource.Type.TV;
                case INPUT_HDMI:
                    return FunctionSource.Type.HDMI;
                case INPUT_ANALOG:
                    return FunctionSource.Type.ANALOG;
                case INPUT_SOURCE:
                    return FunctionSource.Type.SOURCE;
                case INPUT_BT_AUDIO:
                    return FunctionSource.Type.BT_AUDIO;
                case INPUT_COAXIAL:
                    return FunctionSource.Type.COAXIAL;
                case INPUT_OPTICAL:
                    return FunctionSource.Type.OPTICAL;
                case INPUT_AIR_PLAY:
                    return FunctionSource.Type.AIR_PLAY;
                case INPUT_SOURCE_OFF:
                    return FunctionSource.Type.SOURCE_OFF;
                case ALEXA :
                    return FunctionSource.Type.ALEXA;
                case S_CAST:
                    return FunctionSource.Type.S_CAST;
                case INPUT_MEDIA_BOX :
                    return FunctionSource.Type.MEDIA_BOX;
                default:
                    return FunctionSource.Type.OTHER;
            }
        }
    }

}
