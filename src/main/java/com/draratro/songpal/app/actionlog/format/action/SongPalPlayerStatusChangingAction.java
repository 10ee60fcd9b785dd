/*
 * Defines the log action for a player status change request, with type id 9030 and one string
 * field. The base constructor first installs its own event_id restriction and then calls
 * setRestrictions with this class's array. setEventId from the base and setRequest here both
 * return this, typed as this class, so calls can be chained.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * <p>Name: SongPalPlayerStatusChanging</p>
 * <p>Function: ユーザのアクションなどで再生状態を変更する際に発火するパラメータ。</p>
 */
public class SongPalPlayerStatusChangingAction extends SongPalPlayerStatusActionBase<SongPalPlayerStatusChangingAction> {
    /**
     * As in the other required fields, the false flag goes with "Can not be null"; the value must
     * be 1 to 32 characters long.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  request
            new CSXActionLogField.RestrictionString(Key.request, false, null, 1, 32),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  PlayerStatusの変更要求。
        request,
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }
    }

    public SongPalPlayerStatusChangingAction() {
        super(restrictions);
    }

    /** 9030 */
    @Override
    public int getActionTypeId() {
        return 9030;
    }

    /**
     * Requierd.
     * request状態。例では、PlayerStatusをplayingに変更する。
     *
     * @param request Max Length:32 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalPlayerStatusChangingAction setRequest(String request) {
        // getKeyName returns the enum name, so the value is stored under the key "request".
        setString(Key.request, request);
        return this;
    }
}
