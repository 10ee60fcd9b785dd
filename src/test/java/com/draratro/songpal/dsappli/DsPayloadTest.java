/*
 * Checks how DSappli commands turn into bytes and back: toStream encodes a command, and
 * DsPayload.setBytes followed by buildCommand decodes one, returning null for a category the
 * factory does not know or for a frame too short to hold a header. The alarm and clock tests build
 * frames from normalizeCategory and encodeCommand and check the fields read back. The last two
 * tests go through DSappli over Robolectric's RFCOMM socket: the test reads the app's output from
 * the shadow's output sink and writes device frames into its input feeder.
 */
package com.draratro.songpal.dsappli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.DsPayload;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOptionInfo;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmRestart;
import com.draratro.songpal.dsappli.command.timer.ReturnClockOption;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.dsappli.tandem.command.TunerKeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * How DSappli frames (category, command, length, payload) become command objects and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsPayloadTest {

    @Test
    public void ackGoesOutAndComesBackWithItsCodes() {
        Ack ack = new Ack();
        ack.setFunctionCode((byte) 17);
        ack.setResultCode((byte) 6);
        ack.setStatus((byte) 0);
        byte[] frame = ack.toStream().toByteArray();
        // Category 0, command 0, length 3, then the function, result and status codes in the order
        // they were set.
        assertArrayEquals(new byte[]{0x00, 0x00, 0x03, 17, 6, 0}, frame);

        DsPayload payload = new DsPayload();
        payload.setBytes(frame);
        // Decoding the bytes just encoded gives an Ack with the same codes, so encoding and
        // decoding agree.
        DsCommand command = payload.buildCommand();
        assertTrue(command instanceof Ack);
        assertEquals(17, ((Ack) command).getFunctionCode());
        assertEquals(6, ((Ack) command).getResultCode());
    }

    @Test
    public void unknownOrShortFramesGiveNoCommand() {
        DsPayload payload = new DsPayload();
        // Category 0x7F is none the factory knows.
        payload.setBytes(new byte[]{0x7F, 0x00, 0x00});
        assertNull(payload.buildCommand());
        // One byte is too short for a category, command and length header, so no command is built.
        payload.setBytes(new byte[]{0x00});
        assertNull(payload.buildCommand());
        // Categories outside 0..7 and 16 do not normalize.
        assertEquals(-1, DsCommand.normalizeCategory(0xff));
        assertEquals(16, DsCommand.normalizeCategory(16));
    }

    @Test
    public void alarmRestartReplyGivesItsResult() {
        // Category, command, length 1, result 0 (success).
        byte[] frame = {DsCommand.normalizeCategory(3), new ReturnAlarmRestart().encodeCommand(3, 29), 1, 0};
        DsPayload payload = new DsPayload();
        payload.setBytes(frame);
        DsCommand command = payload.buildCommand();
        assertTrue(command instanceof ReturnAlarmRestart);
        // Encoding the decoded reply gives the exact input bytes back.
        assertArrayEquals(frame, command.toStream().toByteArray());
    }

    @Test
    public void volumeIndicationReplyWritesBackItsSourceFlag() {
        // Alarm 1, option volume indication (0x05), source flag 0x04 (tuner) or 0x08.
        for (byte flag : new byte[]{0x04, 0x08}) {
            // Length 7 is followed by exactly seven bytes, which puts the source flag at index 5
            // of the full frame.
            byte[] frame = {DsCommand.normalizeCategory(3), new ReturnAlarmOptionInfo().encodeCommand(3, 18),
                    7, 1, 0x05, flag, 1, 3, 0, 0};
            DsPayload payload = new DsPayload();
            payload.setBytes(frame);
            // Index 5 of the re-encoded frame must equal the flag that was read, for both values.
            assertEquals(flag, payload.buildCommand().toStream().toByteArray()[5]);
        }
    }

    @Test
    public void clockOptionWithAnUnknownTimeZoneTableListsOnlyTheOthers() {
        // Two options: time zone 0, and a time zone table 0x09 the app does not know.
        DsPayload payload = new DsPayload();
        // Length 5 covers the option count 2 and the four bytes after it.
        payload.setBytes(new byte[]{DsCommand.normalizeCategory(3), new ReturnClockOption().encodeCommand(3, 11),
                5, 2, 0x03, 0x01, 0x04, 0x09});
        ReturnClockOption options = (ReturnClockOption) payload.buildCommand();
        assertEquals(Arrays.asList(AccessoryClockOption.TIME_ZONE), options.getOptions());
        // The unknown table 0x09 is not listed, and no time zone table is kept either.
        assertTrue(options.getTimeZoneTables().isEmpty());
    }

    /** Robolectric's RFCOMM socket; the test stands at its far end as the device. */
    private static BluetoothSocket newSocket() throws Exception {
        // BLUETOOTH_CONNECT is granted before the socket is created from the default adapter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** A DSappli frame as the device sends it: markers, type 10 FF, length, body, checksum. */
    private static byte[] dsappliFrame(byte[] body) {
        // Header bytes 0x10 and 0xFF, three zeros, then the body length as one byte, which keeps
        // only the low 8 bits of a longer length.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x10);
        frame.write(0xFF);
        frame.write(0);
        frame.write(0);
        frame.write(0);
        frame.write(body.length);
        frame.write(body, 0, body.length);
        // The checksum adds the bytes as signed values and keeps the low 8 bits; for the Ack body
        // {0,0,3,17,6,0} it is 16 - 1 + 6 + 26 = 47.
        int sum = 0;
        for (byte b : frame.toByteArray()) {
            sum += b;
        }
        frame.write(sum);
        // Escaping covers the header, body and checksum; only the 0x3e and 0x3c markers written
        // around it stay unescaped.
        byte[] escaped = Escape.escape(frame.toByteArray());
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(0x3e);
        wire.write(escaped, 0, escaped.length);
        wire.write(0x3c);
        return wire.toByteArray();
    }

    @Test
    public void aCommandArrivingWhileAPayloadAwaitsItsAckLetsTheAckThrough() throws Exception {
        BluetoothSocket socket = newSocket();
        ShadowBluetoothSocket device = shadowOf(socket);
        // The session is started, so the app reads what the test writes into the feeder.
        DSappli appli = new DSappli(new DsSession(socket), null);
        appli.start();
        final DSCommandSequenceExecutor executor = new DSCommandSequenceExecutor(appli);
        PipedOutputStream toApp = device.getInputStreamFeeder();
        try {
            // enqueuePayload runs on its own thread because it does not return until the payload
            // is acknowledged, which this test reports through the thread still being alive.
            Thread sender = new Thread(() -> executor.enqueuePayload(new TunerKeyEvent()));
            sender.start();
            // The payload frame reaches the device, which sends a command of its own and then
            // acknowledges the frame with the next sequence number.
            PipedInputStream fromApp = device.getOutputStreamSink();
            // Waits until the app has written the payload frame to the socket.
            while (fromApp.available() == 0) {
                Thread.sleep(5);
            }
            byte[] sent = new byte[64];
            fromApp.read(sent);
            // Flips the low bit of byte 2 of the app's frame, so 0 gives 1 and 1 gives 0.
            byte ack = (byte) (sent[2] ^ 1);
            // The device's own command is written before the ACK, so the ACK arrives while the
            // payload is still waiting.
            toApp.write(dsappliFrame(new Ack().toStream().toByteArray()));
            // A hand-built ACK frame whose checksum 1 + ack is the sum of its bytes between the
            // markers, following the same rule as dsappliFrame.
            toApp.write(new byte[]{0x3e, 0x01, ack, 0x00, 0x00, 0x00, 0x00, (byte) (1 + ack), 0x3c});
            toApp.flush();

            // Waits at most 3 seconds for enqueuePayload to return.
            sender.join(3000);
            assertFalse("payload still waits for its ACK", sender.isAlive());
            assertTrue(appli.isConnected());
        } finally {
            // Closing in finally releases the connection and the pipe even when an assertion
            // fails.
            appli.closeConnection();
            toApp.close();
        }
    }

    @Test
    public void markerBytesInACommandReachTheOtherEndUnchanged() throws Exception {
        BluetoothSocket socket = newSocket();
        // The session is never started; the test only needs the bytes sendCommand writes, which it
        // reads from the sink right afterwards.
        DSappli appli = new DSappli(new DsSession(socket), null);
        // Function code '<' and result code '>' are escaped by the writer and unescaped by the parser.
        Ack ack = new Ack();
        ack.setFunctionCode((byte) 0x3c);
        ack.setResultCode((byte) 0x3e);
        appli.sendCommand(ack);

        PipedInputStream fromApp = shadowOf(socket).getOutputStreamSink();
        // The buffer is sized to the bytes already in the sink, so the whole frame is read at
        // once.
        byte[] wire = new byte[fromApp.available()];
        fromApp.read(wire);
        final DsCommand[] received = new DsCommand[1];
        // Only onReceive keeps the command; the tandem callbacks are not needed here.
        CommandHandler handler = new CommandHandler() {
            @Override
            public void onTandemAck(byte sequenceNumber) {
            }

            @Override
            public void onTandemReceive(byte sequenceNumber, Payload payload) {
            }

            @Override
            public void onReceive(DsCommand command) {
                received[0] = command;
            }
        };
        // A separate MessageParser decodes the captured bytes, so the check covers escaping on the
        // way out and unescaping on the way in.
        new MessageParser(handler).write(wire, 0, wire.length);
        assertEquals(0x3c, ((Ack) received[0]).getFunctionCode());
        assertEquals(0x3e, ((Ack) received[0]).getResultCode());
    }
}
