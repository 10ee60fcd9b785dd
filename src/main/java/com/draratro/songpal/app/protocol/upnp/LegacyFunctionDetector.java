/*
 * Works out which input function a legacy DLNA device is playing, using the track URI and metadata
 * from an AV transport event. detect first checks for home-network playback, which applies to any
 * device type. Only if that fails does it dispatch on the legacy device type to a local-source,
 * music-service or storage-source check. Every path returns null when nothing matches.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.gena.AvtGenaEvent;
import com.draratro.songpal.upnp.meta.AvLiveType;
import com.draratro.songpal.upnp.meta.MetaData;

/**
 * Util class for detecting current function for legacy DLNA device.
 */
public class LegacyFunctionDetector {

    /**
     * Detect current function.
     */
    public static FunctionSource.Type detect(AvtGenaEvent event, DescriptionContent.LagacyType legacyType, String wifiNetworkId) {
        // In case of home network function (w/ wifiNetworkId).
        FunctionSource.Type homeNetworkType = detectHomeNetwork(event, wifiNetworkId);
        // Home-network playback wins over the model-specific checks, and it is tested even when
        // legacyType is null.
        if (homeNetworkType != null) {
            return homeNetworkType;
        }

        if (legacyType == null) {
            return null;
        }

        // In case of NOT home network function (w/o wifiNetworkId).
        FunctionSource.Type func;
        // Legacy types without a case here fall out of the switch and return null, as does
        // STR_FY14 when its check fails.
        switch (legacyType) {
            case PAS_FY14:
                if ((func = detectMusicService(event)) != null) {
                    return func;
                }
                return null;
            case BDV_FY14:
                if ((func = detectLocalSource(event)) != null) {
                    return func;
                }
                return null;
            case STR_FY14:
                if ((func = detectStorageSource(event)) != null) {
                    return func;
                }
        }

        return null;
    }

    public static FunctionSource.Type detectHomeNetwork(AvtGenaEvent event, String wifiNetworkId) {
        String trackUri = event.currentTrackUri;
        String trackMetaData = event.currentTrackMetaData;

        // In case of music service, check whether currentTrackURI has hostname of current
        // device or not.
        if (trackMetaData != null) {
            MetaData metaData = MetaData.parse(trackMetaData);
            if (metaData != null && metaData.objectId != null) {
                String uri = metaData.getResUri();
                if (uri != null) {
                    trackUri = uri;
                }
            }
        }

        if (trackUri == null) {
            return null;
        }

        // In case of home network.
        if (trackUri.startsWith("http://")
                && (wifiNetworkId == null
                        || !trackUri.startsWith("http://" + wifiNetworkId))) {
            return FunctionSource.Type.HOME_NETWORK;
        }

        return null;
    }

    public static FunctionSource.Type detectLocalSource(AvtGenaEvent event) {
        String trackUri = event.currentTrackUri;

        if (trackUri == null) {
            return null;
        }

        // In case of local source (source function)
        switch (trackUri) {
            case "file://CD":
            case "file://Other":
                return FunctionSource.Type.CD;
            case "file://FM":
                return FunctionSource.Type.FM;
            case "file://TV":
                return FunctionSource.Type.TV;
            case "file://Audio":
                return FunctionSource.Type.AUDIO_IN;
            case "file://USB":
                return FunctionSource.Type.USB;
            case "file://Bluetooth":
                return FunctionSource.Type.BT_AUDIO;
            case "file://HDMI1":
            case "file://HDMI2":
                return FunctionSource.Type.HDMI;
            case "file://COAXIAL":
                return FunctionSource.Type.COAXIAL;
        }

        return null;
    }

    /**
     * An objectId of "-1" is rejected, but a null objectId passes that test, so the AvLiveType
     * check alone decides.
     */
    public static FunctionSource.Type detectMusicService(AvtGenaEvent event) {
        String trackMetaData = event.currentTrackMetaData;

        // In case of music service, check meta data.
        if (trackMetaData != null) {
            MetaData metaData = MetaData.parse(trackMetaData);
            if (metaData != null) {
                if (!"-1".equals(metaData.objectId)) {
                    if (AvLiveType.isMusicService(metaData.avLiveType)) {
                        return FunctionSource.Type.MUSIC_SERVICE;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The two fixed storage URIs are checked first; if neither matches, the same metadata test as
     * detectMusicService applies.
     */
    public static FunctionSource.Type detectStorageSource(AvtGenaEvent event) {
        // In case of local source (storage function)
        if ("file://usb/infoServer".equals(event.currentTrackUri)) {
            return FunctionSource.Type.USB;
        } else  if ("file://ipod/infoServer".equals(event.currentTrackUri)) {
            return FunctionSource.Type.IPHONE;
        }

        // In case of music service.
        String trackMetaData = event.currentTrackMetaData;
        if (trackMetaData != null) {
            MetaData metaData = MetaData.parse(trackMetaData);
            if (metaData != null) {
                if (!"-1".equals(metaData.objectId)) {
                    if (AvLiveType.isMusicService(metaData.avLiveType)) {
                        return FunctionSource.Type.MUSIC_SERVICE;
                    }
                }
            }
        }

        return null;
    }
}
