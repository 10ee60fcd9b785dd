package com.draratro.songpal.dsappli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.DsPayload;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmRestart;
import com.draratro.songpal.dsappli.command.timer.ReturnClockOption;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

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
        assertArrayEquals(new byte[]{0x00, 0x00, 0x03, 17, 6, 0}, frame);

        DsPayload payload = new DsPayload();
        payload.setBytes(frame);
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
        assertArrayEquals(frame, command.toStream().toByteArray());
    }

    @Test
    public void clockOptionWithAnUnknownTimeZoneTableListsOnlyTheOthers() {
        // Two options: time zone 0, and a time zone table 0x09 the app does not know.
        DsPayload payload = new DsPayload();
        payload.setBytes(new byte[]{DsCommand.normalizeCategory(3), new ReturnClockOption().encodeCommand(3, 11),
                5, 2, 0x03, 0x01, 0x04, 0x09});
        ReturnClockOption options = (ReturnClockOption) payload.buildCommand();
        assertEquals(Arrays.asList(AccessoryClockOption.TIME_ZONE), options.getOptions());
        assertTrue(options.getTimeZoneTables().isEmpty());
    }
}
