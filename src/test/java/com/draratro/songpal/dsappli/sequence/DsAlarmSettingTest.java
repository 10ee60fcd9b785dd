package com.draratro.songpal.dsappli.sequence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.DsPayload;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOption;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;
import com.draratro.songpal.dsappli.standin.DsAlarmClockDeviceStandIn;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads the alarm settings of a DSappli alarm clock: the option list first, then each supported
 * option of the alarm, each answer turned into the app's transfer types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsAlarmSettingTest {

    /** Sends each command to the device and hands its answers back, until the sequence stops. */
    private static int run(DSCommandSequence sequence, DsAlarmClockDeviceStandIn device) {
        // Stops after 20 sends, so a sequence that never returns null cannot hang the test, and
        // returns how many commands were sent.
        int sent = 0;
        DsCommand command = sequence.start();
        while (command != null && sent < 20) {
            sent++;
            List<byte[]> answers = device.receive(command.toStream().toByteArray());
            // Reset before the answers are handled, so a command that gets no answer ends the
            // loop; with several answers, only the command returned for the last one goes on.
            command = null;
            for (byte[] answer : answers) {
                DsPayload payload = new DsPayload();
                payload.setBytes(answer);
                command = sequence.onCommandReceived(payload.buildCommand());
            }
        }
        return sent;
    }

    @Test
    public void alarmSettingsAreReadFromTheDevice() {
        DsAlarmClockDeviceStandIn device = new DsAlarmClockDeviceStandIn(2, 30);
        // Arguments are alarm index, on, hour, minute and volume, matching the values asserted
        // below.
        device.setAlarm(1, true, 7, 30, 12);
        device.setAlarm(2, false, 22, 5, 3);

        DSTimerGetAlarmOptionInfoCommandSequence.GetAlarmOptionInfoRequest request =
                new DSTimerGetAlarmOptionInfoCommandSequence.GetAlarmOptionInfoRequest(1);
        request.addOption(AccessoryAlarmOption.ON_OFF);
        request.addOption(AccessoryAlarmOption.VOLUME);
        DSTimerGetAlarmOptionInfoCommandSequence sequence =
                new DSTimerGetAlarmOptionInfoCommandSequence(RuntimeEnvironment.getApplication(), request);

        // Three sends fit the class description: the option list, then ON_OFF and VOLUME for alarm
        // 1.
        assertEquals(3, run(sequence, device));
        assertEquals(2, sequence.getInfoCount());

        Map<AccessoryAlarmOption, DSAlarmOptionInfo> infos = sequence.getOptionInfoMap(1);
        DSAlarmOptionInfoOnOff onOff = (DSAlarmOptionInfoOnOff) infos.get(AccessoryAlarmOption.ON_OFF);
        assertTrue(onOff.isOn());
        assertEquals(7, onOff.getHour());
        assertEquals(30, onOff.getMinute());
        assertEquals(12, ((DSAlarmOptionInfoVolume) infos.get(AccessoryAlarmOption.VOLUME)).getVolume());
        // Alarm 2 was never asked for, so it has no map at all.
        assertNull(sequence.getOptionInfoMap(2));
    }

    @Test
    public void unsupportedOptionsAreSkippedAndEveryAlarmIsAskedFor255() {
        DsAlarmClockDeviceStandIn device = new DsAlarmClockDeviceStandIn(2, 30);
        device.setAlarm(1, true, 6, 0, 10);
        device.setAlarm(2, false, 22, 5, 3);

        // The device has no repeat option: it is never asked for.
        DSTimerGetAlarmOptionInfoCommandSequence.GetAlarmOptionInfoRequest request =
                new DSTimerGetAlarmOptionInfoCommandSequence.GetAlarmOptionInfoRequest(255);
        request.addOption(AccessoryAlarmOption.REPEAT);
        request.addOption(AccessoryAlarmOption.ON_OFF);
        DSTimerGetAlarmOptionInfoCommandSequence sequence =
                new DSTimerGetAlarmOptionInfoCommandSequence(RuntimeEnvironment.getApplication(), request);

        // Again three sends: the option list, then ON_OFF for alarms 1 and 2, with REPEAT left
        // out.
        assertEquals(3, run(sequence, device));
        DSAlarmOptionInfoOnOff second = (DSAlarmOptionInfoOnOff) sequence.getOptionInfoMap(2).get(AccessoryAlarmOption.ON_OFF);
        assertFalse(second.isOn());
        assertEquals(22, second.getHour());
        assertEquals(5, second.getMinute());
        // The unsupported option gets no entry, not even an empty one.
        assertFalse(sequence.getOptionInfoMap(1).containsKey(AccessoryAlarmOption.REPEAT));
    }

    @Test
    public void anOptionTheAppDoesNotKnowIsSkippedWithItsValue() {
        // Two alarms with on/off, an option 0x06 the app does not know (value 0x04), and volume
        // up to 30.
        DsPayload payload = new DsPayload();
        // Length 8 covers the eight bytes after it; the unknown option's value must be skipped
        // too, or the volume bytes after it would be misread.
        payload.setBytes(new byte[]{DsCommand.normalizeCategory(3), new ReturnAlarmOption().encodeCommand(3, 16),
                8, 2, 3, 0x01, 0, 0x06, 0x04, 0x04, 30});
        ReturnAlarmOption options = (ReturnAlarmOption) payload.buildCommand();

        assertEquals(Arrays.asList(AccessoryAlarmOption.ON_OFF, AccessoryAlarmOption.VOLUME), options.getOptions());
        // Only the volume 30 that follows the unknown option's value is listed.
        assertEquals(Arrays.asList(30), options.getVolumes());
    }

    @Test
    public void anAlarmOptionIsSentWithTheSevenBytesItDeclares() {
        DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest request =
                new DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest(1);
        request.addInfo(new DSAlarmOptionInfoVolume(12));
        DSTimerSetAlarmOptionInfoCommandSequence sequence =
                new DSTimerSetAlarmOptionInfoCommandSequence(RuntimeEnvironment.getApplication(), request);

        // start() builds the first command with no device involved, so its frame can be checked
        // directly.
        byte[] frame = sequence.start().toStream().toByteArray();
        // Length 7: alarm index, option (volume), volume and three zeros, then the reserved 0.
        assertEquals(7, frame[2]);
        // Three header bytes plus the declared seven give ten bytes, with nothing extra after the
        // body.
        assertEquals(3 + 7, frame.length);
        // Bytes 3 to 9 are compared, which is the whole body after the header.
        assertArrayEquals(new byte[]{1, 0x04, 12, 0, 0, 0, 0}, Arrays.copyOfRange(frame, 3, frame.length));
    }
}
