/*
 * Feeds raw bytes straight into CisMessageParser and records which handler method gets each parsed
 * command, answers in one list and unsolicited reports in the other. setExpectedCommand marks a
 * request as waiting for its answer; a matching frame goes to onResponseCommand, and once answered
 * the same kind of frame goes to onStatusCommand. write takes a buffer, an offset and a count, so
 * a frame can be delivered in pieces.
 */
package com.draratro.songpal.cisip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.Nack;
import com.draratro.songpal.cisip.command.amp.PowerOn;
import com.draratro.songpal.cisip.command.amp.StatusData;
import com.draratro.songpal.cisip.command.amp.StatusRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules by which received bytes become responses and status commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CisMessageParserTest {

    /**
     * One complete frame, delivered whole, split in two and placed behind bad bytes in the tests
     * below.
     */
    private static final byte[] AMP_STATUS = {0x02, 0x05, (byte) 0xA8, (byte) 0x82, 0x01, 0x03, 0x10, 0x00};

    private final List<CisCommand> responses = new ArrayList<>();
    private final List<CisCommand> statuses = new ArrayList<>();
    private CisMessageParser parser;

    @Before
    public void setUp() {
        // Every test gets a parser wired to these two lists, with no expected command until a test
        // sets one.
        parser = new CisMessageParser(new CisMessageParser.CommandHandler() {
            @Override
            public void onStatusCommand(CisCommand command) {
                statuses.add(command);
            }

            @Override
            public void onResponseCommand(CisCommand command) {
                responses.add(command);
            }
        });
    }

    @Test
    public void ackDoesNotAnswerDataRequestAndSplitFrameIsJoined() {
        StatusRequest request = new StatusRequest();
        request.setZone(1);
        parser.setExpectedCommand(request);

        // An ACK is no answer to a data request and is dropped.
        parser.write(new byte[]{(byte) 0xFD}, 0, 1);
        assertTrue(responses.isEmpty());

        // The data frame arrives in two pieces and is answered once, whole.
        parser.write(AMP_STATUS, 0, 3);
        assertTrue(responses.isEmpty());
        // The remaining bytes, from offset 3 on, complete the frame, and exactly one response is
        // delivered.
        parser.write(AMP_STATUS, 3, AMP_STATUS.length - 3);
        assertEquals(1, responses.size());
        StatusData.Status status = ((StatusData) responses.get(0)).getStatus();
        assertTrue(status.powerOn);
        assertTrue(status.muted);
        assertEquals(0x10, status.sourceId);

        // Once answered, the same frame again is a status.
        parser.write(AMP_STATUS, 0, AMP_STATUS.length);
        assertEquals(1, responses.size());
        assertEquals(1, statuses.size());
    }

    @Test
    public void nackAnswersAnyRequest() {
        parser.setExpectedCommand(new PowerOn());
        // A single NACK byte answers a PowerOn request, unlike the ACK that was dropped for a data
        // request above.
        parser.write(new byte[]{(byte) 0xFE}, 0, 1);
        assertEquals(1, responses.size());
        assertTrue(responses.get(0) instanceof Nack);
    }

    @Test
    public void badLengthDropsTheRestOfTheBuffer() {
        // Fourteen bytes: 0x02, a length byte of 1, four zero bytes, then the eight bytes of
        // AMP_STATUS starting at index 6.
        byte[] bytes = new byte[1 + 5 + AMP_STATUS.length];
        // A frame whose length byte is below 2 is bad; the frame behind it is lost too.
        bytes[0] = 0x02;
        bytes[1] = 0x01;
        System.arraycopy(AMP_STATUS, 0, bytes, 6, AMP_STATUS.length);
        parser.write(bytes, 0, bytes.length);
        // The good frame behind the bad length is not parsed, so no status is reported.
        assertTrue(statuses.isEmpty());

        // A later write of the same frame alone parses normally, so the bad frame does not spoil
        // later input.
        parser.write(AMP_STATUS, 0, AMP_STATUS.length);
        assertEquals(1, statuses.size());
    }
}
