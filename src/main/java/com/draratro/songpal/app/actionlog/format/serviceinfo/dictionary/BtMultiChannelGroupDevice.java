/*
 * Gathers one device's properties for an action log entry, checked against a static restrictions
 * table. It has the same keys, restriction numbers and setters as BtBroadcastGroupDevice, plus a
 * string field named position. An instance comes from the no-argument constructor, and chained
 * setters fill it. Each setter writes a single key through setString, setInteger or setList and
 * returns this, so one expression can build the whole record.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

/**
 * The class names itself as the type parameter of ActionLog.Dictionary, which ties the inherited
 * dictionary to this class's type.
 */
public class BtMultiChannelGroupDevice extends ActionLog.Dictionary<BtMultiChannelGroupDevice> {
    /**
     * Constant names are also the logged field names, because getKeyName() returns name(). Renaming a
     * constant changes what is logged. Each constant, including position, has an entry in
     * restrictions.
     */
    public enum Key implements CSXActionLogField.Key {
        deviceId,
        /**
         * deviceName pairs 0 with 64 in its restriction, while every other string field here,
         * position included, starts with 1.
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
        isMultiRoomSupported,
        isMultiChannelSupported,
        multiRoomSupportedProtocols,
        multiChannelSupportedProtocols,
        isMasterDevice,
        /**
         * position is the only key not shared with BtBroadcastGroupDevice. Its restriction is a
         * string with the numbers 1 and 32.
         */
        position;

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
            new CSXActionLogField.RestrictionString(Key.position, false, null, 1, 32),
            new CSXActionLogField.RestrictionInteger(Key.isMultiRoomSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isMultiChannelSupported, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isMasterDevice, false, 0, 1),
            new CSXActionLogField.RestrictionArrayString(Key.connectedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.multiRoomSupportedProtocols, false, null, 1, 32, 0, 16),
            new CSXActionLogField.RestrictionArrayString(Key.multiChannelSupportedProtocols, false, null, 1, 32, 0, 16)
    };

    /**
     * The single static restrictions array is passed to the superclass by every instance, so all
     * instances are built from the same table.
     */
    public BtMultiChannelGroupDevice() {
        super(restrictions);
    }

    /**
     * Each setter returns this, so a call such as new
     * BtMultiChannelGroupDevice().setBluetoothAddress(a).setPosition(p) sets two keys in one
     * chain.
     */
    public BtMultiChannelGroupDevice setBluetoothAddress(String val) {
        setString(Key.bluetoothAddress, val);
        return this;
    }

    public BtMultiChannelGroupDevice setBluetoothHashValue(String val) {
        setString(Key.bluetoothHashValue, val);
        return this;
    }

    /**
     * connectedProtocols takes a whole list, restricted by the numbers 1, 32, 0, 16. The two
     * SupportedProtocols lists use the same numbers.
     */
    public BtMultiChannelGroupDevice setConnectedProtocols(List<String> val) {
        setList(Key.connectedProtocols, val);
        return this;
    }

    public BtMultiChannelGroupDevice setDestinationCode(String val) {
        setString(Key.destinationCode, val);
        return this;
    }

    public BtMultiChannelGroupDevice setDeviceId(String val) {
        setString(Key.deviceId, val);
        return this;
    }

    public BtMultiChannelGroupDevice setDeviceName(String val) {
        setString(Key.deviceName, val);
        return this;
    }

    /**
     * The method name omits "is", but the key written is isMasterDevice, whose integer restriction
     * is 0 to 1. The boxed Integer parameter allows a null argument.
     */
    public BtMultiChannelGroupDevice setMasterDevice(Integer val) {
        setInteger(Key.isMasterDevice, val);
        return this;
    }

    /**
     * This writes the isMultiChannelSupported flag and leaves the multiChannelSupportedProtocols
     * list untouched. That list has its own setter below.
     */
    public BtMultiChannelGroupDevice setMultiChannelSupported(Integer val) {
        setInteger(Key.isMultiChannelSupported, val);
        return this;
    }

    public BtMultiChannelGroupDevice setMultiRoomSupported(Integer val) {
        setInteger(Key.isMultiRoomSupported, val);
        return this;
    }

    public BtMultiChannelGroupDevice setManufacturer(String val) {
        setString(Key.manufacturer, val);
        return this;
    }

    public BtMultiChannelGroupDevice setModelName(String val) {
        setString(Key.modelName, val);
        return this;
    }

    public BtMultiChannelGroupDevice setMultiChannelSupportedProtocols(List<String> val) {
        setList(Key.multiChannelSupportedProtocols, val);
        return this;
    }

    public BtMultiChannelGroupDevice setMultiRoomSupportedProtocols(List<String> val) {
        setList(Key.multiRoomSupportedProtocols, val);
        return this;
    }

    /**
     * position is written with setString and the numbers 1 and 32, just like serialNo and
     * softwareVersion.
     */
    public BtMultiChannelGroupDevice setPosition(String val) {
        setString(Key.position, val);
        return this;
    }

    public BtMultiChannelGroupDevice setSerialNo(String val) {
        setString(Key.serialNo, val);
        return this;
    }

    public BtMultiChannelGroupDevice setSoftwareVersion(String val) {
        setString(Key.softwareVersion, val);
        return this;
    }

    /**
     * The renderer and server UUIDs are stored under two separate keys. Both have the restriction
     * numbers 1 and 64.
     */
    public BtMultiChannelGroupDevice setUuidOfDlnaMediaRenderer(String val) {
        setString(Key.uuidOfDlnaMediaRenderer, val);
        return this;
    }

    public BtMultiChannelGroupDevice setUuidOfDlnaMediaServer(String val) {
        setString(Key.uuidOfDlnaMediaServer, val);
        return this;
    }

}
