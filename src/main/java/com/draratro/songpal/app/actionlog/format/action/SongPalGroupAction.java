package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalGroup
 * <p>
 * Function: It responds when the operation over a plural device occurs from Music App.
 * Item: event_id is a unique ID for specifying the operation that becomes the origin for operating multiple Devices.
 *       Also, event_id must be the same value in a series of operation.
 * </p>
 */
public class SongPalGroupAction extends ActionLog.Action<SongPalGroupAction> {
    /**
     * Same layout as SongPalGroupedAction: protocol is 1 to 64 characters and eventId 1 to 128,
     * both with the false flag that matches the setters' "Can not be null".
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  protocol
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  operation：グループ設定処理を報告するためのパラメータ。
        protocol,
        //  Devicesの識別と、一連の動作の識別するために使用するID。
        eventId
        ;


        @Override
        public String getKeyName() {
            // Keys go out under the constant names "protocol" and "eventId", so renaming a
            // constant changes the logged key.
            return this.name();
        }

    }

    public SongPalGroupAction() {
        super(restrictions);
    }

    /** 9017 */
    @Override
    public int getActionTypeId() {
        // This value is the only difference from SongPalGroupedAction, which returns 9018.
        return 9017;
    }

    /**
     * A unique ID used to specify an operation for chaining the multiple Devices operation.
     * An event_id must be the same value in a series of operation.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null
     * @return this
     */
     public SongPalGroupAction setEventId(String eventId) {
        // Generate the ID once per multi-device operation and reuse it for every step.
        setString(Key.eventId, eventId);
        return this;
    }

    /**
     * A parameter to report the group configuration process.
     *
     * @param protocol Max Length:64 , Default Value: null, Can not be null
     * @return this
     */
    public SongPalGroupAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }
}
