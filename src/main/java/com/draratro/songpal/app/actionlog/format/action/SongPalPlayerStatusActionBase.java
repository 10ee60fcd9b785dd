package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * <p>Name: SongPalPlayerStatusActionBase</p>
 * <p>Function: a super class of {@link SongPalPlayerStatusChangingAction},
 *              {@link SongPalPlayerStatusObtainedAction},
 *              {@link SongPalPlayerStatusReceivedAction}
 * </p>
 */
public abstract class SongPalPlayerStatusActionBase<ACTION_CLASS extends SongPalPlayerStatusActionBase<ACTION_CLASS>>
        extends ActionLog.Action<ACTION_CLASS> {

    /**
     * Private, so subclasses have to go through the constructor that takes their own restrictions.
     */
    private SongPalPlayerStatusActionBase() {
        super(restrictions);
    }

    /**
     * Static fields are initialised when the class is initialised, before any constructor runs, so
     * declaring this after the constructor works.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  Devicesの動作を識別するためのパラメータ。
        eventId,
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }
    }

    /**
     * Each subclass passes its own list. Its Key enum is a separate type, so its constants cannot
     * clash with Key.eventId here.
     */
    SongPalPlayerStatusActionBase(CSXActionLogField.Restriction[] subClasRestrictions) {
        // Java requires this() first, so the base eventId restriction is passed before the
        // subclass list reaches d.
        this();
        setRestrictions(subClasRestrictions);
    }

    /**
     * A unique ID used to differentiate start and end of the specified Device action.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public ACTION_CLASS setEventId(String eventId) {
        setString(Key.eventId, eventId);
        // The cast holds only while each subclass names itself as ACTION_CLASS, as all three
        // subclasses here do.
        return (ACTION_CLASS) this;
    }

}
