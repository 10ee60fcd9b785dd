/*
 * Describes one device in a party-connect group as an ActionLog.Dictionary keyed by Key.
 * Construction passes a static restriction table to the superclass, and each setter records one
 * field through setString, setInteger or setList, then returns the instance. The table and keys
 * are identical to the multi-room dictionary; only the class and setter return type differ.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class PartyConnectGroupDevice extends ActionLog.Dictionary<PartyConnectGroupDevice> {
    /**
     * The table is static and shared, with seventeen entries and one per Key constant. There are
     * eleven string entries, three integer entries for the is* keys with 0 and 1, and three
     * string-array entries. deviceName alone among the strings is given 0 in place of 1.
     */
    private static final CSXActionLogField.Restriction restrictions[] = {
            new CSXActionLogField.RestrictionString(Key.deviceId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.deviceName, false, null, 0, 64),
            new CSXActionLogField.RestrictionString(Key.modelName, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.serialNo, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.manufacturer, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.softwareVersion, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.destinationCode, false, null, 1, 16),
            new CSXActionLogField.RestrictionString(Key.uuidOfDlnaMediaServer, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.uuidOfDlnaMediaRenderer, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.bluetoothAddress, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.bluetoothHashValue, false, null, 1, 64),
            new CSXActionLogField.RestrictionInteger(Key.isMultiRoomSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isMultiChannelSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isMasterDevice, false, 0, 1),
            new CSXActionLogField.RestrictionArrayString(Key.connectedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.multiRoomSupportedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.multiChannelSupportedProtocols, false, null, 1, 32, 0, 16),
    };

    /**
     * Hands the shared table to ActionLog.Dictionary. A key added to Key without a table entry
     * would be absent from it.
     */
    public PartyConnectGroupDevice() {
        super(restrictions);
    }

    /**
     * The enum is public, so callers outside the package can refer to these keys. The suppressed
     * warnings concern only IDE inspections.
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    public enum Key implements CSXActionLogField.Key {
        deviceId,
        deviceName,
        modelName,
        serialNo,
        manufacturer,
        softwareVersion,
        destinationCode,
        uuidOfDlnaMediaServer,
        uuidOfDlnaMediaRenderer,
        bluetoothAddress,
        bluetoothHashValue,
        connectedProtocols,
        isMultiRoomSupported,
        isMultiChannelSupported,
        multiRoomSupportedProtocols,
        multiChannelSupportedProtocols,
        isMasterDevice,
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }
    }

    /**
     * Delegates to setString and returns this, so a device can be filled in one chained
     * expression.
     */
    public PartyConnectGroupDevice setDeviceId(String value) {
        setString(Key.deviceId, value);
        return this;
    }

    public PartyConnectGroupDevice setDeviceName(String value) {
        setString(Key.deviceName, value);
        return this;
    }

    public PartyConnectGroupDevice setModelName(String value) {
        setString(Key.modelName, value);
        return this;
    }

    public PartyConnectGroupDevice setSerialNo(String value) {
        setString(Key.serialNo, value);
        return this;
    }

    public PartyConnectGroupDevice setManufacturer(String value) {
        setString(Key.manufacturer, value);
        return this;
    }

    public PartyConnectGroupDevice setSoftwareVersion(String value) {
        setString(Key.softwareVersion, value);
        return this;
    }

    public PartyConnectGroupDevice setDestinationCode(String value) {
        setString(Key.destinationCode, value);
        return this;
    }

    public PartyConnectGroupDevice setUuidOfDlnaMediaServer(String value) {
        setString(Key.uuidOfDlnaMediaServer, value);
        return this;
    }

    public PartyConnectGroupDevice setUuidOfDlnaMediaRenderer(String value) {
        setString(Key.uuidOfDlnaMediaRenderer, value);
        return this;
    }

    public PartyConnectGroupDevice setBluetoothAddress(String value) {
        setString(Key.bluetoothAddress, value);
        return this;
    }

    public PartyConnectGroupDevice setBluetoothHashValue(String value) {
        setString(Key.bluetoothHashValue, value);
        return this;
    }

    /**
     * Integer setters pass the boxed value straight to setInteger.
     */
    public PartyConnectGroupDevice setIsMultiRoomSupported(Integer value) {
        setInteger(Key.isMultiRoomSupported, value);
        return this;
    }

    public PartyConnectGroupDevice setIsMultiChannelSupported(Integer value) {
        setInteger(Key.isMultiChannelSupported, value);
        return this;
    }

    public PartyConnectGroupDevice setIsMasterDevice(Integer value) {
        setInteger(Key.isMasterDevice, value);
        return this;
    }

    /**
     * Each list setter forwards its List<String> unchanged to setList.
     */
    public PartyConnectGroupDevice setConnectedProtocols(List<String> value) {
        setList(Key.connectedProtocols, value);
        return this;
    }

    public PartyConnectGroupDevice setMultiRoomSupportedProtocols(List<String> value) {
        setList(Key.multiRoomSupportedProtocols, value);
        return this;
    }

    /**
     * This is the final setter; the class ends with no position field, unlike the multi-channel
     * dictionary.
     */
    public PartyConnectGroupDevice setMultiChannelSupportedProtocols(List<String> value) {
        setList(Key.multiChannelSupportedProtocols, value);
        return this;
    }
}
