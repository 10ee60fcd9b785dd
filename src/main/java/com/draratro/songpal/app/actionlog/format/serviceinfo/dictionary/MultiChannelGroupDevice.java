/*
 * Describes one device in a multi-channel group as an ActionLog.Dictionary keyed by Key. A fixed
 * restriction table is handed to the superclass when an instance is built. Each chainable setter
 * then stores one value under its key through the inherited setString, setInteger or setList.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class MultiChannelGroupDevice extends ActionLog.Dictionary<MultiChannelGroupDevice> {
    /**
     * A single static table is shared by every instance, with eighteen entries, one per Key
     * constant. Each entry names a key, its value kind (string, integer or string array) and the
     * numbers passed with it. deviceName is the only string given 0 where the others give 1, and
     * the three is* keys are given 0 and 1. Entry order need not match the enum: position sits
     * after bluetoothHashValue here but is declared last in Key.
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
            new CSXActionLogField.RestrictionString(Key.position, false, null, 1, 32),
            new CSXActionLogField.RestrictionInteger(Key.isMultiRoomSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isMultiChannelSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isMasterDevice, false, 0, 1),
            new CSXActionLogField.RestrictionArrayString(Key.connectedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.multiRoomSupportedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.multiChannelSupportedProtocols, false, null, 1, 32, 0, 16),
    };

    /**
     * Passes the shared table up, so a constant added to Key also needs a matching entry there to
     * be covered by it.
     */
    public MultiChannelGroupDevice() {
        super(restrictions);
    }

    /**
     * Unlike the enum in the other two dictionaries, this one is package-private and adds position
     * as its final constant.
     */
    enum Key implements CSXActionLogField.Key {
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
        position,
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }
    }

    /**
     * Stores through the inherited setString and returns this, so calls such as new
     * MultiChannelGroupDevice().setDeviceId(a).setModelName(b) chain in any order. The setters
     * below follow the same pattern.
     */
    public MultiChannelGroupDevice setDeviceId(String value) {
        setString(Key.deviceId, value);
        return this;
    }

    public MultiChannelGroupDevice setDeviceName(String value) {
        setString(Key.deviceName, value);
        return this;
    }

    public MultiChannelGroupDevice setModelName(String value) {
        setString(Key.modelName, value);
        return this;
    }

    public MultiChannelGroupDevice setSerialNo(String value) {
        setString(Key.serialNo, value);
        return this;
    }

    public MultiChannelGroupDevice setManufacturer(String value) {
        setString(Key.manufacturer, value);
        return this;
    }

    public MultiChannelGroupDevice setSoftwareVersion(String value) {
        setString(Key.softwareVersion, value);
        return this;
    }

    public MultiChannelGroupDevice setDestinationCode(String value) {
        setString(Key.destinationCode, value);
        return this;
    }

    public MultiChannelGroupDevice setUuidOfDlnaMediaServer(String value) {
        setString(Key.uuidOfDlnaMediaServer, value);
        return this;
    }

    public MultiChannelGroupDevice setUuidOfDlnaMediaRenderer(String value) {
        setString(Key.uuidOfDlnaMediaRenderer, value);
        return this;
    }

    public MultiChannelGroupDevice setBluetoothAddress(String value) {
        setString(Key.bluetoothAddress, value);
        return this;
    }

    public MultiChannelGroupDevice setBluetoothHashValue(String value) {
        setString(Key.bluetoothHashValue, value);
        return this;
    }

    /**
     * Takes an Integer rather than a boolean, matching the integer entry in the table.
     */
    public MultiChannelGroupDevice setIsMultiRoomSupported(Integer value) {
        setInteger(Key.isMultiRoomSupported, value);
        return this;
    }

    public MultiChannelGroupDevice setIsMultiChannelSupported(Integer value) {
        setInteger(Key.isMultiChannelSupported, value);
        return this;
    }

    public MultiChannelGroupDevice setIsMasterDevice(Integer value) {
        setInteger(Key.isMasterDevice, value);
        return this;
    }

    /**
     * Hands the list unchanged to setList under the matching string-array key.
     */
    public MultiChannelGroupDevice setConnectedProtocols(List<String> value) {
        setList(Key.connectedProtocols, value);
        return this;
    }

    public MultiChannelGroupDevice setMultiRoomSupportedProtocols(List<String> value) {
        setList(Key.multiRoomSupportedProtocols, value);
        return this;
    }

    public MultiChannelGroupDevice setMultiChannelSupportedProtocols(List<String> value) {
        setList(Key.multiChannelSupportedProtocols, value);
        return this;
    }

    /**
     * Only this dictionary of the three has a position key and setter.
     */
    public MultiChannelGroupDevice setPosition(String value) {
        setString(Key.position, value);
        return this;
    }
}
