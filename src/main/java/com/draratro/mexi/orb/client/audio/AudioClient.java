/*
 * Sends audio-control requests as JSON messages to a remote endpoint and turns the replies into
 * typed callbacks. Each operation comes as a pair of methods: the shorter one forwards to the
 * longer one with Integer.MIN_VALUE as the timeout. The longer one rejects a null callback, packs
 * its single argument (or nothing) into a params array, and passes the method name, params, a
 * version string and a CallbackProxy to the inherited sendRequest. When the reply arrives, the
 * proxy's handleEvent checks the shape of the result. Set and act calls expect an empty array; get
 * calls expect exactly one nested array, which is converted into typed objects, and any other
 * shape is reported as ILLEGAL_RESPONSE. Two subscribe methods instead register NotificationProxy
 * instances through setNotificationHandler, converting each notification before passing it to the
 * caller's handler.
 */
package com.draratro.mexi.orb.client.audio;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.NotificationProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.json.JsonUtil;
import com.draratro.scalar.webapi.service.audio.v1_0.GetSoundSettingsCallback;
import com.draratro.scalar.webapi.service.audio.v1_0.VolumeInformationHandler;
import com.draratro.scalar.webapi.service.audio.v1_0.WirelessSurroundInfoHandler;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundSettings;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundSettingsValue;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundTarget;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.VolumeInfoNotification;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.WirelessSurroundInfo;
import com.draratro.scalar.webapi.service.audio.v1_1.GetVolumeInformationCallback;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.AudioMuteInformation;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Output;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Volume;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so all connection and session state used by sendRequest and
 * setNotificationHandler lives in OrbClient.
 */
public class AudioClient extends OrbClient {

    /**
     * The endpoint and session context are handed straight to OrbClient; nothing is validated
     * here.
     */
    public AudioClient(URI endpointUri, SessionContext sessionContext) {
        super(endpointUri, sessionContext);
    }

    /**
     * Execute automatic speaker calibration
     * 
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status actSpeakerAutoCalibration(EmptyCallback callback) {
        // Supplies Integer.MIN_VALUE in place of an explicit timeout, so both overloads reach
        // sendRequest with identical behaviour apart from that argument.
        return actSpeakerAutoCalibration(callback, Integer.MIN_VALUE);
    }

    /**
     * Execute automatic speaker calibration
     *
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status actSpeakerAutoCalibration(EmptyCallback callback, int timeout) {
        // The callback is checked first because the anonymous proxy below captures it and calls it
        // unconditionally on every reply; a null here throws before anything is sent.
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // Speaker calibration takes no arguments, so the request carries an empty params array.
        JSONArray params = new JSONArray();


        // The method name and version string identify the remote operation; whatever Status
        // sendRequest returns is handed back unchanged, and the outcome of the call itself arrives
        // later through handleEvent.
        return sendRequest("actSpeakerAutoCalibration", params, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray result) {
                        // Success means a non-null, empty result. For example, [] calls onSuccess,
                        // while null or any array with one or more elements goes to onError with
                        // the ILLEGAL_RESPONSE code.
                        if (result != null && result.length() == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                        }
                    }
                }, timeout);
    }

    /**
     * Get custom equalizer settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status getCustomEqualizerSettings(GeneralSettingsTarget target,
                                             final GetGeneralSettingsCallback callback) {
        // Forwards with Integer.MIN_VALUE so callers who don't care about the timeout share the
        // same request path.
        return getCustomEqualizerSettings(target, callback, Integer.MIN_VALUE);
    }

    /**
     * Get custom equalizer settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status getCustomEqualizerSettings(GeneralSettingsTarget target,
                                             final GetGeneralSettingsCallback callback, int timeout) {
        // Only the callback is checked here; target is passed to its converter as is, so a null
        // target depends on how that converter handles null.
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // The converted target becomes the only element of params, giving a params array of length
        // 1.
        JsonUtil.put(params, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

        // Requests version "1.0" of the custom equalizer operation; the reply is parsed as
        // GeneralSettingsInfo entries.
        return sendRequest("getCustomEqualizerSettings", params, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray result) {
                        // A valid reply wraps the settings list in a single outer element. For
                        // example, [[{...},{...}]] passes and yields two entries, while [] or [a,
                        // b] goes to onError.
                        if (result != null && result.length() == 1) {
                            // The first result element is read as a JSON array, and each of its
                            // items is mapped through the GeneralSettingsInfo converter into a
                            // list.
                            List<GeneralSettingsInfo> list = JsonUtil.fromJsonArray(
                                    JsonUtil.getJSONArray(result, 0), GeneralSettingsInfo.Converter.INSTANCE);
                            // Stays null when the list conversion yields null, so
                            // onGeneralSettings can receive a null array as well as an empty one.
                            GeneralSettingsInfo[] settingsInfo = null;
                            if (list != null) {
                                // Copies the list into an array of exactly list.size() elements,
                                // keeping the order of the JSON items.
                                settingsInfo = list.toArray(new GeneralSettingsInfo[list.size()]);
                            }
                            callback.onGeneralSettings(settingsInfo);
                        } else {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                        }
                    }
                }, timeout);
    }

    /**
     * Get sound settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status getSoundSettings(GeneralSettingsTarget target,
                                   final GetGeneralSettingsCallback callback) {
        // Forwards with Integer.MIN_VALUE as the timeout.
        return getSoundSettings(target, callback, Integer.MIN_VALUE);
    }

    /**
     * Get sound settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status getSoundSettings(GeneralSettingsTarget target,
                                   final GetGeneralSettingsCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // GeneralSettingsTarget is serialised into the single params element.
        JsonUtil.put(params, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

        // Shares the name "getSoundSettings" with the SoundTarget overload below but asks for
        // version "1.1" and parses GeneralSettingsInfo, so the version string is what separates
        // the two request formats.
        return sendRequest("getSoundSettings", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray result) {
                // Same shape rule as the other getters: exactly one element holding the array of
                // settings, otherwise ILLEGAL_RESPONSE.
                if (result != null && result.length() == 1) {
                    List<GeneralSettingsInfo> list = JsonUtil.fromJsonArray(JsonUtil.getJSONArray(result, 0),
                                                                                     GeneralSettingsInfo.Converter.INSTANCE);
                    GeneralSettingsInfo[] settingsInfo = null;
                    if (list != null) {
                        settingsInfo = list.toArray(new GeneralSettingsInfo[list.size()]);
                    }
                    // May pass null when conversion of the inner array yields null.
                    callback.onGeneralSettings(settingsInfo);
                } else {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }, timeout);
    }

    /**
     * Get sound settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status getSoundSettings(SoundTarget target,
                                   final GetSoundSettingsCallback callback) {
        // Java picks this overload from the SoundTarget and GetSoundSettingsCallback types; it
        // forwards with Integer.MIN_VALUE.
        return getSoundSettings(target, callback, Integer.MIN_VALUE);
    }

    /**
     * Get sound settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status getSoundSettings(SoundTarget target,
                                   final GetSoundSettingsCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // The SoundTarget converter, not the general one, produces the params element for this
        // version.
        JsonUtil.put(params, SoundTarget.Converter.INSTANCE.toJson(target));

        // Version "1.0" of getSoundSettings, whose reply items are converted with
        // SoundSettings.Converter instead of GeneralSettingsInfo.
        return sendRequest("getSoundSettings", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray result) {
                // Accepts only a single-element result; e.g. [[{...}]] yields one SoundSettings,
                // while null or [] reports ILLEGAL_RESPONSE.
                if (result != null && result.length() == 1) {
                    List<SoundSettings> list = JsonUtil.fromJsonArray(JsonUtil.getJSONArray(result, 0),
                                                                               SoundSettings.Converter.INSTANCE);
                    SoundSettings[] soundSettings = null;
                    if (list != null) {
                        soundSettings = list.toArray(new SoundSettings[list.size()]);
                    }
                    // Receives an array sized to the converted list, or null when the conversion
                    // produced no list.
                    callback.onSoundSettingsReceived(soundSettings);
                } else {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }, timeout);
    }

    /**
     * Get speaker settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status getSpeakerSettings(GeneralSettingsTarget target,
                                     final GetGeneralSettingsCallback callback) {
        // Forwards with Integer.MIN_VALUE as the timeout.
        return getSpeakerSettings(target, callback, Integer.MIN_VALUE);
    }

    /**
     * Get speaker settings
     * 
     * @param target
     *            Target
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status getSpeakerSettings(GeneralSettingsTarget target,
                                     final GetGeneralSettingsCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // The target is serialised as the sole request parameter.
        JsonUtil.put(params, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

        // Version "1.0"; the reply is handled exactly like getCustomEqualizerSettings, as a list
        // of GeneralSettingsInfo.
        return sendRequest("getSpeakerSettings", params, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray result) {
                        // One outer element is required; its inner array may hold any number of
                        // settings, including none.
                        if (result != null && result.length() == 1) {
                            List<GeneralSettingsInfo> list = JsonUtil.fromJsonArray(
                                    JsonUtil.getJSONArray(result, 0), GeneralSettingsInfo.Converter.INSTANCE);
                            GeneralSettingsInfo[] settingsInfo = null;
                            if (list != null) {
                                settingsInfo = list.toArray(new GeneralSettingsInfo[list.size()]);
                            }
                            // Gets null rather than an array when the inner conversion returned no
                            // list.
                            callback.onGeneralSettings(settingsInfo);
                        } else {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                        }
                    }
                }, timeout);
    }

    /**
     * Get volume information
     * 
     * @param output
     *            Output
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status getVolumeInformation(Output output,
                                       final GetVolumeInformationCallback callback) {
        // Forwards with Integer.MIN_VALUE as the timeout.
        return getVolumeInformation(output, callback, Integer.MIN_VALUE);
    }

    /**
     * Get volume information
     * 
     * @param output
     *            Output
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status getVolumeInformation(Output output,
                                       final GetVolumeInformationCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // The Output value is converted to JSON and becomes the only params element.
        JsonUtil.put(params, Output.Converter.INSTANCE.toJson(output));

        // Uses version "1.1" of getVolumeInformation, whose replies are converted with the
        // VolumeInformation converter.
        return sendRequest("getVolumeInformation", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray result) {
                // Expects one element wrapping an array; e.g. [[{...},{...},{...}]] produces three
                // VolumeInformation objects, in reply order.
                if (result != null && result.length() == 1) {
                    List<VolumeInformation> list = JsonUtil.fromJsonArray(JsonUtil.getJSONArray(result, 0),
                                                                                   VolumeInformation.Converter.INSTANCE);
                    VolumeInformation[] volumeInformation = null;
                    if (list != null) {
                        volumeInformation = list.toArray(new VolumeInformation[list.size()]);
                    }
                    // Receives null if conversion of the inner array yielded no list.
                    callback.onVolumeInformation(volumeInformation);
                } else {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }, timeout);
    }

    /**
     * Set audio mute
     * 
     * @param audioMuteInformation
     *            Mute information
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status setAudioMute(AudioMuteInformation audioMuteInformation,
                               EmptyCallback callback) {
        // Forwards with Integer.MIN_VALUE as the timeout.
        return setAudioMute(audioMuteInformation, callback, Integer.MIN_VALUE);
    }

    /**
     * Set audio mute
     * 
     * @param audioMuteInformation
     *            Mute information
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status setAudioMute(AudioMuteInformation audioMuteInformation,
                               EmptyCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // The mute information is serialised into the single params element sent to the server.
        JsonUtil.put(params, AudioMuteInformation.Converter.INSTANCE.toJson(audioMuteInformation));

        // Version "1.1"; the reply carries no data, so only its shape is checked.
        return sendRequest("setAudioMute", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray result) {
                // Only an empty, non-null result counts as success; any payload is treated as an
                // illegal response.
                if (result != null && result.length() == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }, timeout);
    }

    /**
     * Set audio volume
     * 
     * @param volume
     *            Volume
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status setAudioVolume(Volume volume, EmptyCallback callback) {
        // Forwards with Integer.MIN_VALUE as the timeout.
        return setAudioVolume(volume, callback, Integer.MIN_VALUE);
    }

    /**
     * Set audio volume
     * 
     * @param volume
     *            Volume
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status setAudioVolume(Volume volume, EmptyCallback callback,
                                 int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // The Volume object is converted to JSON and becomes the only request parameter.
        JsonUtil.put(params, Volume.Converter.INSTANCE.toJson(volume));

        // Sends version "1.1" of setAudioVolume.
        return sendRequest("setAudioVolume", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray result) {
                // An empty result means the volume change was accepted; a null or non-empty result
                // calls onError with ILLEGAL_RESPONSE.
                if (result != null && result.length() == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }, timeout);
    }

    /**
     * Set custom equalizer settings
     * 
     * @param settings
     *            Settings
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status setCustomEqualizerSettings(GeneralSettingsValue settings,
                                             final SetGeneralSettingsCallback callback) {
        {
            // Forwards with Integer.MIN_VALUE as the timeout; the extra braces only form a nested
            // block.
            return setCustomEqualizerSettings(settings, callback, Integer.MIN_VALUE);
        }
    }

    /**
     * Set custom equalizer settings
     * 
     * @param settings
     *            Settings
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status setCustomEqualizerSettings(GeneralSettingsValue settings,
                                             final SetGeneralSettingsCallback callback, int timeout) {
        {
            // Throws before building the request, since the proxy would otherwise call a null
            // callback.
            if (callback == null) {
                throw new IllegalArgumentException("required parameter is not set.");
            }

            JSONArray params = new JSONArray();

            // The settings value is serialised through the GeneralSettingsValue converter into the
            // single params element.
            JsonUtil.put(params, GeneralSettingsValue.Converter.INSTANCE.toJson(settings));

            // Version "1.0"; although the callback type is SetGeneralSettingsCallback, only its
            // onSuccess and onError are used here.
            return sendRequest("setCustomEqualizerSettings", params, "1.0",
                    new CallbackProxy(callback) {
                        @Override
                        public void handleEvent(JSONArray result) {
                            // Requires an empty result array for success; e.g. [] reaches
                            // onSuccess, while [{...}] reaches onError.
                            if (result != null && result.length() == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            }
                        }
                    }, timeout);
        }
    }

    /**
     * Set sound settings
     * 
     * @param settings
     *            Settings
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status setSoundSettings(GeneralSettingsValue settings,
                                   final SetGeneralSettingsCallback callback) {
        {
            // Forwards with Integer.MIN_VALUE as the timeout.
            return setSoundSettings(settings, callback, Integer.MIN_VALUE);
        }
    }

    /**
     * Set sound settings
     * 
     * @param settings
     *            Settings
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status setSoundSettings(GeneralSettingsValue settings,
                                   final SetGeneralSettingsCallback callback, int timeout) {
        {
            if (callback == null) {
                throw new IllegalArgumentException("required parameter is not set.");
            }

            JSONArray params = new JSONArray();

            // General settings are serialised with the GeneralSettingsValue converter for the 1.1
            // format.
            JsonUtil.put(params, GeneralSettingsValue.Converter.INSTANCE.toJson(settings));

            // Version "1.1" of setSoundSettings; the SoundSettingsValue overload below sends the
            // same name as version "1.0".
            return sendRequest("setSoundSettings", params, "1.1", new CallbackProxy(callback) {
                @Override
                public void handleEvent(JSONArray result) {
                    // Success only on an empty, non-null result; anything else reports
                    // ILLEGAL_RESPONSE.
                    if (result != null && result.length() == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    }
                }
            }, timeout);
        }
    }

    /**
     * Set sound settings
     * 
     * @param settings
     *            Sound settings
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status setSoundSettings(SoundSettingsValue settings,
                                   EmptyCallback callback) {
        // Java chooses this overload from the SoundSettingsValue and EmptyCallback types; it
        // forwards with Integer.MIN_VALUE.
        return setSoundSettings(settings, callback, Integer.MIN_VALUE);
    }

    /**
     * Set sound settings
     * 
     * @param settings
     *            Sound settings
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status setSoundSettings(SoundSettingsValue settings,
                                   EmptyCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // Uses the SoundSettingsValue converter, so the params element follows the 1.0 layout
        // instead of the general-settings one.
        JsonUtil.put(params, SoundSettingsValue.Converter.INSTANCE.toJson(settings));

        // Version "1.0" of setSoundSettings, paired with the SoundSettingsValue argument.
        return sendRequest("setSoundSettings", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray result) {
                // An empty result is the only success case; null or any returned elements go to
                // onError.
                if (result != null && result.length() == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }
        }, timeout);
    }

    /**
     * Set speaker settings
     * 
     * @param settings
     *            Settings
     * @param callback
     *            Callback handler
     * @return Status code
     */
    public Status setSpeakerSettings(GeneralSettingsValue settings,
                                     final SetGeneralSettingsCallback callback) {
        {
            // Forwards with Integer.MIN_VALUE as the timeout.
            return setSpeakerSettings(settings, callback, Integer.MIN_VALUE);
        }
    }

    /**
     * Set speaker settings
     * 
     * @param settings
     *            Settings
     * @param callback
     *            Callback handler
     * @param timeout
     *            Timeout value
     * 
     * @return Status code
     */
    public Status setSpeakerSettings(GeneralSettingsValue settings,
                                     final SetGeneralSettingsCallback callback, int timeout) {
        {
            if (callback == null) {
                throw new IllegalArgumentException("required parameter is not set.");
            }

            JSONArray params = new JSONArray();

            // The settings are serialised as the sole request parameter.
            JsonUtil.put(params, GeneralSettingsValue.Converter.INSTANCE.toJson(settings));

            // Sends version "1.0" of setSpeakerSettings.
            return sendRequest("setSpeakerSettings", params, "1.0", new CallbackProxy(callback) {
                @Override
                public void handleEvent(JSONArray result) {
                    // Accepts only an empty result as success; a null or non-empty result reports
                    // ILLEGAL_RESPONSE.
                    if (result != null && result.length() == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    }
                }
            }, timeout);
        }
    }

    /**
     * Notification of changes in volume information
     * 
     * @param handler
     *            Handler for change in volume information.
     */
    public void subscribeVolumeInformation(final VolumeInformationHandler handler) {
        // Registers the proxy under the notification name and version; when the handler is null,
        // null is passed instead of a proxy.
        setNotificationHandler(
                "notifyVolumeInformation",
                "1.0",
                handler != null ? new NotificationProxy() {
                    @Override
                    public void handleNotification(JSONObject notification) {
                        // Each incoming notification object is converted into a
                        // VolumeInfoNotification and passed straight to the handler, with no shape
                        // check.
                        handler.onVolumeInfoChanged(VolumeInfoNotification.Converter.INSTANCE.fromJson(notification));
                    }
                } : null);
    }

    /**
     * Notification of change in wireless surround signal strength
     * 
     * @param handler
     *            Handler for change of wireless surround signal strength
     */
    public void subscribeWirelessSurroundInfo(final WirelessSurroundInfoHandler handler) {
        // Same registration pattern as the volume subscription, with null handed on when no
        // handler is given.
        setNotificationHandler(
                "notifyWirelessSurroundInfo",
                "1.0",
                handler != null ? new NotificationProxy() {
                    @Override
                    public void handleNotification(JSONObject notification) {
                        // Converts every notification into a WirelessSurroundInfo before calling
                        // the handler; unlike replies to requests, no error path exists here.
                        handler.onWirelessSurroundInfoChanged(WirelessSurroundInfo.Converter.INSTANCE.fromJson(notification));
                    }
                } : null);
    }
}
