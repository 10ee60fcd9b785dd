package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalPlayGroup
 * <p>
 * Function: It responds when the operation recognizing the playback operation over a plural device occurs from Music App.
 * Item: device_function_id, protocol, event_id
 *       event_id is a unique ID for specifying the operation that becomes the origin for operating multiple Devices.
 *       Also, event_id must be the same value in a series of operation.
 * </p>
 *
 * <p>
 *     a:"DeviceFunctionはdefaultFunctionと異なる場合のみ送信する。
 *     b:"Devive_function", "protocol"
 *     c:event_id: グループ設定処理を報告するためのパラメータ。すべてのグループDeviceでevent_idは同じ値が入る
 * </p>
 */
public class SongPalPlayGroupAction extends ActionLog.Action<SongPalPlayGroupAction> {
    /**
     * Unlike SongPalPlayAction, protocol here has the false flag and eventId is added. Only
     * deviceFunctionId keeps the true flag.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  device_function_id
            new CSXActionLogField.RestrictionString(Key.deviceFunctionId, true, null, 1, 64),
            //  protocol
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  　a:"DeviceFunctionはdefaultFunctionと異なる場合のみ送信する。
        deviceFunctionId,
        //  b:"Devive_function", "protocol"
        protocol,
        //  c:event_id: グループ設定処理を報告するためのパラメータ。すべてのグループDeviceでevent_idは同じ値が入る
        eventId
        ;


        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalPlayGroupAction() {
        super(restrictions);
    }

    /** 9025 */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; the single-device SongPalPlayAction returns 9016.
        return 9025;
    }

    /**
     * 　a:"DeviceFunctionはdefaultFunctionと異なる場合のみ送信する。
     *
     * @param deviceFunctionId Max Length:64 , Default Value: null.
     * @return this
     */
    public SongPalPlayGroupAction setDeviceFunctionId(String deviceFunctionId) {
        // Per the class note, set this only when the device function differs from the default
        // function.
        setString(Key.deviceFunctionId, deviceFunctionId);
        return this;
    }


    /**
     * b: protocol
     *
     * @param protocol Max Length:64 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalPlayGroupAction setProtocol(String protocol) {
        // Required here, although the same field is optional in SongPalPlayAction.
        setString(Key.protocol, protocol);
        return this;
    }

    /**
     * A unique ID used to specify an operation for chaining the multiple Devices operation.
     *        An event_id must be the same value in a series of operation.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalPlayGroupAction setEventId(String eventId) {
        // Every device in one group operation gets the same eventId, so generate it once per
        // operation, not once per device.
        setString(Key.eventId, eventId);
        return this;
    }
}
