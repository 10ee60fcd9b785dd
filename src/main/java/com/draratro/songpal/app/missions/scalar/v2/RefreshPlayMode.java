/*
 * Reads playback-mode settings (shuffle, repeat and play type) from a device's AV content service
 * and writes them into one or more scalar player models. The constructor fixes the target models:
 * the device's own player model, or one per zone when a zone model is given. refresh sends a
 * single request with a 5-second timeout and returns at once. When the response arrives, the
 * callback runs updatePlayModes for each model, which keeps only entries whose uri matches that
 * model's source and stores both the current mode and the set of selectable modes. Errors are
 * dropped and leave the models unchanged.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetPlaybackModeSettingsCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackModeSettingsCandidate;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackModeSettingsInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackModeTarget;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.player.protocol.ScalarPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.PlayerPropertiesConverter;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class RefreshPlayMode {
    private static final String logTag = RefreshPlayMode.class.getSimpleName();

    private final AvcontentClient avcontentClient;

    // player model of the device, or of every zone when a zone model is given
    private final ScalarPlayerModel[] playerModels;

    public RefreshPlayMode(final Scalar scalar,
                    final DeviceModel deviceModel,
                     final ZoneModel zoneModel) {
        if(zoneModel == null) {
            // Single-device case: an array of length one, so a refresh updates exactly this model.
            this.playerModels = new ScalarPlayerModel[] {
                    deviceModel.getPlayerModel().getScalarModel()
            };
        } else {
            // One model per zone, in the order getZones returns them; with no zones the array is
            // empty and a refresh changes nothing.
            List<ScalarPlayerModel> zonePlayerModels = new ArrayList<>();
            for( Zone zone : zoneModel.getZones() ) {
                zonePlayerModels.add(zone.getZoneDeviceModel().getPlayerModel().getScalarModel());
            }
            this.playerModels = zonePlayerModels.toArray(new ScalarPlayerModel[zonePlayerModels.size()]);
        }
        this.avcontentClient = scalar.getAvContentClient();
    }

    @SuppressWarnings("WeakerAccess") // for access from an inner class
    static ScalarPlayerModel[] getPlayerModels(final RefreshPlayMode refreshPlayMode) {
        return refreshPlayMode.playerModels;
    }

    @SuppressWarnings("WeakerAccess") // for access from an inner class
    static void applyPlaybackInfo(final RefreshPlayMode refreshPlayMode,
                                          final ScalarPlayerModel playerModel,
                                          final PlaybackModeSettingsInfo[] viPlaybackInfo) {
        refreshPlayMode.updatePlayModes(playerModel, viPlaybackInfo);
    }

    private void updatePlayModes(final ScalarPlayerModel playerModel,
                                 final PlaybackModeSettingsInfo[] viPlaybackInfo) {
        // A fresh builder per model, so the selectable modes stored at the end come only from this
        // response.
        final AvailablePlayModes.Builder playModesBuilder = new AvailablePlayModes.Builder();

        for (final PlaybackModeSettingsInfo info : viPlaybackInfo) {
            // skip info for another content uri
            if (!TextUtils.equals(info.uri, playerModel.getSourceId())) {
                SpLog.debug(logTag, "uri not equals, skip" + info.uri + playerModel.getSourceId());
                continue;
            }

            // skip unavailable mode
            if (!info.available) {
                SpLog.debug(logTag, "Not available: " + info);
                continue;
            }

            // Entries of any other type match no case and have no effect. In each handled case
            // only available candidates count, and the EnumSet collapses candidates that parse to
            // the same mode.
            switch (info.type) {
                case "shuffleType": {
                    final Set<ShuffleMode> shuffleModes = EnumSet.noneOf(ShuffleMode.class);
                    for (final PlaybackModeSettingsCandidate candidate : info.candidates) {
                        if (candidate.available) {
                            // Example: a shuffleType entry with three candidates, two of them
                            // available, adds those two parsed modes to the selectable set. The
                            // entry's own value becomes the current shuffle mode on the next line
                            // whatever the candidates say.
                            shuffleModes.add(PlayerPropertiesConverter.parseShuffleMode(candidate.value));
                        }
                    }
                    playModesBuilder.addShuffleModes(shuffleModes);
                    playerModel.setShuffleMode(PlayerPropertiesConverter.parseShuffleMode(info.value));
                    break;
                }
                case "repeatType": {
                    final Set<RepeatMode> repeatModes = EnumSet.noneOf(RepeatMode.class);
                    for (final PlaybackModeSettingsCandidate candidate : info.candidates) {
                        if (candidate.available) {
                            repeatModes.add(PlayerPropertiesConverter.parseRepeatMode(candidate.value));
                        }
                    }
                    playModesBuilder.addRepeatModes(repeatModes);
                    playerModel.setRepeatMode(PlayerPropertiesConverter.parseRepeatMode(info.value));
                    break;
                }
                case "playType": {
                    final Set<RSPlayMode> rsplayModes = EnumSet.noneOf(RSPlayMode.class);
                    for (final PlaybackModeSettingsCandidate candidate : info.candidates) {
                        if (candidate.available) {
                            rsplayModes.add(PlayerPropertiesConverter.parseRSPlayMode(candidate.value));
                        }
                    }
                    playModesBuilder.addRsPlayModes(rsplayModes);
                    playerModel.setRsPlayMode(PlayerPropertiesConverter.parseRSPlayMode(info.value));
                    break;
                }
            }
        }
        // Runs even when every entry was skipped, so the stored modes reflect only this response
        // for this model's source.
        playerModel.setPlayModes(playModesBuilder.build());
    }

    public void refresh(final Target target) {
        final PlaybackModeTarget taPlaybackTarget = new PlaybackModeTarget();
        taPlaybackTarget.target = target.getValue();
        // Timeout handed to the client for this request; refresh itself never waits for it.
        final int timeoutMsec = 5000;

        avcontentClient.getPlaybackModeSettings(taPlaybackTarget, new GetPlaybackModeSettingsCallback() {
            @Override
            public void onPlaybackModeSettings(PlaybackModeSettingsInfo[] playbackModesInfo) {
                // A null array is ignored like an error; otherwise every model chosen in the
                // constructor is updated inside this callback.
                if(playbackModesInfo != null) {
                    for(ScalarPlayerModel playerModel : getPlayerModels(RefreshPlayMode.this)) {
                        applyPlaybackInfo(RefreshPlayMode.this, playerModel, playbackModesInfo);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Do nothing even when onError() happens
            }
        }, timeoutMsec);
    }

    /**
     * Its value is copied into PlaybackModeTarget.target for the request; only one constant
     * exists.
     */
    @SuppressWarnings("unused")
    public enum Target {
        ALL_TYPE("");

        private final String value;

        Target(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
