/*
 * Writes alarm option settings for a single alarm index through a command sequence driven by an
 * XML command list. Each transfer info in the request is converted to the device-side info type.
 * Infos go out one per set event, in the order they were added. Only an acknowledgement reply
 * (code 0) counts as the expected response, and the loop limit equals the number of infos.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.timer.SetAlarmOptionInfo;
import com.draratro.songpal.dsappli.data.AlarmOptionInfo;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoRepeatMode;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoRepeat;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;

import java.util.ArrayList;

public class DSTimerSetAlarmOptionInfoCommandSequence extends DSCommandSequence {

    private static final int commandListId
            = R.xml.tmr_set_alarm_option_info_command_sequence_command_list;

    /**
     * Holds one alarm index and the infos to write to it; unlike the get requests, addInfo keeps
     * duplicates, so each copy is sent.
     */
    public static class SetAlarmOptionInfoRequest {

        private final ArrayList<DSAlarmOptionInfo> infos;

        private final int index;

        public SetAlarmOptionInfoRequest(int index) {
            this.index = index;
            infos = new ArrayList<>();
        }

        public ArrayList<DSAlarmOptionInfo> getInfos() {
            return infos;
        }

        public void addInfo(DSAlarmOptionInfo info) {
            infos.add(info);
        }

        public int getIndex() {
            return index;
        }
    }

    private final SetAlarmOptionInfoRequest request;

    private int sentCount;

    public DSTimerSetAlarmOptionInfoCommandSequence(Context context, SetAlarmOptionInfoRequest request) {
        super(context, commandListId, false, 3);
        this.request = request;
        this.sentCount = 0;
    }

    /**
     * Dispatches on the concrete transfer subtype; any other subtype throws
     * IllegalArgumentException out of createCommand.
     */
    private AlarmOptionInfo convertInfo(DSAlarmOptionInfo info) {
        AlarmOptionInfo ret = null;

        if (info instanceof DSAlarmOptionInfoOnOff) {
            ret = convertOnOffInfo((DSAlarmOptionInfoOnOff) info);
        } else if (info instanceof DSAlarmOptionInfoRepeat) {
            ret = convertRepeatInfo((DSAlarmOptionInfoRepeat) info);
        } else if (info instanceof DSAlarmOptionInfoSoundSource) {
            ret = convertSoundSourceInfo((DSAlarmOptionInfoSoundSource) info);
        } else if (info instanceof DSAlarmOptionInfoVolume) {
            ret = convertVolumeInfo((DSAlarmOptionInfoVolume) info);
        } else {
            throw new IllegalArgumentException();
        }

        return ret;
    }

    private AlarmOptionInfoOnOff convertOnOffInfo(DSAlarmOptionInfoOnOff onOffInfo) {

        AlarmOptionInfoOnOff ret = new AlarmOptionInfoOnOff();

        // On is written as status 0 and off as 1, the same mapping the get sequence reads back.
        if (onOffInfo.isOn()) {
            ret.setStatus(0);
        } else {
            ret.setStatus(1);
        }
        ret.setHour(onOffInfo.getHour());
        ret.setMinute(onOffInfo.getMinute());

        return ret;
    }

    private AlarmOptionInfoRepeatMode convertRepeatInfo(DSAlarmOptionInfoRepeat repeatInfo) {
        AlarmOptionInfoRepeatMode ret = new AlarmOptionInfoRepeatMode();

        ret.setRepeat(repeatInfo.getRepeat());

        return ret;
    }

    private AlarmOptionInfoSoundSource convertSoundSourceInfo(DSAlarmOptionInfoSoundSource soundSource) {
        AlarmOptionInfoSoundSource ret = new AlarmOptionInfoSoundSource();

        SoundSource src = soundSource.getSoundSource();
        ret.setSource(src);

        // Band and preset number are copied only for a tuner preset source; other sources send
        // just the enum.
        if (src == SoundSource.TUNER_PRESET) {
            DSTunerPresetBase b = soundSource.getTunerPreset();

            ret.setBand(b.getBand());
            ret.setPresetNumber(b.getPresetNumber());
        }

        return ret;
    }

    private AlarmOptionInfoVolume convertVolumeInfo(DSAlarmOptionInfoVolume volInfo) {
        AlarmOptionInfoVolume ret = new AlarmOptionInfoVolume();

        ret.setVolume(volInfo.getVolume());

        return ret;
    }

    @Override
    protected DsCommand createCommand(String firedEventName, DsCommand lastReceivedResponse) {
        DsCommand ret = null;

        // Any other event name returns null; an empty info list also returns null, so no command
        // is sent.
        if (firedEventName.equals("APL_TMR_SET_ALARM_OPTION_INFO")) {
            ArrayList<DSAlarmOptionInfo> infos = request.getInfos();

            if (!infos.isEmpty()) {
                int alarmIndex = request.getIndex();

                SetAlarmOptionInfo cmd = new SetAlarmOptionInfo();
                ret = cmd;
                // sentCount advances only when an info is attached, so the n-th call sends the
                // n-th info added.
                if (infos.size() > sentCount) {
                    cmd.setIndex(alarmIndex);
                    cmd.setInfo(convertInfo(infos.get(sentCount)));
                    sentCount++;
                }
            }
        }

        return ret;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand receivedCommand, String expectedResponseName) {
        String receivedResponseName = "";

        switch (receivedCommand.getCommandCode()) {
            // Code 0 is taken as the acknowledgement; every other code gives an empty name, which
            // never matches.
            case 0:
                receivedResponseName = "APL_ACK";
                break;
            default:
                break;
        }

        return expectedResponseName.equals(receivedResponseName);
    }

    @Override
    protected int getLoopLimit() {
        // One loop per info, matching one set command per info in the request.
        return request.getInfos().size();
    }
}
