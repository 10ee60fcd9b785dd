package com.draratro.mexi.orb.client.avcontent;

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
import com.draratro.scalar.webapi.service.avcontent.v1_0.AvailablePlaybackFunctionHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.ExternalTerminalStatusHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetAvailablePlaybackFunctionCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalTerminalsStatusCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetPlaybackModeSettingsCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSchemeListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetSupportedPlaybackFunctionCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.PlayingContentInfoHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.StartContentBrowsingCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.BrowsingStatus;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.BrowsingUri;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminal;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminalStatus;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.Output;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackContentUri;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackFunction;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackModeSettingsInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackModeTarget;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlayingContentInfoNotification;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PresetInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ScanDirection;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SeekMethod;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SupportedPlaybackFunction;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.TerminalActiveStatus;
import com.draratro.scalar.webapi.service.avcontent.v1_1.GetSourceListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentSourceInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.StopPlayingOption;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetPlayingContentInfoCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentURI;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminalRequest;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_3.GetContentCountCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentCount;
import com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentCountSource;
import com.draratro.scalar.webapi.service.avcontent.v1_4.GetContentListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct.Content;
import com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct.ContentListSource;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the avcontent service. Each call maps onto OrbClient.sendRequest with a method name,
 * a JSON array of params and an API version string. Each reply is checked for its element count
 * before it reaches the typed callback. This class keeps no fields of its own.
 */
public class AvcontentClient extends OrbClient {

    /**
    * Constructor
    *
    * @param portlessUri The URI of the target device
    * @param sessionContext The session context to be used for making session calls
    */
    public AvcontentClient(URI portlessUri, SessionContext sessionContext) {
        super(portlessUri, sessionContext);
    }

    /**
    * Executes GetAvailablePlaybackFunctionCallback.onAvailablePlaybackFunction()
    * with the currently available playback functions for {@code output}.
    *
    * @param output     The output destination of the content.
    * @param callback   The callback returns the currently available functions
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getAvailablePlaybackFunction(Output output, GetAvailablePlaybackFunctionCallback callback, int timeoutMillis) {
        // The null check runs before any request is built, so a call whose reply could not be
        // delivered is never sent. Every request method here repeats it; the other arguments are
        // not checked.
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // Requests carry one parameter, the converted struct, placed at index 0 of the params
        // array.
        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, Output.Converter.INSTANCE.toJson(output));

        // The version string selects the API version on the device. The params and reply types
        // must come from the package with the matching version, here v1_0. The Status returned is
        // whatever sendRequest gives; the outcome of the call reaches only the callback.
        return sendRequest("getAvailablePlaybackFunction", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        // A get reply must hold exactly one element, the result. A null array, an
                        // empty one or a longer one goes to onError with ILLEGAL_RESPONSE, and the
                        // result method is never called for that reply.
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // Element 0 is read as an array, and each entry is converted with
                        // PlaybackFunction's converter.
                        List<PlaybackFunction> availablePlaybackFunction = JsonUtil.toList(JsonUtil.getArray(params, 0), PlaybackFunction.Converter.INSTANCE);
                        PlaybackFunction[] availablePlaybackFunctionArray = null;
                        // When toList yields null, the callback receives a null array rather than
                        // an empty one. An empty list gives a zero-length array, so callbacks must
                        // handle both cases. The same holds for every list reply in this class.
                        if (availablePlaybackFunction != null) {
                            availablePlaybackFunctionArray = availablePlaybackFunction.toArray(new PlaybackFunction[availablePlaybackFunction.size()]);
                        }
                        // The array is handed over with the list's order unchanged.
                        callback.onAvailablePlaybackFunction(availablePlaybackFunctionArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetGeneralSettingsCallback.onGeneralSettings()
    * with the bluetooth setting value information for {@code target}.
    *
    * @param target  The connection destination device.
    * @param callback  The callback returns bluetooth device settings
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getBluetoothSettings(GeneralSettingsTarget target, GetGeneralSettingsCallback callback) {
        // Overloads without a timeout pass Integer.MIN_VALUE, which no real millisecond timeout
        // would be. How sendRequest treats that value is up to OrbClient, and every short overload
        // here relies on it.
        return getBluetoothSettings(target, callback, Integer.MIN_VALUE);
    }
    public Status getBluetoothSettings(GeneralSettingsTarget target, GetGeneralSettingsCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

        // Same shape as getAvailablePlaybackFunction: one GeneralSettingsTarget param, version
        // "1.0", and a reply list of GeneralSettingsInfo.
        return sendRequest("getBluetoothSettings", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // A null list again gives a null array to onGeneralSettings.
                        List<GeneralSettingsInfo> settings = JsonUtil.toList(JsonUtil.getArray(params, 0), GeneralSettingsInfo.Converter.INSTANCE);
                        GeneralSettingsInfo[] settingsArray = null;
                        if (settings != null) {
                            settingsArray = settings.toArray(new GeneralSettingsInfo[settings.size()]);
                        }
                        callback.onGeneralSettings(settingsArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetContentCountCallback.onContentCount()
    * with the number of contents for {@code source}.
    *
    * @param source The source ID and URI information.
    * @param callback  The callback returns number of contents
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getContentCount(ContentCountSource source, GetContentCountCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, ContentCountSource.Converter.INSTANCE.toJson(source));

        // Version "1.3", so both ContentCountSource and ContentCount are v1_3 types.
        return sendRequest("getContentCount", requestParams, "1.3",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // Here the single reply element is an object, not a list, so it is read
                        // with getObject. The converted ContentCount is passed on as is.
                        ContentCount contentCount = ContentCount.Converter.INSTANCE.fromJson(JsonUtil.getObject(params, 0));
                        callback.onContentCount(contentCount);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetContentListCallback.onContentList() after
    * obtaining a list of contents for {@code source}.
    *
    * @param source The source ID and URI information.
    * @param callback  The callback returns information of existing contents
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getContentList(ContentListSource source, GetContentListCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, ContentListSource.Converter.INSTANCE.toJson(source));

        // Version "1.4": both ContentListSource and Content come from v1_4, the newest package
        // used in this class.
        return sendRequest("getContentList", requestParams, "1.4",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // A null result reaches onContentList as a null array, and an empty result
                        // as a zero-length array.
                        List<Content> existingContents = JsonUtil.toList(JsonUtil.getArray(params, 0), Content.Converter.INSTANCE);
                        Content[] existingContentsArray = null;
                        if (existingContents != null) {
                            existingContentsArray = existingContents.toArray(new Content[existingContents.size()]);
                        }
                        callback.onContentList(existingContentsArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetCurrentExternalTerminalsStatusCallback.onExternalTerminalsStatus()
    * with a list of currently connected external devices.
    *
    * @param callback  The callback returns the connected external device information
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getCurrentExternalTerminalsStatus(GetCurrentExternalTerminalsStatusCallback callback) {
        return getCurrentExternalTerminalsStatus(callback, Integer.MIN_VALUE);
    }
    public Status getCurrentExternalTerminalsStatus(GetCurrentExternalTerminalsStatusCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // This call takes no arguments, so the params array is sent empty.
        JSONArray requestParams = new JSONArray();

        return sendRequest("getCurrentExternalTerminalsStatus", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // The reply list holds v1_0 ExternalTerminal entries. The 1.2 overload
                        // below uses a different ExternalTerminal type.
                        List<ExternalTerminal> externalTerminals = JsonUtil.toList(JsonUtil.getArray(params, 0), ExternalTerminal.Converter.INSTANCE);
                        ExternalTerminal[] externalTerminalsArray = null;
                        if (externalTerminals != null) {
                            externalTerminalsArray = externalTerminals.toArray(new ExternalTerminal[externalTerminals.size()]);
                        }
                        callback.onExternalTerminalsStatus(externalTerminalsArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetCurrentExternalTerminalsStatusCallback.onExternalTerminalsStatusReceived() with a list of currently connected external devices.
    *
    * @param externalTerminalRequest  The request describing the terminals to look up.
    * @param callback  The callback returns the connected external device information
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getCurrentExternalTerminalsStatus(ExternalTerminalRequest externalTerminalRequest, com.draratro.scalar.webapi.service.avcontent.v1_2.GetCurrentExternalTerminalsStatusCallback callback) {
        return getCurrentExternalTerminalsStatus(externalTerminalRequest, callback, Integer.MIN_VALUE);
    }
    public Status getCurrentExternalTerminalsStatus(ExternalTerminalRequest externalTerminalRequest, com.draratro.scalar.webapi.service.avcontent.v1_2.GetCurrentExternalTerminalsStatusCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        // The converter field name differs between struct classes, INSTANCE in some and CONVERTER
        // in others. Use whichever one the struct class defines.
        JsonUtil.put(requestParams, ExternalTerminalRequest.Converter.CONVERTER.toJson(externalTerminalRequest));

        // The same remote method as the version "1.0" overload. The version string, the v1_2
        // request and reply types, and the callback method onExternalTerminalsStatusReceived must
        // stay in step with each other.
        return sendRequest("getCurrentExternalTerminalsStatus", requestParams, "1.2",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // The fully qualified name keeps this v1_2 ExternalTerminal apart from the
                        // imported v1_0 one.
                        List<com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal> externalTerminals = JsonUtil.toList(JsonUtil.getArray(params, 0), com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal.Converter.CONVERTER);
                        com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal[] externalTerminalsArray = null;
                        if (externalTerminals != null) {
                            externalTerminalsArray = externalTerminals.toArray(new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal[externalTerminals.size()]);
                        }
                        callback.onExternalTerminalsStatusReceived(externalTerminalsArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetPlaybackModeSettingsCallback.onPlaybackModeSettings()
    * with the setting value information for {@code target}.
    *
    * @param target  The connection destination device.
    * @param callback  The callback returns the settings for {@code target}.
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getPlaybackModeSettings(PlaybackModeTarget target, GetPlaybackModeSettingsCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, PlaybackModeTarget.Converter.INSTANCE.toJson(target));

        return sendRequest("getPlaybackModeSettings", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        List<PlaybackModeSettingsInfo> settings = JsonUtil.toList(JsonUtil.getArray(params, 0), PlaybackModeSettingsInfo.Converter.INSTANCE);
                        PlaybackModeSettingsInfo[] settingsArray = null;
                        if (settings != null) {
                            settingsArray = settings.toArray(new PlaybackModeSettingsInfo[settings.size()]);
                        }
                        callback.onPlaybackModeSettings(settingsArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetPlayingContentInfoCallback.onPlayingContentInfoReceived() with the information of the contents currently playing back for a specified output.
    *
    * @param output  The output to query.
    * @param callback  The callback returns information of currently playing back
    *                        contents
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getPlayingContentInfo(com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output output, GetPlayingContentInfoCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output.Converter.CONVERTER.toJson(output));

        // Version "1.2" pairs with the v1_2 Output passed in, not with the imported v1_0 Output
        // used elsewhere.
        return sendRequest("getPlayingContentInfo", requestParams, "1.2",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // PlayingContentInfo is the v1_2 struct. A null list reaches the callback
                        // as a null array.
                        List<PlayingContentInfo> playingContentInfoResult = JsonUtil.toList(JsonUtil.getArray(params, 0), PlayingContentInfo.Converter.INSTANCE);
                        PlayingContentInfo[] playingContentInfos = null;
                        if (playingContentInfoResult != null) {
                            playingContentInfos = playingContentInfoResult.toArray(new PlayingContentInfo[playingContentInfoResult.size()]);
                        }

                        callback.onPlayingContentInfoReceived(playingContentInfos);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetSchemeListCallback.onSchemeList()
    * with a list of URI schemes supported by the target device.
    *
    * @param callback  The callback returns uri schemes
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getSchemeList(GetSchemeListCallback callback) {
        return getSchemeList(callback, Integer.MIN_VALUE);
    }
    public Status getSchemeList(GetSchemeListCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // No arguments: the params array is sent empty.
        JSONArray requestParams = new JSONArray();

        return sendRequest("getSchemeList", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // ContentScheme here is the imported v1_0 type. The getSourceList variants
                        // take schemes from other packages.
                        List<ContentScheme> schemeListList = JsonUtil.toList(JsonUtil.getArray(params, 0), ContentScheme.Converter.INSTANCE);
                        ContentScheme[] schemeList = null;
                        if (schemeListList != null) {
                            schemeList = schemeListList.toArray(new ContentScheme[schemeListList.size()]);
                        }

                        callback.onSchemeList(schemeList);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetSourceListCallback.onSourceListReceived()
    * with a list of sources.
    *
    * @param scheme  The avcontent scheme.
    * @param callback  The callback returns source list 
    */
    public Status getSourceList(com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentScheme scheme, GetSourceListCallback callback) {
        return getSourceList(scheme, callback, Integer.MIN_VALUE);
    }
    public Status getSourceList(com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentScheme scheme, GetSourceListCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentScheme.Converter.CONVERTER.toJson(scheme));

        // Version "1.1" with v1_1 ContentScheme and ContentSourceInfo types.
        return sendRequest("getSourceList", requestParams, "1.1",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // A null list reaches onSourceListReceived as a null array.
                        List<ContentSourceInfo> sourceInfos = JsonUtil.toList(JsonUtil.getArray(params, 0), ContentSourceInfo.Converter.CONVERTER);
                        ContentSourceInfo[] sourceItemArray = null;
                        if (sourceInfos != null) {
                            sourceItemArray = sourceInfos.toArray(new ContentSourceInfo[sourceInfos.size()]);
                        }

                        callback.onSourceListReceived(sourceItemArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetSourceListCallback.onSourceListReceived() with a list of sources.
    *
    * @param scheme  The avcontent scheme.
    * @param callback  The callback returns sources
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getSourceList2(com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentScheme scheme, com.draratro.scalar.webapi.service.avcontent.v1_2.GetSourceListCallback callback) {
        return getSourceList2(scheme, callback, Integer.MIN_VALUE);
    }
    public Status getSourceList2(com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentScheme scheme, com.draratro.scalar.webapi.service.avcontent.v1_2.GetSourceListCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentScheme.Converter.CONVERTER.toJson(scheme));

        // This calls the same remote method as getSourceList, but with version "1.2" and v1_2
        // types. Only the version string, struct package and callback method tell the three
        // getSourceList variants apart.
        return sendRequest("getSourceList", requestParams, "1.2",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // The reply entries are v1_2 ContentSourceInfo and are passed through
                        // onSourceListReceived.
                        List<com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo> sourceInfos = JsonUtil.toList(JsonUtil.getArray(params, 0), com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo.Converter.CONVERTER);
                        com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo[] sourceInfoArray = null;
                        if (sourceInfos != null) {
                            sourceInfoArray = sourceInfos.toArray(new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo[sourceInfos.size()]);
                        }
                        callback.onSourceListReceived(sourceInfoArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetSourceListCallback.onSourceList() with a list of sources.
    *
    * @param scheme  The avcontent scheme.
    * @param callback  The callback returns sources
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getSourceList3(com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentScheme scheme, com.draratro.scalar.webapi.service.avcontent.v1_3.GetSourceListCallback callback) {
        return getSourceList3(scheme, callback, Integer.MIN_VALUE);
    }
    public Status getSourceList3(com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentScheme scheme, com.draratro.scalar.webapi.service.avcontent.v1_3.GetSourceListCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentScheme.Converter.INSTANCE.toJson(scheme));

        // Version "1.3" of the same remote getSourceList. Unlike the 1.1 and 1.2 variants, its
        // callback method is onSourceList, not onSourceListReceived.
        return sendRequest("getSourceList", requestParams, "1.3",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // The reply entries are v1_3 ContentSourceInfo.
                        List<com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo> source = JsonUtil.toList(JsonUtil.getArray(params, 0), com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo.Converter.INSTANCE);
                        com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo[] sourceArray = null;
                        if (source != null) {
                            sourceArray = source.toArray(new com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo[source.size()]);
                        }
                        callback.onSourceList(sourceArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes GetSupportedPlaybackFunctionCallback.onSupportedPlaybackFunction() after
    * acquiring a list of playback functions supported by a given content.
    *
    * @param uriTarget  The URI for a given content.
    * @param callback  The callback returns the supported playback functions for 
    *                        a given content.
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status getSupportedPlaybackFunction(PlaybackContentUri uriTarget, GetSupportedPlaybackFunctionCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, PlaybackContentUri.Converter.INSTANCE.toJson(uriTarget));

        // Version "1.0": the reply is a list of SupportedPlaybackFunction for the given content
        // URI.
        return sendRequest("getSupportedPlaybackFunction", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        List<SupportedPlaybackFunction> supportedPlaybackFunctions = JsonUtil.toList(JsonUtil.getArray(params, 0), SupportedPlaybackFunction.Converter.INSTANCE);
                        SupportedPlaybackFunction[] supportedPlaybackFunctionArray = null;
                        if (supportedPlaybackFunctions != null) {
                            supportedPlaybackFunctionArray = supportedPlaybackFunctions.toArray(new SupportedPlaybackFunction[supportedPlaybackFunctions.size()]);
                        }

                        callback.onSupportedPlaybackFunction(supportedPlaybackFunctionArray);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to pause
    * the content playback function for specific output.
    *
    * @param output   Playback output.
    * @param callback  The callback confirm of the state of the pause function
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status pausePlayingContent(com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.Output output, EmptyCallback callback) {
        return pausePlayingContent(output, callback, Integer.MIN_VALUE);
    }
    public Status pausePlayingContent(com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.Output output, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.Output.Converter.CONVERTER.toJson(output));

        // Version "1.1" pairs with the v1_1 Output passed in.
        return sendRequest("pausePlayingContent", requestParams, "1.1",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        // Command calls expect an empty reply array. Even one element is treated
                        // as an illegal response, so a device that echoes a value back would reach
                        // onError, not onSuccess.
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // onSuccess takes no arguments, so nothing from the reply is passed on.
                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to
    * preset a broadcast station.
    *
    * @param presetInfo   Radio station data.
    * @param callback  The callback confirm of the setting
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status presetBroadcastStation(PresetInfo presetInfo, EmptyCallback callback) {
        return presetBroadcastStation(presetInfo, callback, Integer.MIN_VALUE);
    }
    public Status presetBroadcastStation(PresetInfo presetInfo, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, PresetInfo.Converter.INSTANCE.toJson(presetInfo));

        // A command call: the reply must be empty for onSuccess to run.
        return sendRequest("presetBroadcastStation", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to
    * scan content playback function.
    *
    * @param direction  The direction for the scan function.
    * @param callback  The callback confirm of the state of the scan function
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status scanPlayingContent(ScanDirection direction, EmptyCallback callback) {
        return scanPlayingContent(direction, callback, Integer.MIN_VALUE);
    }
    public Status scanPlayingContent(ScanDirection direction, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, ScanDirection.Converter.INSTANCE.toJson(direction));

        // A command call: the reply must be empty, and any element sends it to onError.
        return sendRequest("scanPlayingContent", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to
    * seek a broadcast station.
    *
    * @param method The direction for the seek function.
    * @param callback  The callback confirm of the state of the seek function
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status seekBroadcastStation(SeekMethod method, EmptyCallback callback) {
        return seekBroadcastStation(method, callback, Integer.MIN_VALUE);
    }
    public Status seekBroadcastStation(SeekMethod method, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, SeekMethod.Converter.INSTANCE.toJson(method));

        // A command call with a v1_0 SeekMethod param. The reply must be an empty array.
        return sendRequest("seekBroadcastStation", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to set the active status
    * of the terminal given in {@code terminalActiveStatus}.
    *
    * @param terminalActiveStatus  The terminal and its requested active status.
    * @param callback  The callback that this status request has been received.
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status setActiveTerminal(TerminalActiveStatus terminalActiveStatus, EmptyCallback callback) {
        return setActiveTerminal(terminalActiveStatus, callback, Integer.MIN_VALUE);
    }
    public Status setActiveTerminal(TerminalActiveStatus terminalActiveStatus, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, TerminalActiveStatus.Converter.INSTANCE.toJson(terminalActiveStatus));

        // A command call: an empty reply means the device accepted the request. It does not show
        // that the terminal's state has changed.
        return sendRequest("setActiveTerminal", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Subscribes {@code notificationHandler} to notifications regarding the
    * currently available playback function; null unsubscribes.
    *
    * @param notificationHandler  Handler for handling notification
    */
    public void notifyAvailablePlaybackFunction(final AvailablePlaybackFunctionHandler notificationHandler) {
         // A null handler passes null to setNotificationHandler. Otherwise a proxy is registered
         // that converts each notification object with PlaybackFunction's converter. Notifications
         // get no length or null check here, unlike request replies.
         setNotificationHandler("notifyAvailablePlaybackFunction", "1.0", (notificationHandler != null) ? new NotificationProxy() {
            @Override
            public void handleNotification(final JSONObject param) {
                // The handler parameter is final so that the anonymous proxy can capture it.
                // Calling this method again replaces the proxy rather than adding a second one
                // only if setNotificationHandler does so.
                notificationHandler.onPlaybackFunction(PlaybackFunction.Converter.INSTANCE.fromJson(param));
            }
         } : null);
    }

    /**
    * Executes SetGeneralSettingsCallback.onSuccess()
    * to apply bluetooth device settings.
    *
    * @param target The connection destination device.
    * @param callback  The callback that the status has been set.
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status setBluetoothSettings(GeneralSettingsValue target, SetGeneralSettingsCallback callback) {
        return setBluetoothSettings(target, callback, Integer.MIN_VALUE);
    }
    public Status setBluetoothSettings(GeneralSettingsValue target, SetGeneralSettingsCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, GeneralSettingsValue.Converter.INSTANCE.toJson(target));

        // Success here is an empty reply. SetGeneralSettingsCallback.onSuccess is then called with
        // no data.
        return sendRequest("setBluetoothSettings", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Subscribes {@code notificationHandler} to notifications regarding the
    * status of a connected external device; null unsubscribes.
    *
    * @param notificationHandler  Handler for handling notification
    */
    public void notifyExternalTerminalStatus(final ExternalTerminalStatusHandler notificationHandler) {
         // Null passes null to setNotificationHandler. Otherwise each notification object is
         // converted with ExternalTerminalStatus's converter.
         setNotificationHandler("notifyExternalTerminalStatus", "1.0", (notificationHandler != null) ? new NotificationProxy() {
            @Override
            public void handleNotification(final JSONObject param) {
                notificationHandler.onExternalTerminalStatus(ExternalTerminalStatus.Converter.INSTANCE.fromJson(param));
            }
         } : null);
    }

    /**
    * Executes EmptyCallback.onSuccess() to playback
    * a content in {@code contentUri}.
    *
    * @param contentUri The URI regarding playback content.
    * @param callback   The callback content playback.
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status setPlayContent(ContentURI contentUri, EmptyCallback callback) {
        return setPlayContent(contentUri, callback, Integer.MIN_VALUE);
    }
    public Status setPlayContent(ContentURI contentUri, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, ContentURI.Converter.CONVERTER.toJson(contentUri));

        // Version "1.2" with the v1_2 ContentURI struct. The reply must be empty.
        return sendRequest("setPlayContent", requestParams, "1.2",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to
    * switch playback to next file of {@code output}.
    *
    * @param output  Select playback.
    * @param callback  The callback the next contents(change playback content)
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status setPlayNextContent(Output output, EmptyCallback callback) {
        return setPlayNextContent(output, callback, Integer.MIN_VALUE);
    }
    public Status setPlayNextContent(Output output, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, Output.Converter.INSTANCE.toJson(output));

        // A command call at version "1.0" with the v1_0 Output. The reply must be empty.
        return sendRequest("setPlayNextContent", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to
    * switch playback to previous file of {@code output}.
    *
    * @param output  Select playback.
    * @param callback  The callback the play at the previous content
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status setPlayPreviousContent(Output output, EmptyCallback callback) {
        return setPlayPreviousContent(output, callback, Integer.MIN_VALUE);
    }
    public Status setPlayPreviousContent(Output output, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, Output.Converter.INSTANCE.toJson(output));

        // Same shape as setPlayNextContent: a v1_0 Output param, version "1.0", and an empty reply
        // expected.
        return sendRequest("setPlayPreviousContent", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Executes SetGeneralSettingsCallback.onSuccess()
    * to apply playback mode settings.
    *
    * @param target The connection destination device.
    * @param callback  The callback that the status has been set.
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status setPlaybackModeSettings(GeneralSettingsValue target, SetGeneralSettingsCallback callback) {
        return setPlaybackModeSettings(target, callback, Integer.MIN_VALUE);
    }
    public Status setPlaybackModeSettings(GeneralSettingsValue target, SetGeneralSettingsCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, GeneralSettingsValue.Converter.INSTANCE.toJson(target));

        // Sends a GeneralSettingsValue under the remote name "setPlaybackModeSettings", version
        // "1.0". The reply must be empty.
        return sendRequest("setPlaybackModeSettings", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }

    /**
    * Subscribes {@code handler} to notifications regarding the
    * currently playing content information; null unsubscribes.
    *
    * @param handler  Handler for handling notification
    */
    public void notifyPlayingContentInfo(final PlayingContentInfoHandler handler) {
         // Null passes null to setNotificationHandler. Otherwise each notification object is
         // converted into a PlayingContentInfoNotification.
         setNotificationHandler("notifyPlayingContentInfo", "1.0", (handler != null) ? new NotificationProxy() {
            @Override
            public void handleNotification(final JSONObject param) {
                // The parameter is named handler here, not notificationHandler. It is still final
                // for capture by the proxy.
                handler.onPlayingContentInfo(PlayingContentInfoNotification.Converter.INSTANCE.fromJson(param));
            }
         } : null);
    }

    /**
    * Executes StartContentBrowsingCallback.onBrowsingStatus()
    * with the status of content browsing of {@code uri}.
    *
    * @param uri The URI for browsing content.
    * @param callback  The status include in call back
    * @param timeoutMillis timeout
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status startContentBrowsing(BrowsingUri uri, StartContentBrowsingCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, BrowsingUri.Converter.INSTANCE.toJson(uri));

        // Version "1.0": the reply must hold exactly one element, a BrowsingStatus object.
        return sendRequest("startContentBrowsing", requestParams, "1.0",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 1) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        // The reply element is a single object read with getObject, unlike the
                        // list replies elsewhere in this class.
                        BrowsingStatus browsingStatus = BrowsingStatus.Converter.INSTANCE.fromJson(JsonUtil.getObject(params, 0));
                        callback.onBrowsingStatus(browsingStatus);
                    }
        }, timeoutMillis);
    }

    /**
    * Executes EmptyCallback.onSuccess() to stop
    * the content playback function for specific output.
    *
    * @param stopPlayingOption   Option to stop the content playback function for specific output.
    * @param callback  The callback returns state of the stop function
    * @return The return status. Refer to {@link Status} for details.
    */
    public Status stopPlayingContent(StopPlayingOption stopPlayingOption, EmptyCallback callback) {
        return stopPlayingContent(stopPlayingOption, callback, Integer.MIN_VALUE);
    }
    public Status stopPlayingContent(StopPlayingOption stopPlayingOption, EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray requestParams = new JSONArray();
        JsonUtil.put(requestParams, StopPlayingOption.Converter.CONVERTER.toJson(stopPlayingOption));

        // Version "1.1" with the v1_1 StopPlayingOption. The reply must be empty for onSuccess to
        // run.
        return sendRequest("stopPlayingContent", requestParams, "1.1",
                new CallbackProxy(callback) {
                    @Override
                    public void handleEvent(JSONArray params) {
                        if (params == null || params.length() != 0) {
                            callback.onError(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
                            return;
                        }

                        callback.onSuccess();
                    }
        }, timeoutMillis);
    }
}
