package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * ACTION_CLASS must be the subclass itself, as in the three subclasses; the setters' casts to
 * ACTION_CLASS are unchecked and rely on that.
 */
public abstract class SongPalSoundSettingActionBase<ACTION_CLASS extends SongPalSoundSettingActionBase<ACTION_CLASS>> extends ActionLog.Action<ACTION_CLASS> {
    private enum Key implements CSXActionLogField.Key{
        category,
        eventId,
        item,
        value,
        ;

        @Override
        public String getKeyName() {
            return name();
        }
    }

    private static final CSXActionLogField.Restriction[] restrictions;
    static {
        // All four keys are strings; eventId allows up to 128, the other three up to 64.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.category, false, null, 1, 64),
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
                new CSXActionLogField.RestrictionString(Key.item, false, null, 1, 64),
                new CSXActionLogField.RestrictionString(Key.value, false, null, 1, 64),
        };
    }

    /**
     * Package-private, so only classes in this package can extend this base.
     */
    SongPalSoundSettingActionBase() {
        super(restrictions);
    }

    public ACTION_CLASS setCategory(final String val) {
        setString(Key.category, val);
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setEventId(final String val) {
        setString(Key.eventId, val);
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setItem(final String val) {
        setString(Key.item, val);
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setValue(final String val) {
        setString(Key.value, val);
        return (ACTION_CLASS) this;
    }
}
