package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalInformationStateActionBase
 * <p>
 * Function: a super class of information state actions
 * </p>
 */

public abstract class SongPalInformationStateActionBase<ACTION_CLASS extends SongPalInformationStateActionBase<ACTION_CLASS>>
        extends ActionLog.Action<ACTION_CLASS> {
    /**
     * Only eventId carries the false flag. informationId and informationType take true, matching
     * their "Optional" docs, and both allow 1 to 64 characters.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            //  information_id
            new CSXActionLogField.RestrictionString(Key.informationId, true, null, 1, 64),
            //  information_type
            new CSXActionLogField.RestrictionString(Key.informationType, true, null, 1, 64),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  必須。Eventの識別と、一連の動作の識別するために使用するID。
        eventId,
        //  タップする情報もしくは情報を特定するID。
        informationId,
        //  型を表す。
        //  文字列、数値などが有る。
        informationType
        ;


        @Override
        public String getKeyName() {
            // The key string is the constant's Java name, for example "informationType".
            return this.name();
        }

    }

    /**
     * Package-private. Subclasses in this package supply the type argument and inherit all three
     * fields.
     */
    SongPalInformationStateActionBase() {
        super(restrictions);
    }


    /**
     * Requierd.
     * A unique ID used to differentiate start and end of the specified operation.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public ACTION_CLASS setEventId(String eventId) {
        setString(Key.eventId, eventId);
        // The cast relies on each subclass declaring itself as ACTION_CLASS; the same holds for
        // the two setters below.
        return (ACTION_CLASS) this;
    }

    /**
     * Optional.
     *  An ID that identifies the tapping information or information
     *
     * @param informationId Max Length:64 , Default Value: null.
     * @return this
     */
    public ACTION_CLASS setInformationId(String informationId) {
        setString(Key.informationId, informationId);
        return (ACTION_CLASS) this;
    }

    /**
     * Optional.
     * Data type (text,numerical,Dictionary…).
     *
     * @param informationType Max Length:64 , Default Value: null.
     * @return this
     */
    public ACTION_CLASS setInformationType(String informationType) {
        setString(Key.informationType, informationType);
        return (ACTION_CLASS) this;
    }
}
