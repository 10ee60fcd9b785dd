/*
 * Base for the audio-device-setting actions: the same four string keys as the application-setting
 * base plus a fifth, protocol. The constructor hands one static array of five restrictions to the
 * superclass, shared by every instance. Each setter writes one key and returns the concrete
 * subclass type, so calls can be chained in any order.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public abstract class SongPalAudioDeviceSettingActionBase<ACTION_CLASS extends SongPalAudioDeviceSettingActionBase<ACTION_CLASS>> extends ActionLog.Action<ACTION_CLASS> {
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.category, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.item, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.value, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64)
    };

    /**
     * Package-private, so only classes in this package can extend this base, as the three
     * device-setting actions shown do.
     */
    SongPalAudioDeviceSettingActionBase() {
        super(restrictions);
    }

    public ACTION_CLASS setCategory(String category) {
        setString(Key.category, category);
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setEventId(String eventId) {
        setString(Key.eventId, eventId);
        // The unchecked cast holds because each subclass shown passes its own type as
        // ACTION_CLASS.
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setItem(String item) {
        setString(Key.item, item);
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        // protocol is the only key this base has that the application-setting base lacks.
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setValue(String value) {
        setString(Key.value, value);
        return (ACTION_CLASS) this;
    }

    private enum Key implements CSXActionLogField.Key {
        eventId,
        category,
        item,
        value,
        protocol;

        @Override
        public String getKeyName() {
            // Returns the constant's name, so renaming a constant changes the key string written
            // by the setters.
            return name();
        }
    }
}
