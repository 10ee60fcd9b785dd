/*
 * Defines a typed record of action-log service fields on top of ActionLog.ServiceInfo. Every field
 * is named by a Key constant. The constructor hands the superclass a fixed table of per-key
 * restrictions: string patterns and length bounds, integer ranges, and array arguments. Callers
 * fill the record through chained setters, each of which passes one value to the inherited
 * setString, setInteger or setList under its key and returns this. One getter reads the target
 * device model name back by key name.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.BtBroadcastGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.BtMultiChannelGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.MultiChannelGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.MultiRoomGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.PartyConnectGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.StereoPairGroupDevice;

import java.util.List;

/**
 * The base type is parameterised on this class itself, and every setter returns
 * SongPalServiceInfo, so calls chain, e.g. new
 * SongPalServiceInfo().setDeviceId("a1").setEventId("7").
 */
public class SongPalServiceInfo extends ActionLog.ServiceInfo<SongPalServiceInfo> {
    /**
     * Each constant here appears in exactly one entry of restrictions and has exactly one setter.
     * A new key needs both to match the others. The enum is package-private, so code outside the
     * package reaches keys only through the setters.
     */
    enum Key implements CSXActionLogField.Key {
        /**
         * deviceId's restriction is one of three with true as its second argument, the others
         * being eventId and selectedIsoCountryCode. Its pattern admits 1 to 255 letters, digits,
         * '-' or '_', agreeing with its 1..255 length bounds. So "abc-123_X" (nine characters)
         * fits, while a value containing a space or a dot does not.
         */
        deviceId,
        /**
         * clientId's pattern demands exactly 40 hexadecimal digits of either case, and its length
         * bounds are 40..40. A 39- or 41-character value is therefore outside both the pattern and
         * the bounds.
         */
        clientId,

        /**
         * Both screen ids have bounds of 1..128 and a null pattern. That is the widest string
         * limit after deviceId's 255; every other string key stops at 64 or less.
         */
        currentScreenId,
        previousScreenId,

        /**
         * eventId is held as a String even though its pattern admits only 1 to 5 decimal digits.
         * "42" and "12345" fit, while "123456" (six digits) and "4a" do not. That is why
         * setEventId takes text rather than a number.
         */
        eventId,

        /**
         * Target device strings have null patterns and a lower bound of 1, apart from
         * targetDeviceName. Their upper bounds are 64, except the software version and Bluetooth
         * address (32) and the destination code (16). Because targetDeviceName's lower bound is 0,
         * an empty name stays within its bounds while an empty id does not.
         */
        targetDeviceId,
        targetDeviceName,
        targetDeviceSerialNo,
        targetDeviceModelName,
        targetDeviceManufacturer,
        targetDeviceSoftwareVersion,
        targetDeviceDestinationCode,
        targetDeviceUuidOfDlnaMediaServer,
        targetDeviceUuidOfDlnaMediaRenderer,
        targetDeviceBluetoothAddress,
        targetDeviceBluetoothHashValue,
        /**
         * The three protocol-list keys (connected, multi-room supported, multi-channel supported)
         * share one restriction shape: RestrictionArrayString with a null pattern and the numbers
         * 1, 32, 0 and 16. Changing one entry makes it differ from the other two.
         */
        targetDeviceConnectedProtocols,
        /**
         * The four Is...Supported keys are RestrictionInteger with a range of 0..1, so they carry
         * their value as 0 or 1 rather than as a Boolean.
         */
        targetDeviceIsMultiRoomSupported,
        targetDeviceIsMultiChannelSupported,
        targetDeviceMultiRoomSupportedProtocols,
        targetDeviceMultiChannelSupportedProtocols,
        targetDeviceIsBtBroadcastSupported,
        targetDeviceIsBtMultiChannelSupported,

        /**
         * Each group block follows one layout: an id with bounds 1..64, a name with 0..64, a
         * protocol with 1..32, a devices list, and for multi-channel, Bluetooth multi-channel and
         * stereo pair a type with 0..64. Names and types may be empty strings within their bounds;
         * ids and protocols may not.
         */
        multiRoomGroupId,
        multiRoomGroupName,
        /**
         * All six devices keys use RestrictionArrayObject with the same arguments, 1 and 10. Each
         * has a setter that takes a list of its own dictionary type, here MultiRoomGroupDevice.
         */
        multiRoomGroupDevices,
        multiRoomGroupProtocol,

        multiChannelGroupId,
        multiChannelGroupName,
        multiChannelGroupType,
        multiChannelGroupDevices,
        multiChannelGroupProtocol,

        btBroadcastGroupId,
        btBroadcastGroupName,
        btBroadcastGroupProtocol,
        btBroadcastGroupDevices,

        btMultiChannelGroupId,
        btMultiChannelGroupName,
        btMultiChannelGroupProtocol,
        btMultiChannelGroupType,
        btMultiChannelGroupDevices,

        /**
         * The two player output keys are strings of 1..64 characters with null patterns, and they
         * are not part of any group block.
         */
        playerOutput,
        playerOutputDetail,

        stereoPairGroupId,
        stereoPairGroupName,
        stereoPairGroupProtocol,
        stereoPairGroupType,
        stereoPairGroupDevices,

        partyConnectGroupId,
        partyConnectGroupName,
        partyConnectGroupProtocol,
        partyConnectGroupDevices,

        /**
         * selectedIsoCountryCode, like deviceId and eventId, has true as its restriction's second
         * argument, with a null pattern and bounds of 1..32.
         */
        selectedIsoCountryCode,
        /**
         * The lone semicolon ends the constant list so that the enum body can declare getKeyName.
         */
        ;

        /**
         * Returning name() makes each constant's identifier its key name, so renaming a constant
         * changes the name its value is stored under.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    /**
     * The table is static, shared by every instance, and given to super by the constructor. In
     * string entries, the third argument is a pattern only for deviceId, clientId and eventId, and
     * null for every other key. For those three, the last two numbers equal the lengths their
     * patterns allow, so the pattern and the bounds never disagree.
     */
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(Key.deviceId, true, "^[0-9a-zA-Z-_]{1,255}$", 1, 255),
            new CSXActionLogField.RestrictionString(Key.clientId, false, "^[0-9a-fA-F]{40}$", 40, 40),

            new CSXActionLogField.RestrictionString(Key.currentScreenId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.previousScreenId, false, null, 1, 128),

            new CSXActionLogField.RestrictionString(Key.eventId, true, "^\\d{1,5}$", 1, 5),

            new CSXActionLogField.RestrictionString(Key.targetDeviceId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceSerialNo, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceModelName, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceManufacturer, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceSoftwareVersion, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.targetDeviceDestinationCode, false, null, 1, 16),
            new CSXActionLogField.RestrictionString(Key.targetDeviceUuidOfDlnaMediaServer, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceUuidOfDlnaMediaRenderer, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.targetDeviceBluetoothAddress, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.targetDeviceBluetoothHashValue, false, null, 1, 64),

            new CSXActionLogField.RestrictionString(Key.multiRoomGroupId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.multiRoomGroupName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.multiRoomGroupProtocol, false, null, 1, 32),

            new CSXActionLogField.RestrictionString(Key.multiChannelGroupId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.multiChannelGroupName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.multiChannelGroupType, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.multiChannelGroupProtocol, false, null, 1, 32),

            new CSXActionLogField.RestrictionString(Key.btBroadcastGroupId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.btBroadcastGroupName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.btBroadcastGroupProtocol, false, null, 1, 32),

            new CSXActionLogField.RestrictionString(Key.btMultiChannelGroupId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.btMultiChannelGroupName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.btMultiChannelGroupProtocol, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.btMultiChannelGroupType, false, null, 0, 64),

            new CSXActionLogField.RestrictionString(Key.playerOutput, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.playerOutputDetail, false, null, 1, 64),

            new CSXActionLogField.RestrictionString(Key.stereoPairGroupId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.stereoPairGroupName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.stereoPairGroupProtocol, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.stereoPairGroupType, false, null, 0, 64),

            new CSXActionLogField.RestrictionString(Key.partyConnectGroupId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.partyConnectGroupName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.partyConnectGroupProtocol, false, null, 1, 32),

            new CSXActionLogField.RestrictionString(Key.selectedIsoCountryCode, true, null, 1, 32),
            new CSXActionLogField.RestrictionInteger(Key.targetDeviceIsMultiRoomSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.targetDeviceIsMultiChannelSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.targetDeviceIsBtBroadcastSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.targetDeviceIsBtMultiChannelSupported, false, 0, 1),

            new CSXActionLogField.RestrictionArrayString(Key.targetDeviceConnectedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.targetDeviceMultiRoomSupportedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.targetDeviceMultiChannelSupportedProtocols, false, null, 1, 32, 0, 16),

            new CSXActionLogField.RestrictionArrayObject(Key.multiRoomGroupDevices, false, 1, 10),
            new CSXActionLogField.RestrictionArrayObject(Key.multiChannelGroupDevices, false, 1, 10),
            new CSXActionLogField.RestrictionArrayObject(Key.btBroadcastGroupDevices, false, 1, 10),
            new CSXActionLogField.RestrictionArrayObject(Key.btMultiChannelGroupDevices, false, 1, 10),
            new CSXActionLogField.RestrictionArrayObject(Key.stereoPairGroupDevices, false, 1, 10),
            new CSXActionLogField.RestrictionArrayObject(Key.partyConnectGroupDevices, false, 1, 10),

    };

    /**
     * Every instance starts from the same restriction table. No values are stored here, so a fresh
     * record holds only what later setter calls put in.
     */
    public SongPalServiceInfo() {
        // super is handed the shared static array itself, not a per-instance copy made here.
        super(restrictions);
    }

    /**
     * The setters below only forward to the inherited typed call and return this. None inspects
     * its argument, so whatever use is made of the restriction table happens in the base class.
     */
    public SongPalServiceInfo setTargetDeviceId(String value) {
        setString(Key.targetDeviceId, value);
        return this;
    }

    /**
     * The target device name is the one target device string whose lower bound is 0, so an empty
     * string still lies within its bounds.
     */
    public SongPalServiceInfo setTargetDeviceName(String value) {
        setString(Key.targetDeviceName, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceSerialNo(String value) {
        setString(Key.targetDeviceSerialNo, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceModelName(String value) {
        setString(Key.targetDeviceModelName, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceManufacturer(String value) {
        setString(Key.targetDeviceManufacturer, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceSoftwareVersion(String value) {
        setString(Key.targetDeviceSoftwareVersion, value);
        return this;
    }

    /**
     * The destination code has the tightest string limit among target device fields, 1..16
     * characters.
     */
    public SongPalServiceInfo setTargetDeviceDestinationCode(String value) {
        setString(Key.targetDeviceDestinationCode, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceUuidOfDlnaMediaServer(String value) {
        setString(Key.targetDeviceUuidOfDlnaMediaServer, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceUuidOfDlnaMediaRenderer(String value) {
        setString(Key.targetDeviceUuidOfDlnaMediaRenderer, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceBluetoothAddress(String value) {
        setString(Key.targetDeviceBluetoothAddress, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceBluetoothHashValue(String value) {
        setString(Key.targetDeviceBluetoothHashValue, value);
        return this;
    }

    /**
     * The list argument is passed straight to setList without being wrapped or inspected here. It
     * is the same call the group devices setters use, though under a RestrictionArrayString key.
     */
    public SongPalServiceInfo setTargetDeviceConnectedProtocols(List<String> protocols) {
        setList(Key.targetDeviceConnectedProtocols, protocols);
        return this;
    }

    /**
     * The Integer parameter matches the 0..1 RestrictionInteger on this key. For example, 0 and 1
     * lie within the range while 2 does not.
     */
    public SongPalServiceInfo setTargetDeviceIsMultiRoomSupported(Integer value) {
        setInteger(Key.targetDeviceIsMultiRoomSupported, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceIsMultiChannelSupported(Integer value) {
        setInteger(Key.targetDeviceIsMultiChannelSupported, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceMultiRoomSupportedProtocols(List<String> protocols) {
        setList(Key.targetDeviceMultiRoomSupportedProtocols, protocols);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceMultiChannelSupportedProtocols(List<String> protocols) {
        setList(Key.targetDeviceMultiChannelSupportedProtocols, protocols);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceIsBtBroadcastSupported(Integer value) {
        setInteger(Key.targetDeviceIsBtBroadcastSupported, value);
        return this;
    }

    public SongPalServiceInfo setTargetDeviceIsBtMultiChannelSupported(Integer value) {
        setInteger(Key.targetDeviceIsBtMultiChannelSupported, value);
        return this;
    }

    public SongPalServiceInfo setMultiRoomGroupId(String value) {
        setString(Key.multiRoomGroupId, value);
        return this;
    }

    public SongPalServiceInfo setMultiRoomGroupName(String value) {
        setString(Key.multiRoomGroupName, value);
        return this;
    }

    /**
     * Group devices setters take a list typed to their own dictionary class. Any list type passes
     * through setList under the key named here.
     */
    public SongPalServiceInfo setMultiRoomGroupDevices(List<MultiRoomGroupDevice> multiRoomGroupDevices) {
        setList(Key.multiRoomGroupDevices, multiRoomGroupDevices);
        return this;
    }

    public SongPalServiceInfo setMultiRoomGroupProtocol(String value) {
        setString(Key.multiRoomGroupProtocol, value);
        return this;
    }

    public SongPalServiceInfo setMultiChannelGroupId(String value) {
        setString(Key.multiChannelGroupId, value);
        return this;
    }

    public SongPalServiceInfo setMultiChannelGroupName(String value) {
        setString(Key.multiChannelGroupName, value);
        return this;
    }

    /**
     * A group type may be an empty string under its 0..64 bounds, unlike the group id beside it.
     */
    public SongPalServiceInfo setMultiChannelGroupType(String value) {
        setString(Key.multiChannelGroupType, value);
        return this;
    }

    public SongPalServiceInfo setMultiChannelGroupDevices(List<MultiChannelGroupDevice> multiChannelGroupDevices) {
        setList(Key.multiChannelGroupDevices, multiChannelGroupDevices);
        return this;
    }

    public SongPalServiceInfo setMultiChannelGroupProtocol(String value) {
        setString(Key.multiChannelGroupProtocol, value);
        return this;
    }

    /**
     * Setters are not declared in Key order. Each one writes only its own key, so neither
     * declaration order nor call order decides which key a value lands in.
     */
    public SongPalServiceInfo setBtMultiChannelGroupId(String value) {
        setString(Key.btMultiChannelGroupId, value);
        return this;
    }

    public SongPalServiceInfo setBtMultiChannelGroupName(String value) {
        setString(Key.btMultiChannelGroupName, value);
        return this;
    }

    public SongPalServiceInfo setBtMultiChannelGroupProtocol(String value) {
        setString(Key.btMultiChannelGroupProtocol, value);
        return this;
    }

    public SongPalServiceInfo setBtMultiChannelGroupType(String value) {
        setString(Key.btMultiChannelGroupType, value);
        return this;
    }

    public SongPalServiceInfo setBtMultiChannelGroupDevices(List<BtMultiChannelGroupDevice> btMultiChannelGroupDevices) {
        setList(Key.btMultiChannelGroupDevices, btMultiChannelGroupDevices);
        return this;
    }

    public SongPalServiceInfo setBtBroadcastGroupId(String value) {
        setString(Key.btBroadcastGroupId, value);
        return this;
    }

    public SongPalServiceInfo setBtBroadcastGroupName(String value) {
        setString(Key.btBroadcastGroupName, value);
        return this;
    }

    public SongPalServiceInfo setBtBroadcastGroupProtocol(String value) {
        setString(Key.btBroadcastGroupProtocol, value);
        return this;
    }

    public SongPalServiceInfo setBtBroadcastGroupDevices(List<BtBroadcastGroupDevice> btBroadcastGroupDevices) {
        setList(Key.btBroadcastGroupDevices, btBroadcastGroupDevices);
        return this;
    }

    /**
     * The player output setters take free text of 1..64 characters per their restrictions; no
     * pattern is attached.
     */
    public SongPalServiceInfo setPlayerOutput(String value) {
        setString(Key.playerOutput, value);
        return this;
    }

    public SongPalServiceInfo setPlayerOutputDetail(String value) {
        setString(Key.playerOutputDetail, value);
        return this;
    }

    public SongPalServiceInfo setPartyConnectGroupId(String value) {
        setString(Key.partyConnectGroupId, value);
        return this;
    }

    public SongPalServiceInfo setPartyConnectGroupName(String value) {
        setString(Key.partyConnectGroupName, value);
        return this;
    }

    public SongPalServiceInfo setPartyConnectGroupProtocol(String value) {
        setString(Key.partyConnectGroupProtocol, value);
        return this;
    }

    public SongPalServiceInfo setPartyConnectGroupDevices(List<PartyConnectGroupDevice> partyConnectGroupDevices) {
        setList(Key.partyConnectGroupDevices, partyConnectGroupDevices);
        return this;
    }

    /**
     * Per its restriction, the client id is 40 hexadecimal characters, matched by both pattern and
     * bounds.
     */
    public SongPalServiceInfo setClientId(String value) {
        setString(Key.clientId, value);
        return this;
    }

    /**
     * The device id is one of the three keys whose restriction carries true as its second
     * argument, and its pattern allows 1 to 255 letters, digits, '-' or '_'.
     */
    public SongPalServiceInfo setDeviceId(String value) {
        setString(Key.deviceId, value);
        return this;
    }

    /**
     * The country code's bounds are 1..32 with a null pattern, so the string's form is not limited
     * here beyond its length.
     */
    public SongPalServiceInfo setSelectedIsoCountryCode(String value) {
        setString(Key.selectedIsoCountryCode, value);
        return this;
    }

    public SongPalServiceInfo setStereoPairGroupId(String value) {
        setString(Key.stereoPairGroupId, value);
        return this;
    }

    public SongPalServiceInfo setStereoPairGroupName(String value) {
        setString(Key.stereoPairGroupName, value);
        return this;
    }

    public SongPalServiceInfo setStereoPairGroupProtocol(String value) {
        setString(Key.stereoPairGroupProtocol, value);
        return this;
    }

    public SongPalServiceInfo setStereoPairGroupType(String value) {
        setString(Key.stereoPairGroupType, value);
        return this;
    }

    /**
     * The stereo pair devices list shares the 1 and 10 arguments used by the other five devices
     * keys.
     */
    public SongPalServiceInfo setStereoPairGroupDevices(List<StereoPairGroupDevice> stereoPairGroupDevices) {
        setList(Key.stereoPairGroupDevices, stereoPairGroupDevices);
        return this;
    }

    /**
     * The current and previous screen ids are separate keys with identical 1..128 bounds. Each
     * setter writes only its own key, so one never fills the other.
     */
    public SongPalServiceInfo setCurrentScreenId(String value) {
        setString(Key.currentScreenId, value);
        return this;
    }

    public SongPalServiceInfo setPreviousScreenId(String value) {
        setString(Key.previousScreenId, value);
        return this;
    }

    /**
     * A numeric event code must be passed as text, e.g. setEventId("105"), which is three digits
     * within the pattern's 1 to 5.
     */
    public SongPalServiceInfo setEventId(String value) {
        setString(Key.eventId, value);
        return this;
    }

    /**
     * The cast relies on this key only ever being stored through setTargetDeviceModelName, which
     * takes a String. The key is looked up by toString, which for this enum equals the name
     * returned by getKeyName().
     */
    public String getTargetDeviceModelName() {
        //noinspection ConstantConditions
        return (String) super.get(Key.targetDeviceModelName.toString());
    }

}
