/*
 * Records, for each source URI, the player actions a device supports there, built once from a list
 * of supported-playback records. Each source's kind decides whether its function names go through
 * the tuner parser or the general one. Lookups return copies of the stored sets.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SupportedFunctionInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SupportedPlaybackFunction;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.util.SpLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerActionsCapability {
    private static final String TAG = PlayerActionsCapability.class.getSimpleName();
    private final Map<URI, Set<Action>> actionsByUri =
            new ConcurrentHashMap<>();

    /**
     * Tuner sources (FM, AM, DAB) go through parseTunerAction, and all others through parseAction.
     * An entry with a malformed URI is logged and skipped while the rest are still recorded. If
     * two entries share a URI, the later one replaces the earlier.
     */
    public static PlayerActionsCapability fromFunctions(SupportedPlaybackFunction[] functions) {
        PlayerActionsCapability capability = new PlayerActionsCapability();
        for (SupportedPlaybackFunction sourceFunctions : functions) {
            Function.Type sourceType = Function.Type.fromUri(sourceFunctions.uri);
            try {
                URI uri = new URI(sourceFunctions.uri);
                Set<Action> actions = new HashSet<>(sourceFunctions.functions.length);
                for (SupportedFunctionInfo supportedFunction : sourceFunctions.functions) {
                    switch (sourceType) {
                        case FM:
                        case AM:
                        case DAB:
                            actions.add(PlayerPropertiesConverter.parseTunerAction(supportedFunction.function));
                            break;
                        default:
                            actions.add(PlayerPropertiesConverter.parseAction(supportedFunction.function));
                            break;
                    }
                }
                capability.actionsByUri.put(uri, actions);
            } catch (URISyntaxException e) {
                SpLog.logException(TAG, e);
            }
        }
        return capability;
    }

    /**
     * Copies the stored set so callers can't change it. A URI that was never recorded gives an
     * empty set rather than null.
     */
    public Set<Action> getActions(URI sourceUri) {
        Set<Action> storedActions = actionsByUri.get(sourceUri);
        if (storedActions == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(storedActions);
    }
}
