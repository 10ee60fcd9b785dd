/*
 * Carries network setup status as a connection state, a wired or wireless type and a network name.
 * encodeToStream writes the command code, status code, type code and the name through
 * StringWriter, passing 128. decode reads the status and type from bytes 1 and 2, a length from
 * byte 3 and the name from byte 4 onward.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

public class SetupNwStatus extends Payload {
    private SetupNwConnectionStatus connectionStatus = SetupNwConnectionStatus.NOT_CONNECTED;
    private SetupNwConnectionType connectionType = SetupNwConnectionType.WIRELESS;
    private String networkName = "";

    public SetupNwStatus()
    {
        super(Command.SETUP_NW_STATUS.getCode());
    }

    @Override
    protected  ByteArrayOutputStream encodeToStream()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(commandCode);
        stream.write(connectionStatus.getCode());
        stream.write(connectionType.getCode());
        StringWriter.writeLengthPrefixedString(networkName, stream, 128);
        return stream;
    }

    @Override
    public void decode(byte[] payload)
    {
        connectionStatus = SetupNwConnectionStatus.fromCode(payload[1]);
        connectionType = SetupNwConnectionType.fromCode(payload[2]);
        // Masking with 0xFF reads the length byte as unsigned, and the min clips it to the bytes
        // present. Example: a 10-byte payload with length byte 20 gives a 6-byte name. The payload
        // needs at least four bytes.
        int len = Math.min(payload[3] & 0xFF, payload.length - 4);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(payload, 4, len);
        // Decoded with the platform default charset.
        networkName = stream.toString();
    }

    /**
     * Get network connection status
     *
     * @return connection status
     */
    public SetupNwConnectionStatus getConnectionStatus()
    {
        return connectionStatus;
    }

    /**
     * Get network connection type
     *
     * @return connection type
     */
    public SetupNwConnectionType getConnectionType()
    {
        return connectionType;
    }

    /**
     * Get connected network name
     *
     * @return network name
     */
    public String getNetworkName()
    {
        return networkName;
    }

    public enum SetupNwConnectionStatus {
        NOT_CONNECTED((byte)0x00),
        CONNECTED((byte)0x01);

        private final byte code;

        SetupNwConnectionStatus(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to NOT_CONNECTED rather than failing.
         */
        public static SetupNwConnectionStatus fromCode(byte cd)
        {
            for (SetupNwConnectionStatus state : values()) {
                if (state.code == cd) return state;
            }

            return NOT_CONNECTED;
        }

        public byte getCode()
        {
            return code;
        }

    }

    public enum SetupNwConnectionType {
        WIRELESS((byte)0x00),
        WIRED((byte)0x01);

        private final byte code;

        SetupNwConnectionType(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to WIRELESS.
         */
        public static SetupNwConnectionType fromCode(byte cd)
        {
            for (SetupNwConnectionType type : values()) {
                if (type.code == cd) return type;
            }

            return WIRELESS;
        }

        public byte getCode()
        {
            return code;
        }
    }
}
