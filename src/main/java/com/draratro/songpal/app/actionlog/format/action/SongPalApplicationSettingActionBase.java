/*
 * Base for the application-setting actions, carrying four string keys that a caller fills through
 * chained setters. The constructor hands one static restriction array to the superclass, so every
 * instance shares the same rule set. Each setter stores its string under its private Key and
 * returns the concrete subclass type.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public abstract class SongPalApplicationSettingActionBase<ACTION_CLASS extends SongPalApplicationSettingActionBase<ACTION_CLASS>> extends ActionLog.Action<ACTION_CLASS> {
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.category, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.item, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.value, false, null, 1, 64)
    };

    /**
     * Package-private, so only classes in this package can extend this base, as the three setting
     * actions shown do.
     */
    SongPalApplicationSettingActionBase() {
        super(restrictions);
    }

    public ACTION_CLASS setCategory(String category) {
        setString(Key.category, category);
        // The unchecked cast holds because each subclass shown passes its own type as
        // ACTION_CLASS, so setCategory(c).setItem(i) keeps the subclass type through the chain.
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setEventId(String evetId) {
        setString(Key.eventId, evetId);
        return (ACTION_CLASS) this;
    }

    public ACTION_CLASS setItem(String item) {
        setString(Key.item, item);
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
        value;

        /**
         * getKeyName() returns the constant's name, so renaming a constant changes that string.
         */
        @Override
        public String getKeyName() {
            // Because name() is used, the strings stored are exactly eventId, category, item and
            // value.
            return name();
        }
    }
}
