/*
 * Describes one device of a stereo pair group as an action-log dictionary. Each Key names a logged
 * field, RESTRICTIONS gives exactly one restriction per key, and the constructor hands that table
 * to the ActionLog.Dictionary base. Callers build an entry by chaining the setters. Each setter
 * stores its argument under the matching key through the base class's setString, setInteger or
 * setList and returns the same instance. String fields, the three integer flags and the three
 * protocol lists each go through their own kind of restriction.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

/**
 * The type argument is the class itself, so the setters can return StereoPairGroupDevice rather
 * than the base type, which keeps chained calls on this class.
 */
public class StereoPairGroupDevice extends ActionLog.Dictionary<StereoPairGroupDevice> {

    /**
     * CSXActionLogField Key定義
     */
    public enum Key implements CSXActionLogField.Key {
        /**
         * The constant names are the field keys written to the log, because getKeyName() returns name().
         * Renaming a constant changes the logged key.
         */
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
        /**
         * The keys for the three flags keep the is prefix, even though their setters
         * (setMultiRoomSupported, setMultiChannelSupported, setMasterDevice) drop it.
         */
        isMultiRoomSupported,
        isMultiChannelSupported,
        multiRoomSupportedProtocols,
        multiChannelSupportedProtocols,
        isMasterDevice,
        position,
        ;

        @Override
        public String getKeyName() {
            return name();
        }
    }

    /**
     * Restriction定義
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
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
     * Passes the shared static RESTRICTIONS array to the base class, so every instance uses the
     * same table. It has one entry for each of the 18 keys: 12 string, 3 integer and 3
     * string-array restrictions.
     */
    public StereoPairGroupDevice() {
        super(RESTRICTIONS);
    }

    /**
     * deviceIdを設定
     * @param deviceId デバイスID
     */
    public StereoPairGroupDevice setDeviceId(String deviceId) {
        // Stores the value under Key.deviceId, whose RestrictionString is declared with 1 and 64.
        // Among the string fields, only deviceName is declared with 0 and 64 instead.
        setString(Key.deviceId, deviceId);
        return this;
    }

    /**
     * deviceNameを設定
     * @param deviceName デバイス名
     */
    public StereoPairGroupDevice setDeviceName(String deviceName) {
        setString(Key.deviceName, deviceName);
        return this;
    }

    /**
     * modelNameを設定
     * @param modelName デバイスのモデル名
     */
    public StereoPairGroupDevice setModelName(String modelName) {
        setString(Key.modelName, modelName);
        return this;
    }

    /**
     * serialNoを設定
     * @param serialNo デバイスのシリアル番号
     */
    public StereoPairGroupDevice setSerialNo(String serialNo) {
        setString(Key.serialNo, serialNo);
        return this;
    }

    /**
     * manufacturerを設定
     * @param manufacturer デバイスのマニュファクチャラー
     */
    public StereoPairGroupDevice setManufacturer(String manufacturer) {
        setString(Key.manufacturer, manufacturer);
        return this;
    }

    /**
     * softwareVersionを設定
     * @param softwareVersion デバイスのソフトウェアバージョン
     */
    public StereoPairGroupDevice setSoftwareVersion(String softwareVersion) {
        setString(Key.softwareVersion, softwareVersion);
        return this;
    }

    /**
     * destinationCodeを設定
     * @param destinationCode デバイスの仕向け地コード
     */
    public StereoPairGroupDevice setDestinationCode(String destinationCode) {
        setString(Key.destinationCode, destinationCode);
        return this;
    }

    /**
     * uuidOfDlnaMediaServerを設定
     * @param uuidOfDlnaMediaServer デバイスのDLNA Media ServerのUUID
     */
    public StereoPairGroupDevice setUuidOfDlnaMediaServer(String uuidOfDlnaMediaServer) {
        // Both DLNA UUID fields use the same declared numbers, 1 and 64.
        setString(Key.uuidOfDlnaMediaServer, uuidOfDlnaMediaServer);
        return this;
    }

    /**
     * uuidOfDlnaMediaRendererを設定
     * @param uuidOfDlnaMediaRenderer デバイスのDLNA Media RendererのUUID
     */
    public StereoPairGroupDevice setUuidOfDlnaMediaRenderer(String uuidOfDlnaMediaRenderer) {
        setString(Key.uuidOfDlnaMediaRenderer, uuidOfDlnaMediaRenderer);
        return this;
    }

    /**
     * bluetoothAddressを設定
     * @param bluetoothAddress デバイスのBluetooth Address
     */
    public StereoPairGroupDevice setBluetoothAddress(String bluetoothAddress) {
        setString(Key.bluetoothAddress, bluetoothAddress);
        return this;
    }

    /**
     * bluetoothHashValueを設定
     * @param bluetoothHashValue デバイスのBluetoothのハッシュ値
     */
    public StereoPairGroupDevice setBluetoothHashValue(String bluetoothHashValue) {
        setString(Key.bluetoothHashValue, bluetoothHashValue);
        return this;
    }

    /**
     * connectedProtocolsを設定
     * @param connectedProtocols 接続中のプロトコル一覧
     */
    public StereoPairGroupDevice setConnectedProtocols(List<String> connectedProtocols) {
        // Stored through setList rather than setString, because this key's restriction is a
        // RestrictionArrayString. It is declared with the same four trailing numbers (1, 32, 0,
        // 16) as the other two protocol lists.
        setList(Key.connectedProtocols, connectedProtocols);
        return this;
    }

    /**
     * isMultiRoomSupportedを設定
     * @param isMultiRoomSupported マルチルーム機能の対応状況
     */
    public StereoPairGroupDevice setMultiRoomSupported(Integer isMultiRoomSupported) {
        // Takes an Integer, not a boolean, matching the RestrictionInteger declared for this key
        // with 0 and 1. A caller holding a boolean must map it to one of those two values.
        setInteger(Key.isMultiRoomSupported, isMultiRoomSupported);
        return this;
    }

    /**
     * isMultiChannelSupportedを設定
     * @param isMultiChannelSupported マルチチャンネル機能の対応状況
     */
    public StereoPairGroupDevice setMultiChannelSupported(Integer isMultiChannelSupported) {
        setInteger(Key.isMultiChannelSupported, isMultiChannelSupported);
        return this;
    }

    /**
     * multiRoomSupportedProtocolsを設定
     * @param multiRoomSupportedProtocols マルチルームのサポートプロトコル
     */
    public StereoPairGroupDevice setMultiRoomSupportedProtocols(List<String> multiRoomSupportedProtocols) {
        // Same list handling as setConnectedProtocols, stored under multiRoomSupportedProtocols.
        setList(Key.multiRoomSupportedProtocols, multiRoomSupportedProtocols);
        return this;
    }

    /**
     * multiChannelSupportedProtocolsを設定
     * @param multiChannelSupportedProtocols マルチチャンネルのサポートプロトコル
     */
    public StereoPairGroupDevice setMultiChannelSupportedProtocols(List<String> multiChannelSupportedProtocols) {
        setList(Key.multiChannelSupportedProtocols, multiChannelSupportedProtocols);
        return this;
    }

    /**
     * isMasterDeviceを設定
     * @param isMasterDevice マスターデバイスか否か
     */
    public StereoPairGroupDevice setMasterDevice(Integer isMasterDevice) {
        // Writes the key isMasterDevice. As with the other flags, the Integer goes through
        // setInteger, and its restriction lists 0 and 1.
        setInteger(Key.isMasterDevice, isMasterDevice);
        return this;
    }

    /**
     * positionを設定
     * @param position 配置
     */
    public StereoPairGroupDevice setPosition(String position) {
        // Stored as a string under Key.position, whose restriction is declared with 1 and 32. The
        // constant sits last in Key, but its restriction is listed among the strings, so the order
        // of RESTRICTIONS differs from the order of Key.
        setString(Key.position, position);
        return this;
    }
}
