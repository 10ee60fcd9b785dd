/*
 * Collects one device's properties for an action log entry, keyed by the Key constants and checked
 * against the static restrictions table. A caller creates an instance with the no-argument
 * constructor and chains setters. Each setter writes one value under one key through the inherited
 * setString, setInteger or setList, then returns this. The record is made of string fields, three
 * integer flags limited to 0 and 1, and three string lists.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

/**
 * The class passes itself as the type parameter of ActionLog.Dictionary, and each setter below
 * declares this class as its return type.
 */
public class BtBroadcastGroupDevice extends ActionLog.Dictionary<BtBroadcastGroupDevice> {
    /**
     * Constant names are also the logged field names, because getKeyName() returns name(). Renaming a
     * constant renames its field. Every constant has a matching entry in restrictions.
     */
    public enum Key implements CSXActionLogField.Key {
        deviceId,
        /**
         * deviceName is the only string field whose restriction pairs 0 with 64. Every other
         * string field uses 1 as the first of its two numbers.
         */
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
        /**
         * Its restriction is RestrictionInteger with 0 and 1, the same as isMultiChannelSupported
         * and isMasterDevice.
         */
        isMultiRoomSupported,
        isMultiChannelSupported,
        multiRoomSupportedProtocols,
        multiChannelSupportedProtocols,
        isMasterDevice;

        /**
         * {@inheritDoc}
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    /**
     * 制約情報
     */
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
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
            new CSXActionLogField.RestrictionArrayString(Key.multiChannelSupportedProtocols, false, null, 1, 32, 0, 16)
    };

    /**
     * Every instance hands the same static restrictions array to the superclass constructor.
     */
    public BtBroadcastGroupDevice() {
        super(restrictions);
    }

    /**
     * Chaining works because each setter returns this. For example, new
     * BtBroadcastGroupDevice().setDeviceId(a).setModelName(b) fills two keys in one expression.
     */
    public BtBroadcastGroupDevice setBluetoothAddress(String val) {
        setString(Key.bluetoothAddress, val);
        return this;
    }

    public BtBroadcastGroupDevice setBluetoothHashValue(String val) {
        setString(Key.bluetoothHashValue, val);
        return this;
    }

    /**
     * The value is stored under connectedProtocols. All three list fields use the same restriction
     * numbers: 1, 32, 0, 16.
     */
    public BtBroadcastGroupDevice setConnectedProtocols(List<String> val) {
        setList(Key.connectedProtocols, val);
        return this;
    }

    public BtBroadcastGroupDevice setDestinationCode(String val) {
        setString(Key.destinationCode, val);
        return this;
    }

    public BtBroadcastGroupDevice setDeviceId(String val) {
        setString(Key.deviceId, val);
        return this;
    }

    public BtBroadcastGroupDevice setDeviceName(String val) {
        setString(Key.deviceName, val);
        return this;
    }

    /**
     * Setter names drop the "is" prefix but the keys keep it, so setMasterDevice writes
     * isMasterDevice, and the two Supported setters below work the same way. The parameter is a
     * boxed Integer, so a caller can pass null here.
     */
    public BtBroadcastGroupDevice setMasterDevice(Integer val) {
        setInteger(Key.isMasterDevice, val);
        return this;
    }

    public BtBroadcastGroupDevice setMultiChannelSupported(Integer val) {
        setInteger(Key.isMultiChannelSupported, val);
        return this;
    }

    public BtBroadcastGroupDevice setMultiRoomSupported(Integer val) {
        setInteger(Key.isMultiRoomSupported, val);
        return this;
    }

    public BtBroadcastGroupDevice setManufacturer(String val) {
        setString(Key.manufacturer, val);
        return this;
    }

    public BtBroadcastGroupDevice setModelName(String val) {
        setString(Key.modelName, val);
        return this;
    }

    /**
     * This writes the multiChannelSupportedProtocols list, a different key from the
     * isMultiChannelSupported flag that setMultiChannelSupported sets.
     */
    public BtBroadcastGroupDevice setMultiChannelSupportedProtocols(List<String> val) {
        setList(Key.multiChannelSupportedProtocols, val);
        return this;
    }

    public BtBroadcastGroupDevice setMultiRoomSupportedProtocols(List<String> val) {
        setList(Key.multiRoomSupportedProtocols, val);
        return this;
    }
    public BtBroadcastGroupDevice setSerialNo(String val) {
        setString(Key.serialNo, val);
        return this;
    }

    public BtBroadcastGroupDevice setSoftwareVersion(String val) {
        setString(Key.softwareVersion, val);
        return this;
    }

    /**
     * The renderer and server UUIDs are separate keys with the same numbers (1, 64), so calling
     * one of these setters never fills the other.
     */
    public BtBroadcastGroupDevice setUuidOfDlnaMediaRenderer(String val) {
        setString(Key.uuidOfDlnaMediaRenderer, val);
        return this;
    }

    public BtBroadcastGroupDevice setUuidOfDlnaMediaServer(String val) {
        setString(Key.uuidOfDlnaMediaServer, val);
        return this;
    }

}
