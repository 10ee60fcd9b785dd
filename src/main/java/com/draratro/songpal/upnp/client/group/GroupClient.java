/*
 * Sends group-control SOAP actions, each named with an X_ prefix, to one UPnP service and wraps
 * every raw reply in a matching response type. Each public method makes exactly one invokeAction
 * call with a fixed action name, a static argument-name array and its String parameters in that
 * array's order, then passes the SoapResponse to the response constructor. Volume, mute and slave
 * lists travel as plain strings with no parsing or checks. Nothing here enforces an order such as
 * start before play, and an UpnpActionException reaches the caller before any response is built.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

public class GroupClient extends SoapClient {

    /**
     * Empty, as is STATE_ARGS, so X_GetDeviceInfo and X_GetState send no input arguments.
     */
    private static final String[] DEVICE_INFO_ARGS = {};
    private static final String[] STATE_ARGS = {};
    /**
     * Single name, so setGroupName's value is the only argument sent.
     */
    private static final String[] SET_GROUP_NAME_ARGS = {"GroupName"};
    /**
     * Names are sent in this order, so start's groupMode, groupName and slaveList must come in
     * this order too. Swapping parameters silently mislabels them.
     */
    private static final String[] START_ARGS = {"GroupMode", "GroupName", "SlaveList"};
    /**
     * enterGroup and leaveGroup use two separate arrays with identical contents; editing one
     * leaves the other unchanged.
     */
    private static final String[] ENTER_GROUP_ARGS = {"MasterSessionID", "SlaveList"};
    /**
     * Same names as ENTER_GROUP_ARGS, so leaveGroup takes masterSessionId, then slaveList.
     */
    private static final String[] LEAVE_GROUP_ARGS = {"MasterSessionID", "SlaveList"};
    /**
     * ABORT_ARGS, PLAY_ARGS and STOP_ARGS each hold only MasterSessionID, so abort, play and stop
     * each send one value under that name.
     */
    private static final String[] ABORT_ARGS = {"MasterSessionID"};
    /**
     * invite maps groupMode, groupName, masterUuid and masterSessionId to these names, in that
     * order.
     */
    private static final String[] INVITE_ARGS = {"GroupMode", "GroupName", "MasterUUID", "MasterSessionID"};
    /**
     * exitGroup's value goes out under SlaveSessionID, unlike the MasterSessionID used by abort,
     * play and stop.
     */
    private static final String[] EXIT_GROUP_ARGS = {"SlaveSessionID"};
    private static final String[] PLAY_ARGS = {"MasterSessionID"};
    private static final String[] STOP_ARGS = {"MasterSessionID"};
    /**
     * delegate maps partyMode, slaveList, delegateUri and delegateUriMetaData to these names, in
     * that order.
     */
    private static final String[] DELEGATE_ARGS = {"PartyMode", "SlaveList", "DelegateURI", "DelegateURIMetaData"};
    /**
     * Volume and mute values are caller-supplied strings; no range or format check happens before
     * sending.
     */
    private static final String[] CHANGE_VOLUME_ARGS = {"GroupVolume"};
    private static final String[] SET_MUTE_ARGS = {"GroupMute"};

    public GroupClient(UpnpService device, SoapOptions options) {
        super(device, options);
    }

    /**
     * Returns the group package's X_AbortResponse, a different type from the multichannel class of
     * the same simple name.
     */
    public X_AbortResponse abort(String masterSessionId) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Abort", ABORT_ARGS, masterSessionId);
        return new X_AbortResponse(result);
    }

    public X_ChangeGroupVolumeResponse changeGroupVolume(String groupVolume) throws UpnpActionException {
        // groupVolume is forwarded verbatim; for example "20" goes out as the GroupVolume value
        // "20".
        SoapResponse result = invokeAction("X_ChangeGroupVolume", CHANGE_VOLUME_ARGS, groupVolume);
        return new X_ChangeGroupVolumeResponse(result);
    }

    public X_DelegateResponse delegate(String partyMode, String slaveList, String delegateUri, String delegateUriMetaData) throws UpnpActionException {
        // Values map by position, so passing delegateUri before slaveList would label the URI as
        // SlaveList with no error raised.
        SoapResponse result = invokeAction("X_Delegate", DELEGATE_ARGS, partyMode, slaveList, delegateUri, delegateUriMetaData);
        return new X_DelegateResponse(result);
    }

    /**
     * masterSessionId is sent as MasterSessionID and slaveList as SlaveList, per ENTER_GROUP_ARGS.
     */
    public X_EntryResponse enterGroup(String masterSessionId, String slaveList) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Entry", ENTER_GROUP_ARGS, masterSessionId, slaveList);
        return new X_EntryResponse(result);
    }

    public X_ExitResponse exitGroup(String slaveSessionId) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Exit", EXIT_GROUP_ARGS, slaveSessionId);
        return new X_ExitResponse(result);
    }

    public X_GetDeviceInfoResponse getDeviceInfo() throws UpnpActionException {
        SoapResponse result = invokeAction("X_GetDeviceInfo", DEVICE_INFO_ARGS);
        return new X_GetDeviceInfoResponse(result);
    }

    public X_GetStateResponse getState() throws UpnpActionException {
        // No inputs; the reply's fields are read through X_GetStateResponse's getters.
        SoapResponse result = invokeAction("X_GetState", STATE_ARGS);
        return new X_GetStateResponse(result);
    }

    public X_InviteResponse invite(String groupMode, String groupName, String masterUuid, String masterSessionId) throws UpnpActionException {
        // masterUuid and masterSessionId are both Strings, so swapping them compiles and sends
        // without complaint.
        SoapResponse result = invokeAction("X_Invite", INVITE_ARGS, groupMode, groupName, masterUuid, masterSessionId);
        return new X_InviteResponse(result);
    }

    public X_LeaveResponse leaveGroup(String masterSessionId, String slaveList) throws UpnpActionException {
        // Same argument names as enterGroup, but a different action, X_Leave.
        SoapResponse result = invokeAction("X_Leave", LEAVE_GROUP_ARGS, masterSessionId, slaveList);
        return new X_LeaveResponse(result);
    }

    public X_PlayResponse play(String masterSessionId) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Play", PLAY_ARGS, masterSessionId);
        return new X_PlayResponse(result);
    }

    public X_SetGroupMuteResponse setGroupMute(String groupMute) throws UpnpActionException {
        // groupMute is forwarded as given; how a mute flag is spelled as text is left to the
        // caller.
        SoapResponse result = invokeAction("X_SetGroupMute", SET_MUTE_ARGS, groupMute);
        return new X_SetGroupMuteResponse(result);
    }

    public X_SetGroupNameResponse setGroupName(String groupName) throws UpnpActionException {
        SoapResponse result = invokeAction("X_SetGroupName", SET_GROUP_NAME_ARGS, groupName);
        return new X_SetGroupNameResponse(result);
    }

    public X_StartResponse start(String groupMode, String groupName, String slaveList) throws UpnpActionException {
        // slaveList is one string, so any joining of several slaves is done by the caller before
        // this call.
        SoapResponse result = invokeAction("X_Start", START_ARGS, groupMode, groupName, slaveList);
        return new X_StartResponse(result);
    }

    public X_StopResponse stop(String masterSessionId) throws UpnpActionException {
        SoapResponse result = invokeAction("X_Stop", STOP_ARGS, masterSessionId);
        return new X_StopResponse(result);
    }
}
