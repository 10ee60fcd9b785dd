package com.draratro.songpal.dsappli.standin;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOption;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOptionInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a DSappli alarm clock speaker, since no real device can be had here. It holds its own
 * alarms (on/off, time, volume) and answers the DSappli frames an app sends it (category, command,
 * length, payload) with the frames the device would send back over SPP: RET_ALARM_OPTION to
 * GET_ALARM_OPTION, RET_ALARM_OPTION_INFO to GET_ALARM_OPTION_INFO. Other frames get no answer.
 */
public class DsAlarmClockDeviceStandIn {

    private static final int CATEGORY_TIMER = 3;
    private static final int GET_ALARM_OPTION = 15;
    private static final int RET_ALARM_OPTION = 16;
    private static final int GET_ALARM_OPTION_INFO = 17;
    private static final int RET_ALARM_OPTION_INFO = 18;

    private static final byte OPTION_ON_OFF = 0x01;
    private static final byte OPTION_VOLUME = 0x04;

    private static class Alarm {
        boolean on;
        int hour;
        int minute;
        int volume;
    }

    private final List<Alarm> alarms = new ArrayList<>();
    private final int maxVolume;

    public DsAlarmClockDeviceStandIn(int alarmCount, int maxVolume) {
        for (int i = 0; i < alarmCount; i++) {
            alarms.add(new Alarm());
        }
        this.maxVolume = maxVolume;
    }

    /** Sets alarm index (from 1) as the device's own buttons would. */
    public void setAlarm(int index, boolean on, int hour, int minute, int volume) {
        Alarm alarm = alarms.get(index - 1);
        alarm.on = on;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.volume = volume;
    }

    /**
     * Takes one frame from the app; returns the frames the device answers with.
     */
    public List<byte[]> receive(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        if (frame.length < 3 || frame[0] != CATEGORY_TIMER) {
            return answers;
        }
        if (frame[1] == new ReturnAlarmOption().encodeCommand(CATEGORY_TIMER, GET_ALARM_OPTION)) {
            answers.add(alarmOption());
        } else if (frame[1] == new ReturnAlarmOption().encodeCommand(CATEGORY_TIMER, GET_ALARM_OPTION_INFO)
                && frame.length >= 5) {
            byte[] info = alarmOptionInfo(frame[3] & 0xff, frame[4]);
            if (info != null) {
                answers.add(info);
            }
        }
        return answers;
    }

    /** The options this device has: on/off with time, and volume up to maxVolume. */
    private byte[] alarmOption() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(DsCommand.normalizeCategory(CATEGORY_TIMER));
        os.write(new ReturnAlarmOption().encodeCommand(CATEGORY_TIMER, RET_ALARM_OPTION));
        os.write(6);
        os.write(alarms.size());
        os.write(2);
        os.write(OPTION_ON_OFF);
        os.write(0);
        os.write(OPTION_VOLUME);
        os.write(maxVolume);
        return os.toByteArray();
    }

    private byte[] alarmOptionInfo(int index, byte option) {
        if (index < 1 || index > alarms.size()) {
            return null;
        }
        Alarm alarm = alarms.get(index - 1);
        byte[] info;
        if (option == OPTION_ON_OFF) {
            info = new byte[]{(byte) (alarm.on ? 0x01 : 0x00), (byte) alarm.hour, (byte) alarm.minute, 0};
        } else if (option == OPTION_VOLUME) {
            info = new byte[]{(byte) alarm.volume, 0, 0, 0};
        } else {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(DsCommand.normalizeCategory(CATEGORY_TIMER));
        os.write(new ReturnAlarmOptionInfo().encodeCommand(CATEGORY_TIMER, RET_ALARM_OPTION_INFO));
        os.write(7);
        os.write(index);
        os.write(option);
        os.write(info, 0, info.length);
        os.write(0);
        return os.toByteArray();
    }
}
