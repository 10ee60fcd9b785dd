/*
 * Encodes and decodes the two-byte APP_PLUGIN_INFO payload: the command byte followed by one
 * plug-in id byte, mapped to and from AppPluginId.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * Notifying plug-in app ID.
 */
public class AppPluginInfo extends Payload {
    /**
     * Defaults to NO_USE, so encoding before any set or decode sends 0 as the id.
     */
    private AppPluginId pluginId = AppPluginId.NO_USE;

    public AppPluginInfo() {
        super(Command.APP_PLUGIN_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandCode);
        baos.write(pluginId.getValue());
        return baos;
    }

    @Override
    public void decode(byte[] data) {
        // Reads the id from byte 1, after the command code at index 0.
        pluginId = AppPluginId.fromByte(data[1]);
    }

    public void setPluginId(AppPluginId pluginId) {
        this.pluginId = pluginId;
    }

    public enum AppPluginId {
        NO_USE((byte) 0x00),
        DJ((byte) 0x01),
        EV((byte) 0x02),
        QUINCY((byte) 0x03);

        private final byte value;

        private AppPluginId(byte value) {
            this.value = value;
        }

        /**
         * A linear search over the four constants. Any byte outside 0 to 3 decodes as NO_USE
         * instead of throwing, so encoding it afterwards writes 0.
         */
        public static AppPluginId fromByte(byte val) {
            for (AppPluginId aval : values()) {
                if (aval.value == val) {
                    return aval;
                }
            }

            return NO_USE;
        }

        public byte getValue() {
            return value;
        }
    }
}
