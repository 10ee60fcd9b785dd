package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalPlay
 * <p>
 * Function:
 *   a:"DeviceFunctionはdefaultFunctionと異なる場合のみ送信する。
 *   b:"Devive_function", "protocol"
 * </p>
 */
public class SongPalPlayAction extends ActionLog.Action<SongPalPlayAction> {
    /**
     * Both fields carry the true flag, matching setters documented without "Can not be null". Each
     * allows 1 to 64 characters.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  device_function_id
            new CSXActionLogField.RestrictionString(Key.deviceFunctionId, true, null, 1, 64),
            //  protocol
            new CSXActionLogField.RestrictionString(Key.protocol, true, null, 1, 64),

    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  　a:"DeviceFunctionはdefaultFunctionと異なる場合のみ送信する。
        deviceFunctionId,
        //  b:"Devive_function", "protocol"
        protocol
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalPlayAction() {
        super(restrictions);
    }

    /** 9016 */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; the group variant SongPalPlayGroupAction returns
        // 9025.
        return 9016;
    }

    /**
     * @param deviceFunctionId  Max Length:64 , Default Value: null.
     * @return this
     */
    public SongPalPlayAction setDeviceFunctionId(String deviceFunctionId) {
        // Per the class note, set this only when the device function differs from the default
        // function.
        setString(Key.deviceFunctionId, deviceFunctionId);
        return this;
    }


    /**
     * @param protocol  Max Length:64 , Default Value: null.
     * @return this
     */
    public SongPalPlayAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }

}
