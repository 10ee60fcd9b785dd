package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

/**
 * Client for the group service. Arguments are passed through as raw strings, with no checks or
 * conversion here.
 */
public class GroupClient extends SoapClient {

    private static final String[] DEVICE_INFO_ARGS = {};
    private static final String[] STATE_ARGS = {};
    private static final String[] SET_GROUP_NAME_ARGS = {"GroupName"};
    /**
     * Names are sent in this order, so start's arg1 is GroupMode, arg2 is GroupName and arg3 is
     * SlaveList. Swapping parameters silently mislabels them.
     */
    private static final String[] START_ARGS = {"GroupMode", "GroupName", "SlaveList"};
    private static final String[] ENTER_GROUP_ARGS = {"MasterSessionID", "SlaveList"};
    /**
     * Same names as ENTER_GROUP_ARGS, so leaveGroup's arg1 is MasterSessionID and arg2 is
     * SlaveList.
     */
    private static final String[] LEAVE_GROUP_ARGS = {"MasterSessionID", "SlaveList"};
    private static final String[] ABORT_ARGS = {"MasterSessionID"};
    /**
     * invite maps arg1 to GroupMode, arg2 to GroupName, arg3 to MasterUUID and arg4 to
     * MasterSessionID, in that order.
     */
    private static final String[] INVITE_ARGS = {"GroupMode", "GroupName", "MasterUUID", "MasterSessionID"};
    private static final String[] EXIT_GROUP_ARGS = {"SlaveSessionID"};
    private static final String[] PLAY_ARGS = {"MasterSessionID"};
    private static final String[] STOP_ARGS = {"MasterSessionID"};
    /**
     * delegate maps arg1 to PartyMode, arg2 to SlaveList, arg3 to DelegateURI and arg4 to
     * DelegateURIMetaData, in that order.
     */
    private static final String[] DELEGATE_ARGS = {"PartyMode", "SlaveList", "DelegateURI", "DelegateURIMetaData"};
    private static final String[] CHANGE_VOLUME_ARGS = {"GroupVolume"};
    private static final String[] SET_MUTE_ARGS = {"GroupMute"};

    public GroupClient(UpnpService device, SoapOptions options) {
        super(device, options);
    }

    public X_AbortResponse abort(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Abort", ABORT_ARGS, arg);
        return new X_AbortResponse(result);
    }

    public X_ChangeGroupVolumeResponse changeGroupVolume(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_ChangeGroupVolume", CHANGE_VOLUME_ARGS, arg);
        return new X_ChangeGroupVolumeResponse(result);
    }

    public X_DelegateResponse delegate(String arg1, String arg2, String arg3, String arg4) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Delegate", DELEGATE_ARGS, arg1, arg2, arg3, arg4);
        return new X_DelegateResponse(result);
    }

    /**
     * arg1 is the MasterSessionID and arg2 the SlaveList, per ENTER_GROUP_ARGS.
     */
    public X_EntryResponse enterGroup(String arg1, String arg2) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Entry", ENTER_GROUP_ARGS, arg1, arg2);
        return new X_EntryResponse(result);
    }

    /**
     * Takes a slave session ID (SlaveSessionID), unlike abort, play and stop, which take the
     * master's.
     */
    public X_ExitResponse exitGroup(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Exit", EXIT_GROUP_ARGS, arg);
        return new X_ExitResponse(result);
    }

    public X_GetDeviceInfoResponse getDeviceInfo() throws UpnpActionException {
        SoapResponse result = invokeAction("X_GetDeviceInfo", DEVICE_INFO_ARGS);
        return new X_GetDeviceInfoResponse(result);
    }

    public X_GetStateResponse getState() throws UpnpActionException {
        SoapResponse result = invokeAction("X_GetState", STATE_ARGS);
        return new X_GetStateResponse(result);
    }

    public X_InviteResponse invite(String arg1, String arg2, String arg3, String arg4) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Invite", INVITE_ARGS, arg1, arg2, arg3, arg4);
        return new X_InviteResponse(result);
    }

    public X_LeaveResponse leaveGroup(String arg1, String arg2) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Leave", LEAVE_GROUP_ARGS, arg1, arg2);
        return new X_LeaveResponse(result);
    }

    public X_PlayResponse play(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Play", PLAY_ARGS, arg);
        return new X_PlayResponse(result);
    }

    public X_SetGroupMuteResponse setGroupMute(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_SetGroupMute", SET_MUTE_ARGS, arg);
        return new X_SetGroupMuteResponse(result);
    }

    public X_SetGroupNameResponse setGroupName(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_SetGroupName", SET_GROUP_NAME_ARGS, arg);
        return new X_SetGroupNameResponse(result);
    }

    public X_StartResponse start(String arg1, String arg2, String arg3) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Start", START_ARGS, arg1, arg2, arg3);
        return new X_StartResponse(result);
    }

    public X_StopResponse stop(String arg) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Stop", STOP_ARGS, arg);
        return new X_StopResponse(result);
    }
}
