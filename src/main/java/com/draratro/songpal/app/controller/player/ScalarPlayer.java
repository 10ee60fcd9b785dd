/*
 * Drives playback on a device over the Scalar AV content web API. Each transport command builds a
 * request struct that names the current zone's output URI, or no output when there is no zone, and
 * sends it asynchronously through the AvcontentClient; the reply is only logged. The constructor
 * starts the model's LapTime with a PositionLoader and a SourceFilter. PositionLoader blocks on a
 * latch until the async playing-content query answers or 5 s pass, and it also keeps the model's
 * endpoint URI in step with the reported parent URI. refreshFunction uses the same query to update
 * the current source, source id and endpoint, and dispose stops the LapTime that the constructor
 * started.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.GeneralSettings;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.Output;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ScanDirection;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SeekMethod;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.StopPlayingOption;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetPlayingContentInfoCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentURI;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.player.protocol.ScalarPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.PlayerPropertiesConverter;
import com.draratro.songpal.app.protocol.scalar.data.ScalarCoreFunction;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ScalarPlayer extends Player {
    private static final String tag = ScalarPlayer.class.getSimpleName();
    // Avcontent Request 関連

    private final ScalarPlayerModel model;

    /**
     * Taken once from the Scalar in the constructor and never replaced; every command checks it
     * for null first and then does nothing, so a missing client gives no error.
     */
    private final AvcontentClient client;

    /**
     * Shared by every request builder and by PositionLoader; while it is null, or has no scalar
     * zone, requests go out with a null output.
     */
    private Zone zone; // 操作対象の Zone

    /**
     * LapTime is started here, so each ScalarPlayer must later get dispose() to stop it.
     * PositionLoader keeps only a weak reference to this player, so LapTime does not hold it
     * alive. SourceFilter is given the whole PlayerModel, while this class keeps just its scalar
     * part.
     */
    ScalarPlayer(Scalar scalar, PlayerModel model) {
        SpLog.info(tag, "Scalar Player created");
        this.client = scalar.getAvContentClient();
        this.model = model.getScalarModel();
        this.model.getLapTime().start(new PositionLoader(this, this.model), new SourceFilter(model));
    }

    /**
     * Output string for request structs: the URI of the zone's scalar zone, or null when no zone
     * is set or the zone has no scalar zone.
     */
    private String currentUri() {
        if (zone != null && zone.getScalarZone() != null) {
            return zone.getScalarZone().getUri().toString();
        } else {
            return null;
        }
    }

    /**
     * Shared by seekTunerForward and seekTunerBackward; success and failure are both only logged
     * at debug level.
     */
    private void seekBroadcastStation(final SeekMethod seekMethod) {
        if (client == null) {
            return;
        }
        client.seekBroadcastStation(seekMethod, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "seekBroadcastStation success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.debug(tag, "seekBroadcastStation failure: " + code);
            }
        });
    }

    /**
     * Counterpart to the LapTime start in the constructor.
     */
    @Override
    void dispose() {
        model.getLapTime().stop();
    }

    /**
     * Scans forward ("fwd") on the current output; the callback only logs.
     */
    @Override
    void fastForward() {
        if (client == null) {
            return;
        }

        final ScanDirection info = new ScanDirection();
        info.direction = "fwd";
        info.output = currentUri();

        client.scanPlayingContent(info, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "fastForward success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlayNextContent failed: " + code);
            }
        });
    }

    /**
     * Same as fastForward but with direction "bwd".
     */
    @Override
    void fastRewind() {
        if (client == null) {
            return;
        }

        final ScanDirection info = new ScanDirection();
        info.direction = "bwd";
        info.output = currentUri();

        client.scanPlayingContent(info, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "fastRewind success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlayNextContent failed: " + code);
            }
        });
    }

    /**
     * Uses the v1_0 Output struct, which is the one imported.
     */
    @Override
    void nextContent() {
        if (client == null) {
            return;
        }

        final Output output = new Output();
        output.output = currentUri();
        client.setPlayNextContent(output, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlayNextContent success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlayNextContent failed: " + code);
            }
        });
    }

    /**
     * Tuner preset stepping sends the same next-content request, so it relies on the device to
     * step presets when a tuner is playing.
     */
    @Override
    void nextTunerPreset() {
        nextContent();
    }

    /**
     * The v1_1 Output type is written fully qualified because the v1_0 Output is already imported
     * under that name.
     */
    @Override
    void pause() {
        if (client == null) {
            return;
        }

        final com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.Output output =
                new com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.Output();
        output.output = currentUri();
        client.pausePlayingContent(output, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "pausePlayingContent success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "pausePlayingContent failed: " + code);
            }
        });
    }

    /**
     * uri stays unset, so the request names only the output; with no scalar zone, output also
     * stays null, matching what currentUri would return.
     */
    @Override
    void play() {
        if (client == null) {
            return;
        }

        final ContentURI contentUri = new ContentURI();
        if (zone != null && zone.getScalarZone() != null) {
            contentUri.output = zone.getScalarZone().getUri().toString();
        }

        client.setPlayContent(contentUri, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlayContent success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlayContent failed: " + code);
            }
        });
    }

    /**
     * Same request as play() but with uri set to the caller's content URI; the value is passed
     * through unchecked.
     */
    @Override
    void playUri(String uri) {
        if (client == null) {
            return;
        }

        final ContentURI contentUri = new ContentURI();
        contentUri.uri = uri;

        if (zone != null && zone.getScalarZone() != null) {
            contentUri.output = zone.getScalarZone().getUri().toString();
        }

        client.setPlayContent(contentUri, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlayContent success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlayContent failed: " + code);
            }
        });
    }

    /**
     * Mirror of nextContent using setPlayPreviousContent.
     */
    @Override
    void previousContent() {
        if (client == null) {
            return;
        }

        final Output output = new Output();
        output.output = currentUri();
        client.setPlayPreviousContent(output, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlayPreviousContent success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlayPreviousContent failed: " + code);
            }
        });
    }

    /**
     * Steps tuner presets through the previous-content request, as nextTunerPreset does.
     */
    @Override
    void previousTunerPreset() {
        previousContent();
    }

    /**
     * Asks the device which content is playing on the current output and copies the matching entry
     * into the model. The loop has no break, so if several entries match, the last one's values
     * are the ones left in the model.
     */
    @Override
    void refreshFunction() {
        if (client == null) {
            return;
        }

        final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output output =
                new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output();
        output.output = currentUri();

        GetPlayingContentInfoCallback callback = new GetPlayingContentInfoCallback() {
            @Override
            public void onPlayingContentInfoReceived(PlayingContentInfo[] playingContentInfoDetail) {
                // A null array leaves the model unchanged.
                if (playingContentInfoDetail == null) {
                    return;
                }
                for (PlayingContentInfo playingInfo : playingContentInfoDetail) {
                    // An entry matches when its output equals ours, or when both are empty; for
                    // example, our null output matches an entry whose output is "".
                    if ((TextUtils.equals(playingInfo.output, output.output)) ||
                            (TextUtils.isEmpty(playingInfo.output) && TextUtils.isEmpty(output.output))) {
                        // The URI constructor is what throws here; on an invalid parentUri, source
                        // and source id are already set but the endpoint keeps its old value.
                        try {
                            final ScalarCoreFunction function = ScalarCoreFunction.create(playingInfo.uri);
                            model.setCurrentSource(function);
                            model.setSourceId(playingInfo.source);
                            if (playingInfo.parentUri != null) {
                                model.setEndpointUri(new URI(playingInfo.parentUri));
                            }
                        } catch (URISyntaxException e) {
                            SpLog.logException(tag, e);
                        }

                    }
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                SpLog.warn(tag, "Failed refresh playing contentInfo");
            }
        };
        // Timeout of 5000 ms for the query.
        client.getPlayingContentInfo(output, callback, 5 * 1000);
    }

    /**
     * Automatic tuning seek downward.
     */
    @Override
    void seekTunerBackward() {
        SeekMethod seekMethod = new SeekMethod();
        seekMethod.direction = "bwd";
        seekMethod.tuning = "auto";

        seekBroadcastStation(seekMethod);
    }

    /**
     * Takes effect from the next command or position poll on; requests already sent are not
     * affected.
     */
    @Override
    public void setCurrentZone(Zone zone) {
        this.zone = zone;
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

    /**
     * Automatic tuning seek upward.
     */
    @Override
    void seekTunerForward() {
        SeekMethod seekMethod = new SeekMethod();
        seekMethod.direction = "fwd";
        seekMethod.tuning = "auto";
        seekBroadcastStation(seekMethod);
    }

    /**
     * Sends one GeneralSettings entry with target "playType", whose value is the converter's
     * string for the mode.
     */
    @Override
    void setRsPlayMode(RSPlayMode mode) {
        if (client == null) {
            return;
        }

        GeneralSettingsValue playbackModeSettingValue = new GeneralSettingsValue();
        GeneralSettings setting = new GeneralSettings();
        setting.target = "playType";
        setting.value = PlayerPropertiesConverter.rsPlayModeToString(mode);
        playbackModeSettingValue.settings = new GeneralSettings[]{setting};
        client.setPlaybackModeSettings(playbackModeSettingValue, new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlaybackModeSettings(playType) success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlaybackModeSettings(playType) failed: " + code);
            }
        });
    }

    /**
     * Same shape as setRsPlayMode, with target "repeatType".
     */
    @Override
    void setRepeatMode(RepeatMode mode) {
        if (client == null) {
            return;
        }

        GeneralSettingsValue playbackModeSettingValue = new GeneralSettingsValue();
        GeneralSettings setting = new GeneralSettings();
        setting.target = "repeatType";
        setting.value = PlayerPropertiesConverter.repeatModeToString(mode);
        playbackModeSettingValue.settings = new GeneralSettings[]{setting};
        client.setPlaybackModeSettings(playbackModeSettingValue, new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlaybackModeSettings(repeat mode) success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlaybackModeSettings(repeat mode) failed: " + code);
            }
        });
    }

    /**
     * Same shape as setRsPlayMode, with target "shuffleType".
     */
    @Override
    void setShuffleMode(ShuffleMode mode) {
        if (client == null) {
            return;
        }

        GeneralSettingsValue playbackModeSettingValue = new GeneralSettingsValue();
        GeneralSettings setting = new GeneralSettings();
        setting.target = "shuffleType";
        setting.value = PlayerPropertiesConverter.shuffleModeToString(mode);
        playbackModeSettingValue.settings = new GeneralSettings[]{setting};
        client.setPlaybackModeSettings(playbackModeSettingValue, new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "setPlaybackModeSettings(shuffle mode) success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "setPlaybackModeSettings(shuffle mode) failed: " + code);
            }
        });
    }

    /**
     * StopPlayingOption carries the current output the same way the other commands do.
     */
    @Override
    void stop() {
        if (client == null) {
            return;
        }

        final StopPlayingOption stopPlayingOption = new StopPlayingOption();
        stopPlayingOption.output = currentUri();
        client.stopPlayingContent(stopPlayingOption, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(tag, "stopPlayingContent success");
            }

            @Override
            public void onError(int code, String message) {
                SpLog.warn(tag, "stopPlayingContent failed: " + code);
            }
        });
    }

    /**
     * LapTime's position source. It keeps the player weakly, but holds the scalar model strongly
     * so it can update the endpoint URI.
     */
    private static class PositionLoader implements LapTime.PositionLoader {
        private final WeakReference<ScalarPlayer> playerRef;
        private final ScalarPlayerModel model;

        private PositionLoader(ScalarPlayer player, ScalarPlayerModel model) {
            this.playerRef = new WeakReference<>(player);
            this.model = model;
        }

        /**
         * Returns null when the player has been collected, the client is null, the wait times out
         * or the thread is interrupted. Otherwise it returns whole seconds, with a null duration
         * when the duration is unknown and a position of -1 when the position is unknown.
         */
        @Override
        public LapTime.PositionInfo getPosition() {
            final ScalarPlayer player = playerRef.get();
            if (player == null) {
                return null;
            }

            // Every callback path counts down exactly once, so await returns as soon as any reply
            // or error arrives.
            final CountDownLatch latch = new CountDownLatch(1);
            final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output output =
                    new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output();
            output.output = player.currentUri();

            // The callback runs on another thread and writes here before counting down; the latch
            // makes those writes visible once await returns true.
            final PlayingContentInfo result = new PlayingContentInfo();
            // The -1 sentinel survives when no entry matches, and it ends up as position -1 below.
            result.positionMsec = -1; // 取得失敗判断
            GetPlayingContentInfoCallback callback = new GetPlayingContentInfoCallback() {
                @Override
                public void onPlayingContentInfoReceived(PlayingContentInfo[] playingContentInfoDetail) {
                    if (playingContentInfoDetail == null) {
                        latch.countDown();
                        return;
                    }
                    for (PlayingContentInfo playingInfo : playingContentInfoDetail) {
                        // Same matching rule as refreshFunction: equal outputs, or both empty.
                        if ((TextUtils.isEmpty(output.output) && TextUtils.isEmpty(playingInfo.output)) ||
                                (TextUtils.equals(output.output, playingInfo.output))) {
                            result.positionMsec = playingInfo.positionMsec;
                            result.durationMsec = playingInfo.durationMsec;
                            URI currentEndpoint = model.getEndpointUri();
                            // The endpoint is set only when the parent URI is non-empty and
                            // differs from the stored one, so repeated polls of the same content
                            // do not keep setting it.
                            if (!TextUtils.isEmpty(playingInfo.parentUri) &&
                                (currentEndpoint == null ||
                                    !playingInfo.parentUri.equals(currentEndpoint.toString()))) {
                                try {
                                    model.setEndpointUri(new URI(playingInfo.parentUri));
                                } catch (URISyntaxException e) {
                                    SpLog.warn(tag, "Ignore invalid uri parent dir: " +
                                            playingInfo.parentUri);
                                }
                            }
                            // Stops at the first matching entry, unlike refreshFunction.
                            latch.countDown();
                            return;
                        }
                    }
                    // No matching entry: release the waiter with the sentinel still in place.
                    latch.countDown();
                }

                @Override
                public void onError(int code, String errorMessage) {
                    latch.countDown();
                    SpLog.warn(tag, "getPlayingContentInfo failed: " + code);
                }
            };

            // Checked only after the callback is built; a null client returns null without sending
            // any request.
            if (player.client == null) {
                return null;
            }
            player.client.getPlayingContentInfo(output, callback, 5 * 1000);
            try {
                // Waits as long as the request timeout. If the reply comes later, it writes into a
                // result that is already discarded.
                boolean success = latch.await(5 * 1000, TimeUnit.MILLISECONDS);
                if (!success) {
                    return null;
                }
                Integer duration = null;
                // A duration of 0 or less counts as unknown. Milliseconds are truncated to
                // seconds, for example 215999 becomes 215.
                if (result.durationMsec != null && result.durationMsec > 0) {
                    duration = (int) ((float) result.durationMsec / 1000.0);
                }

                Integer position;
                // A position of 0 is valid and gives 0 s, while the -1 sentinel or a null position
                // gives -1.
                if (result.positionMsec != null && result.positionMsec >= 0) {
                    position = (int) ((float) result.positionMsec / 1000.0);
                } else {
                    position = -1;
                }
                return new LapTime.PositionInfo(duration, position);
            } catch (InterruptedException e) {
                SpLog.warn(tag, "Failed in getPlayingContentInfo");
                return null;
            }
        }
    }

    /**
     * Tells LapTime whether position polling applies to the current source; it holds the model
     * weakly and answers false once the model is gone.
     */
    private static class SourceFilter implements LapTime.SourceFilter {
        private final WeakReference<PlayerModel> modelRef;

        private SourceFilter(PlayerModel model) {
            this.modelRef = new WeakReference<>(model);
        }

        @Override
        public boolean isAvailable() {
            PlayerModel model = modelRef.get();
            if (model == null) {
                return false;
            }
            FunctionSource source = model.getScalarModel().getDetectedFunctionSource();
            // A UPnP-only function is excluded even when its type would otherwise pass the check
            // below.
            if (source instanceof Function && ((Function) source).isUpnpOnly()) {
                return false;
            }

            // Only USB and CD sources are polled. This check reads the PlayerModel's detected
            // source, while the check above reads the scalar model's.
            switch (model.getDetectedFunctionSource().getType()) {
                case USB:
                case CD:
                    return true;
                default:
                    return false;
            }
        }
    }
}
