package com.draratro.songpal.ble.logic;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Divides data into packets of at most 18 payload bytes, each headed by
 * the total packet count and its own 1-based index.
 */
public final class PacketCreator {

    private static final String TAG = PacketCreator.class.getSimpleName();

    /**
     * Divides the given data into packets.
     *
     * @param dataToDivide data to divide into several packets.
     * @return packets holding the divided data in order.
     * @throws IllegalArgumentException if dataToDivide is empty
     */
    public static List<Packet> createPackets(byte[] dataToDivide) {
        SpLog.debug(TAG, "create() dataToDivide = " + ByteDump.dump(dataToDivide, ' '));
        // Empty input would yield zero packets, so it is rejected here.
        if (dataToDivide.length < 1) {
            throw new IllegalArgumentException("dataToDivide is TOO SHORT !!");
        }

        final int MAX_PACKET_PAYLOAD_SIZE = 18;
        final int remainderSize = dataToDivide.length % MAX_PACKET_PAYLOAD_SIZE;
        // Ceiling division. For example, 40 bytes give remainder 4 and 3 packets: two of 20 bytes
        // and one of 6, with headers (3,1), (3,2), (3,3).
        int numOfPackets = (dataToDivide.length / MAX_PACKET_PAYLOAD_SIZE)
                + ((remainderSize == 0) ? 0 : 1);

        final List<Packet> packets = new ArrayList<>();

        // full-size packets
        for (int i = 0; i < (dataToDivide.length / MAX_PACKET_PAYLOAD_SIZE); i++) {
            byte[] sparseData = new byte[MAX_PACKET_PAYLOAD_SIZE + 2];
            sparseData[0] = ByteDump.toByte(numOfPackets);
            sparseData[1] = ByteDump.toByte(i + 1);
            System.arraycopy(dataToDivide, i * MAX_PACKET_PAYLOAD_SIZE,
                    sparseData, 2, MAX_PACKET_PAYLOAD_SIZE);
            packets.add(new Packet(sparseData));
        }

        // last, shorter packet for the remaining bytes
        if (remainderSize != 0) {
            byte[] sparseData = new byte[remainderSize + 2];
            sparseData[0] = ByteDump.toByte(numOfPackets);
            // The remainder packet is always the last one, so its index equals the count.
            sparseData[1] = ByteDump.toByte(numOfPackets);
            // Equals full packets times 18, e.g. 36 for 40 bytes.
            System.arraycopy(dataToDivide, (numOfPackets - 1) * MAX_PACKET_PAYLOAD_SIZE,
                    sparseData, 2, remainderSize);
            packets.add(new Packet(sparseData));
        }

        return packets;
    }

    /**
     * A single packet: two header bytes followed by its payload.
     */
    public static class Packet {

        private final byte[] data;

        private Packet(byte[] data) {
            // Packets made here always hold at least one payload byte after the two header bytes.
            if (data.length < 3) {
                throw new IllegalArgumentException("data is too SHORT !!");
            }
            this.data = data;
        }

        public byte[] getData() {
            // Returns the internal array, not a copy.
            return data;
        }
    }
}
