package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalFeatureActionBase
 * <p>
 * Function: a super class of {@link SongPalFeatureStartedAction},
 * {@link SongPalFeatureFinishedAction}
 * </p>
 */
public abstract class SongPalFeatureActionBase<ACTION_CLASS extends SongPalFeatureActionBase<ACTION_CLASS>>
        extends ActionLog.Action<ACTION_CLASS> {
    /**
     * Both fields use the false flag and a minimum length of 1; the upper bounds 128 and 32 match
     * the Max Length documented on the setters below.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            //  feature
            new CSXActionLogField.RestrictionString(Key.feature, false, null, 1, 32),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  指定機能の開始・終了を区別するための固有ID。
        eventId,
        //  アプリの機能・画面を特定するためのID。
        feature
        ;

        @Override
        public String getKeyName() {
            // The key string is the constant's Java name, so "eventId" is sent, not "event_id";
            // renaming a constant changes the logged key.
            return this.name();
        }

    }

    /**
     * Package-private, so only classes in this package can extend the base; the started and
     * finished actions share this restriction list.
     */
    SongPalFeatureActionBase() {
        super(restrictions);
    }

    /**
     * A unique ID used to differentiate start and end of the specified functionality.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public ACTION_CLASS setEventId(String eventId) {
        setString(Key.eventId, eventId);
        // The unchecked cast holds only while each subclass passes itself as ACTION_CLASS, as both
        // subclasses here do.
        return (ACTION_CLASS) this;
    }

    /**
     * An ID used to identify a feature/screen of the application.
     *
     * @param feature Max Length:32 , Default Value: null, Can not be null.
     * @return this
     */
    public ACTION_CLASS setFeature(String feature) {
        setString(Key.feature, feature);
        return (ACTION_CLASS) this;
    }
}
