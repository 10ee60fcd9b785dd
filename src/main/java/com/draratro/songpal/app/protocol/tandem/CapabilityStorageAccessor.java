/*
 * Stores and restores the capability payloads a device sends over the tandem protocol.
 * handlePayload Base64-encodes each recognized connect or setup payload and appends it, with its
 * command code, to an in-memory list. saveCapabilities writes that whole list as JSON, together
 * with a status, to TandemCapabilityDatabase for a device and type. restoreCapabilities reads the
 * JSON back and decodes each payload to bytes in saved order. The list is only ever appended to,
 * so each save writes every payload handled since construction, and payloads handled after a save
 * reach the database only on a later save.
 */
package com.draratro.songpal.app.protocol.tandem;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draratro.songpal.app.storage.TandemCapabilityDatabase;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

/**
 * for Restoring Capabilities.
 */
public class CapabilityStorageAccessor {

    private static final String TAG = "CapabilityStorageAccessor";
    private final TandemCapabilityDatabase mDatabase;

    /**
     * Base64 encoded capabilities, serialized by Gson on save.
     */
    private List<SerializedCapabilityContainer> mSerializedCapabilities = new ArrayList<>();

    public CapabilityStorageAccessor(TandemCapabilityDatabase database) {
        mDatabase = database;
    }

    /**
     * decode Base64.
     *
     * @param encoded base64 encoded string.
     * @return decoded byte array.
     */
    private static byte[] decodeBase64(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    /**
     * encode Base64.
     *
     * @param data byte array.
     * @return encoded string.
     */
    private static String encodeBase64(byte[] data) {
        // NO_WRAP produces a single line, so the stored JSON strings contain no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private void addContainer(int commandCode, String payload) {
        SerializedCapabilityContainer container = new SerializedCapabilityContainer();
        container.commandCode = commandCode;
        container.payload = payload;
        mSerializedCapabilities.add(container);
    }

    /**
     * get capability save count.
     */
    public int getCapabilityStatus(DeviceId deviceId, byte type) {
        return mDatabase.getCapabilityCounter(deviceId, type);
    }

    public boolean hasCapability(DeviceId deviceId, byte type) {
        return mDatabase.removeCapability(deviceId, type);
    }

    /**
     * restore capabilities.
     *
     * @return byte array list.
     */
    public List<byte[]> restoreCapabilities(DeviceId deviceId, byte type) {
        // Returns null when the JSON is malformed, when it holds no entries, or when any payload
        // fails to decode, so callers get either every payload or none. Only the payload bytes are
        // returned, not the command codes.
        Gson gson = new GsonBuilder().create();
        String jsonObject = mDatabase.getCapabilities(deviceId, type);
        List<SerializedCapabilityContainer> restored;
        try {
            //noinspection unchecked
            restored = (List<SerializedCapabilityContainer>) gson.fromJson(jsonObject,
                    new TypeToken<List<SerializedCapabilityContainer>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            SpLog.warn(TAG, "restored JsonSyntaxException ERROR !!");
            return null;
        }
        if (restored.isEmpty()) {
            SpLog.warn(TAG, "restored is EMPTY !!");
            return null;
        }
        List<byte[]> ret = new ArrayList<>();
        try {
            for (SerializedCapabilityContainer container : restored) {
                ret.add(decodeBase64(container.payload));
            }
        } catch (Exception e) {
            SpLog.warn(TAG, "restored error !!");
            return null;
        }
        return ret;
    }

    /**
     * save capabilities, and update capability status.
     */
    public void saveCapabilities(DeviceId deviceId, byte type, int status) {
        Gson gson = new GsonBuilder().create();
        // Each element becomes an object with commandCode and payload fields, the same shape
        // restoreCapabilities parses back.
        String jsonObject = gson.toJson(mSerializedCapabilities);
        mDatabase.saveCapabilities(deviceId, type, status, jsonObject);
    }

    /**
     * handle created payload(Just appends to list).
     * <p>
     * ex payload:{ command code, 0x12 0x34 0x56 0x78 }.
     * </p>
     *
     * @param payload byte array payload.
     */
    public void handlePayload(byte[] payload) {
        // The first byte is the command code, so the payload needs at least one byte. The whole
        // payload, code included, is what gets stored and later restored.
        byte commandByte = payload[0];
        Command command = Command.fromCode(commandByte);
        switch (command) {
            case CONNECT_AREA_INFO:
            case CONNECT_RESTART_REQ:
            case CONNECT_SOUND_INFO:
            case CONNECT_GENERAL_INFO:
            case CONNECT_COMMUNICATE_INFO:
            case CONNECT_COMMON_INFO:
            case CONNECT_TUNER_INFO:
            case CONNECT_USB_INFO:
            case CONNECT_CD_INFO:
            case CONNECT_SYSTEM_INFO:
            case CONNECT_PLUGIN_INFO:
            case CONNECT_RENAME_REQ:
            case CONNECT_FEATURE_INFO:
            case SETUP_SYSTEM_INFO:
                // Masking gives the unsigned code, so a byte 0x92 held as -110 is saved as 146.
                addContainer(commandByte & 0xFF, encodeBase64(payload));
                break;
            default:
                // Other commands are logged and dropped, so they never reach the saved list.
                SpLog.warn(TAG, "unexpected command type payload.");
                break;
        }
    }

    public static final class SerializedCapabilityContainer {
        public int commandCode;
        public String payload;
    }
}
