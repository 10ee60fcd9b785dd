/*
 * Checks the Tandem framing by building frames with MessageWriter on a RecordingSession, feeding
 * them into parsers, and asserting which payloads are delivered, which violations are reported and
 * which bytes are written back. The escaping, splitting and damaged-frame tests use only the
 * writer and a RecordingParser. The ACK and resend tests place an EntryPointCore over one session
 * and one parser, so the ACKs the core writes for incoming frames land in the same writes list as
 * its outgoing messages. Every test builds its own session, parser and core, so no state carries
 * from one test to the next.
 */
package com.draratro.songpal.tandemfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.tandemfamily.message.MessageWriter;
import com.draratro.songpal.tandemfamily.message.common.FrameHandlerCommon;
import com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon;
import com.draratro.songpal.tandemfamily.message.tandem.FrameHandlerTandem;
import com.draratro.songpal.tandemfamily.message.tandem.FrameHandlerTandemFirstCommand;
import com.draratro.songpal.tandemfamily.message.tandem.MessageFrame;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.tandem.MessageParserTandem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The framing rules of the Tandem link (start and end bytes, escaping, checksum, length, ACK and
 * resend) through MessageWriter, MessageParser and EntryPointCore, with a session that records
 * what is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TandemFramingTest {

    /** Session that keeps every written chunk. */
    private static class RecordingSession implements Session {
        /**
         * Each chunk is cloned on write, so a caller that later reuses its buffer cannot change
         * what was recorded.
         */
        final List<byte[]> writes = new ArrayList<>();
        MessageParser parser;
        ConnectionHandler connectionHandler;

        @Override public int getFrameSize() { return 2048; }
        @Override public synchronized void write(byte[] bytes) { writes.add(bytes.clone()); }
        @Override public void flush() { }
        @Override public void attachMessageParser(MessageParser messageParser) { parser = messageParser; }
        @Override public boolean isConnected() { return true; }
        @Override public void attachConnectionHandler(ConnectionHandler handler) { connectionHandler = handler; }
        @Override public void start() { }
        @Override public void close() { }

        /**
         * count is synchronized like write because in the ACK test a second thread polls it while
         * the sending thread writes.
         */
        synchronized int count() { return writes.size(); }
    }

    /** Parser that records what reaches it; violations are counted by kind. */
    private static class RecordingParser extends MessageParser {
        /**
         * Payloads are kept in arrival order, and only from frames that carry a payload, because
         * onEmptyFrameReceived below records nothing.
         */
        final List<byte[]> payloads = new ArrayList<>();

        RecordingParser(ViolationHandler violationHandler) {
            super(violationHandler);
        }

        @Override
        protected void onPayloadReceived(DataType dataType, byte sequenceNumber, byte[] payload) {
            payloads.add(payload);
        }

        @Override
        protected void onEmptyFrameReceived(DataType dataType, byte sequenceNumber) {
        }
    }

    /**
     * Each report starts with the name of its callback. Checksum, unknown-command and ACK reports
     * append the description, and the other two do not, so tests can match them with startsWith.
     */
    private static class RecordingViolations extends NullViolationHandler {
        final List<String> reports = new ArrayList<>();

        @Override public void onUnexpectedMessage(String d) { reports.add("unexpected"); }
        @Override public void onChecksumError(String d) { reports.add("checksum:" + d); }
        @Override public void onUnknownCommand(String d) { reports.add("unknown:" + d); }
        @Override public void onInvalidAck(String d) { reports.add("ack:" + d); }
        @Override public void onNoResponse(String d) { reports.add("noresponse"); }
    }

    /**
     * A fresh session sees only this one sendMessage, so joining every chunk the writer produced
     * gives exactly one complete frame, however the writer split it.
     */
    private static byte[] frameOf(byte type, byte seq, byte[] payload) throws IOException {
        RecordingSession session = new RecordingSession();
        new MessageWriter(session).sendMessage(type, payload, seq);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] w : session.writes) {
            all.write(w);
        }
        return all.toByteArray();
    }

    @Test
    public void delimitersInThePayloadAreEscapedAndRestored() throws IOException {
        // The first three bytes are the end, escape and start values that the framing reserves.
        // The expected bytes below show each one sent as 0x3d followed by the value minus 0x10, so
        // 0x3c becomes 3d 2c.
        byte[] payload = {0x3c, 0x3d, 0x3e, 0x01};
        byte[] frame = frameOf(DataType.DATA.getCode(), (byte) 1, payload);

        assertEquals(0x3e, frame[0]);
        assertEquals(0x3c, frame[frame.length - 1]);
        for (int i = 1; i < frame.length - 1; i++) {
            assertTrue("unescaped delimiter at " + i, frame[i] != 0x3c && frame[i] != 0x3e);
        }
        // type 00, seq 01, length 00 00 00 04, then 3d 2c, 3d 2d, 3d 2e, 01 and the checksum
        byte[] expectedStart = {0x3e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x04, 0x3d, 0x2c, 0x3d, 0x2d, 0x3d, 0x2e, 0x01};
        assertArrayEquals(expectedStart, Arrays.copyOf(frame, expectedStart.length));
        // The checksum is the byte sum of type, sequence, the four length bytes and the unescaped
        // payload: 0+1+4+0x3c+0x3d+0x3e+0x01 = 0xBD. It is not a reserved value, so it sits
        // unescaped just before the end byte.
        int sum = 0x00 + 0x01 + 0x04 + 0x3c + 0x3d + 0x3e + 0x01;
        assertEquals((byte) sum, frame[frame.length - 2]);

        // Parsing the same bytes must undo the escapes and return the original four bytes as one
        // payload.
        RecordingParser parser = new RecordingParser(new NullViolationHandler());
        parser.write(frame, 0, frame.length);
        assertEquals(1, parser.payloads.size());
        assertArrayEquals(payload, parser.payloads.get(0));
    }

    @Test
    public void framesAreFoundAcrossAndWithinWrites() throws IOException {
        // Frame a is 11 bytes (start, type, sequence, four length bytes, two payload bytes,
        // checksum 0x32, end) and frame b is 10 bytes. Neither checksum needs escaping.
        byte[] a = frameOf(DataType.DATA.getCode(), (byte) 0, new byte[] {0x10, 0x20});
        byte[] b = frameOf(DataType.DATA.getCode(), (byte) 1, new byte[] {0x30});
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(new byte[] {0x55, 0x66}); // noise before the first start byte
        stream.write(a);
        stream.write(b);
        byte[] all = stream.toByteArray();

        RecordingParser parser = new RecordingParser(new NullViolationHandler());
        // one byte short of the first frame's end, then the rest (end of frame one and frame two)
        int cut = 2 + a.length - 1;
        parser.write(all, 0, cut);
        assertEquals(0, parser.payloads.size());
        parser.write(all, cut, all.length - cut);

        assertEquals(2, parser.payloads.size());
        assertArrayEquals(new byte[] {0x10, 0x20}, parser.payloads.get(0));
        assertArrayEquals(new byte[] {0x30}, parser.payloads.get(1));
    }

    @Test
    public void damagedOrShortFramesAreReportedAndDropped() throws IOException {
        RecordingViolations violations = new RecordingViolations();
        RecordingParser parser = new RecordingParser(violations);

        byte[] bad = frameOf(DataType.DATA.getCode(), (byte) 0, new byte[] {0x11, 0x22});
        // The checksum 0+0+2+0x11+0x22 = 0x35 becomes 0x36. That is still not a reserved value, so
        // the frame stays well delimited and fails only its checksum.
        bad[bad.length - 2]++; // wrong checksum
        parser.write(bad, 0, bad.length);

        // declares 5 payload bytes but carries 1 (checksum right)
        byte[] body = {0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x11};
        int sum = 0;
        for (byte x : body) sum += x & 0xff;
        byte[] longDeclared = new byte[body.length + 3];
        longDeclared[0] = 0x3e;
        System.arraycopy(body, 0, longDeclared, 1, body.length);
        longDeclared[body.length + 1] = (byte) sum;
        longDeclared[body.length + 2] = 0x3c;
        parser.write(longDeclared, 0, longDeclared.length);

        // fewer than seven bytes between the delimiters
        parser.write(new byte[] {0x3e, 0x00, 0x00, 0x3c}, 0, 4);

        // The test checks the kind of the second and third reports only. The first report, from
        // the wrong checksum, is only counted.
        assertEquals(0, parser.payloads.size());
        assertEquals(3, violations.reports.size());
        assertTrue(violations.reports.get(1).startsWith("checksum:Too Short"));
        assertEquals("unexpected", violations.reports.get(2));
    }

    @Test
    public void dataFrameWithoutPayloadIsAckedAndNotDelivered() throws IOException {
        RecordingSession session = new RecordingSession();
        List<MessageFrame> frames = new ArrayList<>();
        // Only the Tandem frame handler records anything. The first-command and common handlers
        // passed to the parser ignore what they get.
        FrameHandlerTandem tandemHandler = frames::add;
        MessageParserTandem parser = new MessageParserTandem((p, d, s) -> { }, tandemHandler,
                f -> { }, new NullViolationHandler());
        // The core is only constructed here, never started with startSession. The ACK asserted
        // below shows it still answers data frames the parser receives.
        EntryPointCore core = new EntryPointCore(session, parser, new MessageWriter(session),
                new NullViolationHandler());

        byte[] empty = frameOf(DataType.DATA.getCode(), (byte) 0, new byte[0]);
        parser.write(empty, 0, empty.length);

        // The ACK is type 0x01 with sequence 1, the received sequence 0 switched, length 0, and
        // checksum 1+1 = 0x02. The empty data frame itself never reaches the frame handler.
        assertArrayEquals(new byte[] {0x3e, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x02, 0x3c},
                session.writes.get(0));
        assertTrue(frames.isEmpty());
        core.close();
    }

    @Test
    public void unansweredMessageIsResentThenTheLinkIsLost() throws Exception {
        RecordingSession session = new RecordingSession();
        RecordingViolations violations = new RecordingViolations();
        EntryPointCore core = new EntryPointCore(session, new RecordingParser(violations),
                new MessageWriter(session), violations);
        // lost is a one-element array so the lambda can set it. The core calls it when it gives up
        // on the link.
        final boolean[] lost = {false};
        core.startSession(() -> lost[0] = true);

        try {
            // By the counts asserted below, the last argument allows two resends, and with no ACK
            // arriving, sendMessage throws IOException after the third write.
            core.sendMessage(DataType.DATA, new byte[] {0x42, 0x01}, 20, 2);
            fail("no IOException");
        } catch (IOException expected) {
            // the peer never answered
        }
        assertEquals(3, session.count()); // first send and two resends, all with sequence 0
        // The first and third writes are identical, because the sequence number only advances when
        // an ACK arrives.
        assertArrayEquals(session.writes.get(0), session.writes.get(2));
        assertTrue(lost[0]);
        assertEquals(Arrays.asList("noresponse"), violations.reports);

        // a message type without ACK returns after one write
        core.sendMessage(DataType.SHOT, new byte[] {0x42}, 20, 2);
        assertEquals(4, session.count());
    }

    @Test
    public void ackSwitchesTheSequenceAndIncomingDataIsAcked() throws Exception {
        final RecordingSession session = new RecordingSession();
        RecordingViolations violations = new RecordingViolations();
        final List<MessageFrame> frames = new ArrayList<>();
        final List<ConnectReq> firsts = new ArrayList<>();
        FrameHandlerTandemFirstCommand first = (payload, dataType, sequence) -> firsts.add(payload);
        FrameHandlerTandem tandemHandler = frames::add;
        FrameHandlerCommon commonHandler = (MessageFrameCommon frame) -> { };
        final MessageParserTandem parser = new MessageParserTandem(first, tandemHandler, commonHandler, violations);
        final EntryPointCore core = new EntryPointCore(session, parser, new MessageWriter(session), violations);
        core.startSession(() -> { });

        // The peer answers the first message with an ACK carrying sequence 1.
        Thread peer = new Thread(() -> {
            while (session.count() == 0) {
                Thread.yield();
            }
            byte[] ack = {0x3e, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x02, 0x3c};
            parser.write(ack, 0, ack.length);
        });
        peer.start();
        // With a long wait and no resends, this returns as soon as the peer's ACK is parsed. join
        // ensures the peer's parser.write has finished before the next step.
        core.sendMessage(DataType.DATA, new byte[] {0x42, 0x01}, 2000, 0);
        peer.join();

        core.sendMessage(DataType.SHOT, new byte[] {0x42, 0x02}, 20, 0);
        // the second message went out with the sequence number the ACK gave
        assertEquals(0x01, session.writes.get(1)[2]);

        // incoming data (a TunerKeyEvent with sequence 0) is ACKed with sequence 1
        byte[] data = frameOf(DataType.DATA.getCode(), (byte) 0, new byte[] {0x42, 0x04});
        int before = session.count();
        parser.write(data, 0, data.length);
        assertArrayEquals(new byte[] {0x3e, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x02, 0x3c},
                session.writes.get(before));
        assertEquals(1, frames.size());

        // the same frame again (the peer missed our ACK): ACKed again, not delivered twice
        parser.write(data, 0, data.length);
        assertArrayEquals(session.writes.get(before), session.writes.get(session.count() - 1));
        assertEquals(1, frames.size());

        // an ACK repeating the current send sequence is refused
        byte[] stale = {0x3e, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x02, 0x3c};
        parser.write(stale, 0, stale.length);
        assertFalse(violations.reports.isEmpty());
        assertTrue(violations.reports.get(violations.reports.size() - 1).startsWith("ack:"));
    }
}
