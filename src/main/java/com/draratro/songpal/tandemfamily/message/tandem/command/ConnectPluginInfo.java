/*
 * Parses and builds a plugin-info message that lists application ids. Byte 1 holds a count and
 * each byte after it is one id code. decode keeps a copy of the raw bytes before parseAppIds fills
 * the list, and encodeToStream writes the count and the codes back in list order.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectPluginInfo extends Payload {
    private byte[] rawBytes;
    private final List<PluginAppId> appIds = new ArrayList();

    public enum PluginAppId {
        NO_USE((byte) 0),
        DJ((byte) 1),
        EV((byte) 2),
        QUINCY((byte) 3),
        MDR((byte) 20);
        
        private final byte code;

        PluginAppId(byte value) {
            this.code = value;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Unknown codes fall back to NO_USE, so they still take a slot in the list.
         */
        public static PluginAppId fromCode(byte value) {
            for (PluginAppId id : values()) {
                if (id.getCode() == value) {
                    return id;
                }
            }
            return NO_USE;
        }
    }

    public ConnectPluginInfo() {
        super(Command.CONNECT_PLUGIN_INFO.getCode());
    }

    public List<PluginAppId> getAppIds() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList(this.appIds);
    }

    public byte[] getRawBytes() {
        return this.rawBytes;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        output.write(this.appIds.size());
        for (PluginAppId id : this.appIds) {
            output.write(id.getCode());
        }
        return output;
    }

    @Override
    public void decode(byte[] msg) {
        this.rawBytes = Arrays.copyOf(msg, msg.length);
        parseAppIds(msg);
    }

    public void parseAppIds(byte[] msg) {
        int length = ByteDump.toUnsignedInt(msg[1]);
        // Stops at the declared count or at the end of the array, whichever comes first. For [cmd,
        // 3, 1, 20] it adds DJ and MDR, then stops because index 4 is past the end. Ids are
        // appended to appIds.
        for (int idx = 0; idx < length && idx + 2 < msg.length; idx++) {
            this.appIds.add(PluginAppId.fromCode(msg[idx + 2]));
        }
    }
}
