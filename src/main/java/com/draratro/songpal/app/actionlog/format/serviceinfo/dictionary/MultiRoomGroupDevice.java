/*
 * Describes one device in a multi-room group as an ActionLog.Dictionary keyed by Key. A static
 * restriction table goes to the superclass at construction, and fluent setters store each field
 * through the inherited setString, setInteger or setList. The fields match the multi-channel
 * dictionary except that there is no position.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class MultiRoomGroupDevice extends ActionLog.Dictionary<MultiRoomGroupDevice> {
    /**
     * One static table is shared by all instances, with seventeen entries covering every Key
     * constant: eleven strings, three integers and three string arrays. The integers are listed
     * before the arrays here, while the enum interleaves them. deviceName's string entry has 0
     * where the other strings have 1.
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
     * Every instance receives the same table, so a new Key constant needs its own entry added
     * there.
     */
    public MultiRoomGroupDevice() {
        super(restrictions);
    }

    /**
     * The suppressed names affect only IDE inspections, not compilation.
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
     * Writes through setString and returns this for chaining. Each setter below touches only its
     * own key.
     */
    public MultiRoomGroupDevice setDeviceId(String value) {
        setString(Key.deviceId, value);
        return this;
    }

    public MultiRoomGroupDevice setDeviceName(String value) {
        setString(Key.deviceName, value);
        return this;
    }

    public MultiRoomGroupDevice setModelName(String value) {
        setString(Key.modelName, value);
        return this;
    }

    public MultiRoomGroupDevice setSerialNo(String value) {
        setString(Key.serialNo, value);
        return this;
    }

    public MultiRoomGroupDevice setManufacturer(String value) {
        setString(Key.manufacturer, value);
        return this;
    }

    public MultiRoomGroupDevice setSoftwareVersion(String value) {
        setString(Key.softwareVersion, value);
        return this;
    }

    public MultiRoomGroupDevice setDestinationCode(String value) {
        setString(Key.destinationCode, value);
        return this;
    }

    public MultiRoomGroupDevice setUuidOfDlnaMediaServer(String value) {
        setString(Key.uuidOfDlnaMediaServer, value);
        return this;
    }

    public MultiRoomGroupDevice setUuidOfDlnaMediaRenderer(String value) {
        setString(Key.uuidOfDlnaMediaRenderer, value);
        return this;
    }

    public MultiRoomGroupDevice setBluetoothAddress(String value) {
        setString(Key.bluetoothAddress, value);
        return this;
    }

    public MultiRoomGroupDevice setBluetoothHashValue(String value) {
        setString(Key.bluetoothHashValue, value);
        return this;
    }

    /**
     * The is* setters accept an Integer; their table entries carry the numbers 0 and 1.
     */
    public MultiRoomGroupDevice setIsMultiRoomSupported(Integer value) {
        setInteger(Key.isMultiRoomSupported, value);
        return this;
    }

    public MultiRoomGroupDevice setIsMultiChannelSupported(Integer value) {
        setInteger(Key.isMultiChannelSupported, value);
        return this;
    }

    public MultiRoomGroupDevice setIsMasterDevice(Integer value) {
        setInteger(Key.isMasterDevice, value);
        return this;
    }

    /**
     * Passes the list straight to setList under the matching string-array key.
     */
    public MultiRoomGroupDevice setConnectedProtocols(List<String> value) {
        setList(Key.connectedProtocols, value);
        return this;
    }

    public MultiRoomGroupDevice setMultiRoomSupportedProtocols(List<String> value) {
        setList(Key.multiRoomSupportedProtocols, value);
        return this;
    }

    /**
     * This is the last setter; the class offers no getters.
     */
    public MultiRoomGroupDevice setMultiChannelSupportedProtocols(List<String> value) {
        setList(Key.multiChannelSupportedProtocols, value);
        return this;
    }
}
