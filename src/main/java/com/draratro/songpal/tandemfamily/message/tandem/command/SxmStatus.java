/*
 * Carries a receiver status in six bytes: the command code, a status-type byte, a preset byte, a
 * four-digit channel packed as BCD into two bytes, and a sub-index byte. decode checks each field
 * and replaces out-of-range values with fixed defaults: preset 0, channel 1000 and sub-index 0.
 * Together with RECEIVING, these are the values the constructor sets. encodeToStream writes the
 * fields back as they stand, without checking them.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class SxmStatus extends Payload {
    private int channel;
    private int preset;
    private int subIndex;
    private SxmStatusType statusType;

    public enum SxmStatusType {
        RECEIVING((byte) 0),
        PRESET_MEM((byte) 1),
        CHANNEL_0((byte) 2),
        ERROR((byte) 3);

        private final byte code;

        private SxmStatusType(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to RECEIVING, the same constant as code 0.
         */
        public static SxmStatusType fromCode(byte code) {
            for (SxmStatusType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return RECEIVING;
        }

        public byte getCode() {
            return this.code;
        }
    }

    public SxmStatus() {
        super(Command.SXM_STATUS.getCode());
        setStatusType(SxmStatusType.RECEIVING);
        setPreset(0);
        // 1000 is also what decode stores when the decoded channel is not in 0–999.
        setChannel(1000);
        setSubIndex(0);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(this.statusType.getCode());
        // Masking keeps the low eight bits, so a preset above 255 would wrap on the wire.
        outputStream.write(this.preset & 255);
        // channel is sent as four BCD digits in two bytes
        int channel1000 = (this.channel / 1000) % 10;
        int channel100 = (this.channel / 100) % 10;
        int channel10 = (this.channel / 10) % 10;
        int channel1 = this.channel % 10;
        // Each byte holds two digits, the higher one in the upper nibble. Example: channel 184 has
        // digits 0, 1, 8, 4, which give a high byte of 0x01 and a low byte of 0x84. The default
        // 1000 gives bytes 0x10 and 0x00.
        outputStream.write(((channel1000 & 15) << 4) | (channel100 & 15));
        outputStream.write((channel1 & 15) | ((channel10 & 15) << 4));
        outputStream.write(this.subIndex & 255);
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        setStatusType(SxmStatusType.fromCode(payload[1]));
        int presetValue = 255 & payload[2];
        // Only presets 1–15 are kept. Byte 0, and any byte from 16 to 255, becomes 0.
        if (1 > presetValue || presetValue > 15) {
            setPreset(0);
        } else {
            setPreset(presetValue);
        }
        // Byte 3 holds the thousands and hundreds digits and byte 4 the tens and ones, each with
        // the higher digit in the upper nibble.
        byte channelHighByte = payload[3];
        byte channelLowByte = payload[4];
        int channel1 = channelLowByte & 15;
        // The & 15 after the shift removes the sign bits that >> copies in from a negative byte.
        // For example, (byte) 0x84 is -124, >> 4 gives -8, and & 15 gives 8.
        int channel10 = (channelLowByte >> 4) & 15;
        int channel100 = channelHighByte & 15;
        int channel1000 = (channelHighByte >> 4) & 15;

        int channel = 0;

        // digits outside 1..9 count as zero
        if (channel1 > 0 && channel1 < 10) {
            channel += channel1;
        }
        if (channel10 > 0 && channel10 < 10) {
            channel += channel10 * 10;
        }
        if (channel100 > 0 && channel100 < 10) {
            channel += channel100 * 100;
        }
        if (channel1000 > 0 && channel1000 < 10) {
            channel += channel1000 * 1000;
        }
        // The sum can reach 9999, and any nonzero thousands digit pushes it past 999, which turns
        // it into 1000. Example: bytes 0x01 and 0x84 give 184, which is kept, while bytes 0x10 and
        // 0x00 give 1000.
        if (channel < 0 || channel > 999) {
            setChannel(1000);
        } else {
            setChannel(channel);
        }
        int subIndexValue = 255 & payload[5];
        // Same 1–15 rule as the preset: anything else becomes 0.
        if (1 > subIndexValue || subIndexValue > 15) {
            setSubIndex(0);
        } else {
            setSubIndex(subIndexValue);
        }
    }

    public int getPreset() {
        return this.preset;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getSubIndex() {
        return this.subIndex;
    }

    public SxmStatusType getStatusType() {
        return this.statusType;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public void setStatusType(SxmStatusType statusType) {
        this.statusType = statusType;
    }

    /*
     * This layout of the message carries no band or signal strength: each reads as 0 (not
     * reported).
     */
    public int getBand() {
        return 0;
    }

    public int getSignalStrength() {
        return 0;
    }
}
