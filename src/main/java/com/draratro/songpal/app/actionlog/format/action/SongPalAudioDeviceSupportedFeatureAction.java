/*
 * A concrete action with two string keys and a public constructor, so callers create it directly.
 * The constructor passes the static two-entry restriction array to the superclass. The two setters
 * store their strings and return this, so new
 * SongPalAudioDeviceSupportedFeatureAction().setEventId(e).setDeviceFeature(f) builds a whole
 * action in one expression.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalAudioDeviceSupportedFeatureAction extends ActionLog.Action<SongPalAudioDeviceSupportedFeatureAction> {
    /**
     * The single array is shared by all instances and passed to the superclass unchanged.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.deviceFeature, false, null, 1, 64)
    };

    public SongPalAudioDeviceSupportedFeatureAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 8008;
    }

    public SongPalAudioDeviceSupportedFeatureAction setDeviceFeature(String deviceFeature) {
        setString(Key.deviceFeature, deviceFeature);
        return this;
    }

    public SongPalAudioDeviceSupportedFeatureAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        eventId,
        deviceFeature;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, eventId and deviceFeature.
            return name();
        }
    }
}
