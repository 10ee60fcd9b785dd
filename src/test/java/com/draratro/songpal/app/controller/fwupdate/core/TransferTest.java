/*
 * Runs Transfer against an in-memory Device that plays the TandemCommandSender and decodes each
 * sent payload back into an offset and its bytes. Each test builds a firmware array, constructs a
 * Transfer with a chunk size, a start offset, a stream over the array and an optional progress
 * sink, and then waits on the future from run() for a Result. The device records every offset and
 * copies every chunk into its own buffer. The tests therefore check both where the chunks begin
 * and what bytes arrive. Device.transfer is set after construction because the device only calls
 * back into the transfer when it reports a status.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The firmware transfer: the file goes to the device in chunks, each with its byte offset, from
 * the offset the device asked for, until the device stops receiving or a send fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * The device end of the link: stores each transferred chunk at its offset. After
     * statusAfterChunks chunks it reports the given status back to the transfer.
     */
    private static class Device implements TandemCommandSender {
        /**
         * Sized to the whole file so each chunk lands at its absolute offset; bytes before the
         * start offset stay zero.
         */
        final byte[] received;
        final List<Integer> offsets = new ArrayList<>();
        /**
         * Needed only when statusAfterChunks matches, since the notification goes to this
         * transfer.
         */
        Transfer transfer;
        /**
         * -1 never equals a list size, so by default no status is ever reported.
         */
        int statusAfterChunks = -1;
        UpdateStatus status;
        /**
         * When false, send returns false before decoding or recording anything.
         */
        boolean linkUp = true;

        Device(int fileSize) {
            received = new byte[fileSize];
        }

        @Override
        public boolean send(PayloadCommon payload) {
            if (!linkUp) {
                return false;
            }
            // The payload is read here as one skipped byte, a 4-byte offset, a 4-byte size and
            // then size data bytes. ByteBuffer reads the ints big-endian.
            ByteBuffer bytes = ByteBuffer.wrap(payload.toByteArray());
            bytes.get();
            int offset = bytes.getInt();
            int size = bytes.getInt();
            // This throws if offset + size passes the end of received, so a chunk that overruns
            // the file fails the test.
            bytes.get(received, offset, size);
            offsets.add(offset);
            // The status is sent from inside send, so the transfer gets it before this send
            // returns and before its next chunk.
            if (offsets.size() == statusAfterChunks) {
                UpdtNtfyStatus notify = new UpdtNtfyStatus();
                // The notification is decoded from two bytes: the sent payload's command code and
                // the status code.
                notify.decodePayload(new byte[]{payload.getCommandCode(), status.getCode()});
                transfer.onPayload(notify);
            }
            return true;
        }
    }

    /**
     * Byte i holds i * 7 cut to a byte (i = 40 gives 280, stored as 24), so a chunk copied to the
     * wrong offset fails the byte comparison.
     */
    private static byte[] firmware(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void sendsTheFileFromTheResumeOffsetInChunks() throws Exception {
        byte[] data = firmware(1000);
        Device device = new Device(data.length);
        List<Integer> progress = new ArrayList<>();
        Transfer transfer = new Transfer(device, 128, 500, FwInputStreamFactory.create(data),
                progress::add);
        device.transfer = transfer;

        assertEquals(Transfer.Result.SUCCESS, transfer.run().get(10, TimeUnit.SECONDS));

        // 500 bytes from offset 500 in 128-byte chunks give 500, 628, 756 and 884; the last chunk
        // covers 884..999, which is 116 bytes.
        assertEquals(Arrays.asList(500, 628, 756, 884), device.offsets);
        assertArrayEquals(Arrays.copyOfRange(data, 500, 1000),
                Arrays.copyOfRange(device.received, 500, 1000));
        // The first reported value equals the start offset as a percentage: 500 of 1000 is 50.
        assertEquals(Integer.valueOf(50), progress.get(0));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    /** A file of more than 21 MB: percent of bytes times 100 would pass the int range. */
    @Test
    public void reportsTheProgressOfALargeFile() throws Exception {
        byte[] data = new byte[30_000_000];
        Device device = new Device(data.length);
        List<Integer> progress = new ArrayList<>();
        Transfer transfer = new Transfer(device, 1_000_000, 24_000_000,
                FwInputStreamFactory.create(data), progress::add);
        device.transfer = transfer;

        assertEquals(Transfer.Result.SUCCESS, transfer.run().get(30, TimeUnit.SECONDS));

        // 24,000,000 of 30,000,000 is 80; multiplying 24,000,000 by 100 gives 2,400,000,000, which
        // is past 2,147,483,647.
        assertEquals(Integer.valueOf(80), progress.get(0));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void stopsWhenTheDeviceLeavesTheReceivingState() throws Exception {
        byte[] data = firmware(1000);
        Device device = new Device(data.length);
        // After the second chunk the device reports UPDATING, which is not the receiving state.
        device.statusAfterChunks = 2;
        device.status = UpdateStatus.UPDATING;
        Transfer transfer = new Transfer(device, 100, 0, FwInputStreamFactory.create(data), null);
        device.transfer = transfer;

        assertEquals(Transfer.Result.CANCELED, transfer.run().get(10, TimeUnit.SECONDS));
        // Only the two chunks sent before the notification arrive, so the transfer sends nothing
        // after CANCELED.
        assertEquals(2, device.offsets.size());
    }

    @Test
    public void failsOnALostLinkOrAnOffsetPastTheEnd() throws Exception {
        byte[] data = firmware(300);
        Device device = new Device(data.length);
        device.linkUp = false;
        Transfer lost = new Transfer(device, 100, 0, FwInputStreamFactory.create(data), null);
        // The first send returns false, so the result is SENDING_FAILED.
        assertEquals(Transfer.Result.SENDING_FAILED, lost.run().get(10, TimeUnit.SECONDS));

        device.linkUp = true;
        // Offset 301 lies past the end of the 300-byte file.
        Transfer pastEnd = new Transfer(device, 100, 301, FwInputStreamFactory.create(data), null);
        assertEquals(Transfer.Result.SENDING_FAILED, pastEnd.run().get(10, TimeUnit.SECONDS));
        // Both transfers recorded nothing: the lost link returns before recording, and the
        // past-end transfer fails without sending.
        assertTrue(device.offsets.isEmpty());
    }
}
