/*
 * Sends multichannel group SOAP actions to one UPnP service and wraps each reply in a response
 * type from this package. Each method makes one invokeAction call with a fixed action name, a
 * static name array and values in that array's order. Typed inputs become strings first: ints
 * through String.valueOf, GroupType and CalibrationMethod through getValue, and ReactionSound,
 * RearSpeaker and Mute through getLabel. Enum arguments are dereferenced before the call, so a
 * null one throws before any request is sent.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

public class McClient extends SoapClient {

    private static final String[] CAPABILITY_ARGS = {};
    private static final String[] STATE_ARGS = {};
    /**
     * start sends the groupType value, name, leftPlayer and rightPlayer under these names, in this
     * order.
     */
    private static final String[] START_ARGS = {"GroupType", "GroupName", "LeftPlayer", "RightPlayer"};
    /**
     * invite takes a GroupType followed by four strings; BSSID, Channel and both IPs are sent
     * unchecked, in this order.
     */
    private static final String[] INVITE_ARGS = {"GroupType", "BSSID", "Channel", "MasterIP", "PlayerIP"};
    private static final String[] ABORT_ARGS = {};
    /**
     * setGroupName sends Index first, then GroupName, matching its (index, name) parameter order.
     */
    private static final String[] SET_GROUP_NAME_ARGS = {"Index", "GroupName"};
    /**
     * changeLeftRight sends leftPlayer then rightPlayer, so swapping the arguments swaps the
     * sides.
     */
    private static final String[] CHANGE_LR_ARGS = {"LeftPlayer", "RightPlayer"};
    private static final String[] ALL_GROUP_MEMORY_ARGS = {};
    /**
     * deleteGroupMemory and startByGroupMemory each send one int as decimal text; for example 3
     * becomes "3".
     */
    private static final String[] DELETE_GROUP_MEMORY_ARGS = {"Index"};
    private static final String[] START_BY_GROUP_MEMORY_ARGS = {"Index"};
    /**
     * Method followed by the six values FL, C, FR, SL, SR and SW; setOffsetTimeByDistance passes
     * fl, center, fr, sl, sr and sw in exactly this order.
     */
    private static final String[] SET_OFFSET_TIME_ARGS = {"Method", "FL", "C", "FR", "SL", "SR", "SW"};
    private static final String[] OFFSET_TIME_ARGS = {};
    private static final String[] OFFSET_LEVEL_ARGS = {};
    /**
     * Same names and order as SET_OFFSET_TIME_ARGS but a separate array, used by setOffsetLevel.
     */
    private static final String[] SET_OFFSET_LEVEL_ARGS = {"Method", "FL", "C", "FR", "SL", "SR", "SW"};
    private static final String[] PLAY_REACTION_SOUND_ARGS = {"ReactionSound"};
    private static final String[] PLAY_REAR_SOUND_ARGS = {"RearSpeaker"};
    private static final String[] SET_MUTE_ARGS = {"Mute"};
    private static final String[] GET_MUTE_ARGS = {};

    public McClient(UpnpService device, SoapOptions options) {
        super(device, options);
    }

    /**
     * Unlike the group client's abort, this X_Abort takes no arguments.
     */
    public X_AbortResponse abort() throws UpnpActionException {
        SoapResponse result = invokeAction("X_Abort", ABORT_ARGS);
        return new X_AbortResponse(result);
    }

    public X_ChangeLRResponse changeLeftRight(String leftPlayer, String rightPlayer) throws UpnpActionException {
        SoapResponse result = invokeAction("X_ChangeLR", CHANGE_LR_ARGS, leftPlayer, rightPlayer);
        return new X_ChangeLRResponse(result);
    }

    public X_DeleteGroupMemoryResponse deleteGroupMemory(int index) throws UpnpActionException {
        // Negative indexes go out with a leading minus and are not rejected here.
        SoapResponse result = invokeAction("X_DeleteGroupMemory", DELETE_GROUP_MEMORY_ARGS, String.valueOf(index));
        return new X_DeleteGroupMemoryResponse(result);
    }

    public X_GetAllGroupMemoryResponse getAllGroupMemory() throws UpnpActionException {
        SoapResponse result = invokeAction("X_GetAllGroupMemory", ALL_GROUP_MEMORY_ARGS);
        return new X_GetAllGroupMemoryResponse(result);
    }

    public X_GetCapabilityResponse getCapability() throws UpnpActionException {
        final SoapResponse soapResponse = invokeAction("X_GetCapability", CAPABILITY_ARGS);
        return new X_GetCapabilityResponse(soapResponse);
    }

    public X_GetMuteResponse getMute() throws UpnpActionException {
        final SoapResponse soapResponse = invokeAction("X_GetMute", GET_MUTE_ARGS);
        return new X_GetMuteResponse(soapResponse);
    }

    public X_GetOffsetLevelResponse getOffsetLevel() throws UpnpActionException {
        final SoapResponse soapResponse = invokeAction("X_GetOffsetLevel", OFFSET_LEVEL_ARGS);
        return new X_GetOffsetLevelResponse(soapResponse);
    }

    public X_GetOffsetTimeByDistanceResponse getOffsetTimeByDistance() throws UpnpActionException {
        SoapResponse soapResponse = invokeAction("X_GetOffsetTimeByDistance", OFFSET_TIME_ARGS);
        return new X_GetOffsetTimeByDistanceResponse(soapResponse);
    }

    public X_GetStateResponse getState() throws UpnpActionException {
        SoapResponse result = invokeAction("X_GetState", STATE_ARGS);
        return new X_GetStateResponse(result);
    }

    public X_InviteResponse invite(GroupType groupType, String bssid, String channel, String masterIp, String playerIp) throws UpnpActionException {
        // groupType.getValue() sends "STEREO" for GroupType.STEREO, and a null groupType throws
        // NullPointerException before sending.
        SoapResponse result = invokeAction("X_Invite", INVITE_ARGS, groupType.getValue(), bssid, channel, masterIp, playerIp);
        return new X_InviteResponse(result);
    }

    public X_PlayReactionSoundResponse playReactionSound(ReactionSound reactionSound) throws UpnpActionException {
        // The text sent is whatever reactionSound.getLabel() returns.
        SoapResponse result = invokeAction("X_PlayReactionSound", PLAY_REACTION_SOUND_ARGS, reactionSound.getLabel());
        return new X_PlayReactionSoundResponse(result);
    }

    public X_PlayRearSoundResponse playRearSound(RearSpeaker rearSpeaker) throws UpnpActionException {
        SoapResponse result = invokeAction("X_PlayRearSound", PLAY_REAR_SOUND_ARGS, rearSpeaker.getLabel());
        return new X_PlayRearSoundResponse(result);
    }

    public X_SetGroupNameResponse setGroupName(int index, String name) throws UpnpActionException {
        // The int index is converted with String.valueOf before name is appended in second
        // position.
        SoapResponse result = invokeAction("X_SetGroupName", SET_GROUP_NAME_ARGS, String.valueOf(index), name);
        return new X_SetGroupNameResponse(result);
    }

    public X_SetMuteResponse setMute(Mute mute) throws UpnpActionException {
        final SoapResponse soapResponse = invokeAction("X_SetMute", SET_MUTE_ARGS, mute.getLabel());
        return new X_SetMuteResponse(soapResponse);
    }

    public X_SetOffsetLevelResponse setOffsetLevel(CalibrationMethod method, int fl, int center, int fr, int sl, int sr, int sw) throws UpnpActionException {
        // CalibrationMethod.EASY sends "EASY" as Method, and each int becomes decimal text; for
        // example fl = -3 is sent as "-3" under FL.
        final SoapResponse soapResponse = invokeAction("X_SetOffsetLevel", SET_OFFSET_LEVEL_ARGS,
                method.getValue(),
                String.valueOf(fl),
                String.valueOf(center),
                String.valueOf(fr),
                String.valueOf(sl),
                String.valueOf(sr),
                String.valueOf(sw)
        );
        return new X_SetOffsetLevelResponse(soapResponse);
    }

    public X_SetOffsetTimeByDistanceResponse setOffsetTimeByDistance(CalibrationMethod method, int fl, int center, int fr, int sl, int sr, int sw) throws UpnpActionException {
        // Same shape as setOffsetLevel, with center sent under the C name.
        SoapResponse resoponse = invokeAction("X_SetOffsetTimeByDistance", SET_OFFSET_TIME_ARGS,
                method.getValue(),
                String.valueOf(fl),
                String.valueOf(center),
                String.valueOf(fr),
                String.valueOf(sl),
                String.valueOf(sr),
                String.valueOf(sw)
        );

        return new X_SetOffsetTimeByDistanceResponse(resoponse);
    }

    public X_StartResponse start(GroupType groupType, String name, String leftPlayer, String rightPlayer) throws UpnpActionException {
        // name is sent as GroupName, second after the type value.
        SoapResponse result = invokeAction("X_Start", START_ARGS, groupType.getValue(), name, leftPlayer, rightPlayer);
        return new X_StartResponse(result);
    }

    public X_StartByGroupMemoryResponse startByGroupMemory(int index) throws UpnpActionException {
        // index travels as text, so 0 becomes "0"; no bounds check against stored memories happens
        // here.
        SoapResponse result = invokeAction("X_StartByGroupMemory", START_BY_GROUP_MEMORY_ARGS, String.valueOf(index));
        return new X_StartByGroupMemoryResponse(result);
    }
}
