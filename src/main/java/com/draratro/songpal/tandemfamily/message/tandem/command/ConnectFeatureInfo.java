/*
 * Decodes and re-encodes the CONNECT_FEATURE_INFO payload, where byte 1 is a count and feature
 * codes follow from byte 2. decode copies the bytes, and parseFeatures appends the mapped
 * FeatureId values to featureIds. encodeToStream writes the command code, the list size and each
 * code back out in the same order.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectFeatureInfo extends Payload {
    private final List<FeatureId> featureIds = new ArrayList<>();
    private byte[] rawBytes;

    public ConnectFeatureInfo() {
        super(Command.CONNECT_FEATURE_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(commandCode);
        // write(int) keeps only the low 8 bits of the size, matching the one-byte count that
        // parseFeatures reads.
        stream.write(featureIds.size());
        for(FeatureId id: featureIds) {
            stream.write(id.getCode());
        }

        return stream;
    }

    @Override
    public void decode(final byte[] payloadData) {
        rawBytes = Arrays.copyOf(payloadData, payloadData.length);
        parseFeatures(payloadData);
    }

    /*
     * Getters
     */
    public List<FeatureId> getFeatureIds() {
        // Returns a copy, so callers cannot change the decoded list.
        return new ArrayList<>(featureIds);
    }

    /*
     * Parsers
     */
    public void parseFeatures(final byte[] payloadData) {
        // Entries are appended without clearing the list, so decoding twice on one object
        // accumulates both payloads' features. The loop stops at the count or the array end: a
        // count of 3 with one code byte gives one entry.
        int count = ByteDump.toUnsignedInt(payloadData[1]);
        for(int i = 0; i < count && i + 2 < payloadData.length; i++) {
            featureIds.add(FeatureId.fromCode(payloadData[i + 2]));
        }
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    /*
     * Enums
     */
    public enum FeatureId {
        NO_USE((byte)0x00),
        SPOTIFY_CONNECT((byte)0x01),
        GOOGLE_CAST((byte)0x02),
        ALEXA_FOLLOWER((byte)0x03),
        DLNA_DMR((byte)0x05),
        BT_MULTI_CHANNEL((byte)0x10),
        BT_BROADCAST((byte)0x11),
        BT_STEREO_PAIR((byte)0x12),
        BT_PARTY_CONNECT((byte)0x13),
        WIFI_MULTI_ROOM((byte)0x20),
        WIFI_MULTI_CHANNEL_SURROUND((byte)0x31),
        WIFI_MULTI_CHANNEL_STEREO((byte)0x32),
        FW_UPDATE_VIA_BLUETOOTH((byte)0x40)
        ;

        private final byte code;
        FeatureId(final byte code) {
            this.code = code;
        }

        /**
         * Unknown codes map to NO_USE rather than an OUT_OF_RANGE member, so 0x04 decodes as
         * NO_USE and re-encodes as 0x00.
         */
        public static FeatureId fromCode(byte code) {
            for(FeatureId value: FeatureId.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return NO_USE;
        }

        public byte getCode() {
            return code;
        }
    }
}
