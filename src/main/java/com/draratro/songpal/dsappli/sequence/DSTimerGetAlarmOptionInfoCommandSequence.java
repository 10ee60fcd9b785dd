/*
 * Reads the alarm option settings of a device through a command sequence driven by an XML command
 * list. A get-option command comes first. Its reply (code 16) records how many alarms the device
 * reports, which options it supports and their selectable values. Each later info event then sends
 * one get-option-info command for the next (alarm index, requested option) pair the device
 * supports. Replies (code 18) are converted into transfer objects and stored by alarm index and
 * option type. The option reply must arrive before the first info event, because createCommand
 * reads supportedOptions without a null check.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;
import android.util.SparseArray;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.timer.GetAlarmOption;
import com.draratro.songpal.dsappli.command.timer.GetAlarmOptionInfo;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOption;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOptionInfo;
import com.draratro.songpal.dsappli.data.AlarmOptionInfo;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoRepeatMode;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOption;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoRepeat;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionRepeat;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionSoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionVolume;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionVolumeIndication;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSTimerGetAlarmOptionInfoCommandSequence extends DSCommandSequence {

    private static final int commandListId
            = R.xml.tmr_get_alarm_option_info_command_sequence_command_list;

    /**
     * Describes what to read: one alarm index, or 255 for every alarm, plus the options wanted for
     * each alarm.
     */
    public static class GetAlarmOptionInfoRequest {

        private final List<AccessoryAlarmOption> options;

        // 255 requests all alarm indexes
        private int index = 255;

        /**
         * Options start empty; with no options added, an info event sends nothing and the sequence
         * finishes at once, because the request count is 0.
         */
        public GetAlarmOptionInfoRequest(int index) {
            this.index = index;
            this.options = new ArrayList<>();
        }

        /**
         * Requests on/off, repeat, sound source and volume, in that order, which is also the order
         * the info commands go out.
         */
        public static GetAlarmOptionInfoRequest createWithDefaults(int index) {
            GetAlarmOptionInfoRequest request = new GetAlarmOptionInfoRequest(index);
            request.addOption(AccessoryAlarmOption.ON_OFF);
            request.addOption(AccessoryAlarmOption.REPEAT);
            request.addOption(AccessoryAlarmOption.SOUND_SOURCE);
            request.addOption(AccessoryAlarmOption.VOLUME);

            return request;
        }

        public List<AccessoryAlarmOption> getOptions() {
            return options;
        }

        /**
         * Duplicates are ignored and insertion order is kept, so each option is asked for at most
         * once per alarm index.
         */
        public void addOption(AccessoryAlarmOption option) {
            if (!options.contains(option)) {
                options.add(option);
            }
        }

        public int getIndex() {
            return index;
        }
    }

    private final GetAlarmOptionInfoRequest request;

    /**
     * Alarm count taken from the header flag of the option reply; 0 until that reply arrives.
     */
    private int infoCount;

    /**
     * Options the device reported as supported; null until the option reply arrives.
     */
    private List<AccessoryAlarmOption> supportedOptions;

    /**
     * Selectable values per option, built from the option reply; on/off and any other option
     * without a case in isExpectedResponse gets no entry.
     */
    private final Map<AccessoryAlarmOption, DSAlarmOption> optionValues;

    /**
     * Received option info, keyed first by alarm index and then by option type.
     */
    private final SparseArray<Map<AccessoryAlarmOption, DSAlarmOptionInfo>> optionInfoByIndex;

    /**
     * Position in the flattened index-by-option grid walked by createCommand; it also counts pairs
     * skipped as unsupported, so those are never retried.
     */
    private int sentCount;

    public DSTimerGetAlarmOptionInfoCommandSequence(Context context, GetAlarmOptionInfoRequest request) {
        super(context, commandListId, false, 3);
        this.request = request;
        this.infoCount = 0;
        this.supportedOptions = null;
        this.optionValues = new HashMap<>();
        this.optionInfoByIndex = new SparseArray<>();
        this.sentCount = 0;
    }

    /**
     * Counts requested options the device supports; before the option reply, supportedOptions is
     * null, contains throws, and the count falls back to 0.
     */
    private int countRequestedOptions(List<AccessoryAlarmOption> supportedOptions, GetAlarmOptionInfoRequest request) {

        int count = 0;

        try {
            for (AccessoryAlarmOption option : request.getOptions()) {

                if (supportedOptions.contains(option)) {
                    count++;
                }
            }

        } catch (NullPointerException e) {
            count = 0;
        }

        return count;
    }

    private DSAlarmOption createRepeatOption(List<Repeat> repeats) {
        return new DSAlarmOptionRepeat(repeats);
    }

    /**
     * Dispatches on the concrete info subtype; any other subtype throws IllegalArgumentException,
     * which propagates out of isExpectedResponse.
     */
    private DSAlarmOptionInfo convertInfo(AlarmOptionInfo info) {
        DSAlarmOptionInfo ret = null;

        if (info instanceof AlarmOptionInfoOnOff) {
            ret = convertOnOffInfo((AlarmOptionInfoOnOff) info);
        } else if (info instanceof AlarmOptionInfoRepeatMode) {
            ret = convertRepeatInfo((AlarmOptionInfoRepeatMode) info);
        } else if (info instanceof AlarmOptionInfoSoundSource) {
            ret = convertSoundSourceInfo((AlarmOptionInfoSoundSource) info);
        } else if ( info instanceof  AlarmOptionInfoVolume) {
            ret = convertVolumeInfo((AlarmOptionInfoVolume) info);
        }else {

            throw new IllegalArgumentException();
        }

        return ret;
    }

    private DSAlarmOptionInfoOnOff convertOnOffInfo(AlarmOptionInfoOnOff onOffInfo) {
        boolean status = false;

        // Device status 0 maps to on and 1 to off; any other value throws.
        switch (onOffInfo.getStatus()) {
            case 0 :
                status = true;
                break;
            case 1 :
                status = false;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return new DSAlarmOptionInfoOnOff(status, onOffInfo.getHour(),
                onOffInfo.getMinute());
    }

    private DSAlarmOptionInfoRepeat convertRepeatInfo(AlarmOptionInfoRepeatMode repeatInfo) {
        Repeat repeat = repeatInfo.getRepeat();

        return new DSAlarmOptionInfoRepeat(repeat);
    }

    private DSAlarmOptionInfoSoundSource convertSoundSourceInfo(AlarmOptionInfoSoundSource soundSourceInfo) {
        DSAlarmOptionInfoSoundSource ret;
        SoundSource source = soundSourceInfo.getSource();

        // Only a tuner preset source carries band and preset number, so it is wrapped in a preset
        // object; every other source is passed as the plain enum.
        if (source == SoundSource.TUNER_PRESET) {
            DSTunerPresetBase b = new DSTunerPresetBase(soundSourceInfo.getBand(),
                    soundSourceInfo.getPresetNumber());

            ret = new DSAlarmOptionInfoSoundSource(b);
        } else {
            ret = new DSAlarmOptionInfoSoundSource(source);
        }

        return ret;
    }

    private DSAlarmOptionInfoVolume convertVolumeInfo(AlarmOptionInfoVolume volumeInfo) {
        return new DSAlarmOptionInfoVolume(volumeInfo.getVolume());
    }

    private DSAlarmOption createSoundSourceOption(List<SoundSource> sources) {

        return new DSAlarmOptionSoundSource(sources);
    }

    /**
     * Only the first volume in the reply is used; an empty list throws IndexOutOfBoundsException.
     */
    private DSAlarmOption createVolumeOption(List<Integer> volumes) {
        return new DSAlarmOptionVolume(volumes.get(0));
    }

    private DSAlarmOption createVolumeIndicationOption (List<SoundSource> sources) {

        return new DSAlarmOptionVolumeIndication( sources );
    }

    @Override
    protected DsCommand createCommand(String firedEventName, DsCommand lastReceivedResponse) {
        DsCommand ret = null;

        // The option event always yields a fresh get command; events with other names return null.
        if (firedEventName.equals("APL_TMR_GET_ALARM_OPTION")) {
            ret = new GetAlarmOption();
        } else if (firedEventName.equals("APL_TMR_GET_ALARM_OPTION_INFO")) {
            GetAlarmOptionInfo command = new GetAlarmOptionInfo();

            final int alarmOptionCount = request.getOptions().size();
            // 255 requests every alarm index reported by the device
            final int requestedIndexesCount = (request.getIndex() == 255) ? infoCount : 1;
            // Grid size, for example 4 options for index 255 with infoCount 2 gives 8 pairs.
            final int requestableCount = alarmOptionCount * requestedIndexesCount;

            while (sentCount < requestableCount) {
                // sentCount runs through options fastest; with 4 options, sentCount 5 gives option
                // slot 1 (REPEAT) and alarm index 5 / 4 + 1 = 2, since alarm indexes start at 1.
                final int optionsIdx = sentCount % alarmOptionCount;
                final int alarmIndex = (request.getIndex() == 255) ? (sentCount / alarmOptionCount) + 1 : request.getIndex();
                sentCount++;
                final AccessoryAlarmOption optionToRequest = request.getOptions().get(optionsIdx);

                // sentCount was already advanced, so an unsupported pair is skipped for good and
                // the loop tries the next one.
                if (!supportedOptions.contains(optionToRequest)) {
                    continue;
                }

                command.setOptionValue(alarmIndex);
                command.setAlarmOption(optionToRequest);

                return command;
            }

            // The grid is exhausted, so the sequence is told to finish and null is returned
            // instead of a command.
            this.notifyFinished();
        }

        return ret;
    }

    /**
     * For 255 this lists indexes 1 to infoCount.
     */
    public ArrayList<Integer> getRequestedIndexes() {

        // For a single index the list holds only that index; for 255 it is empty until the option
        // reply sets infoCount.
        ArrayList<Integer> ret = new ArrayList<>();

        final int requestedIndex = request.getIndex();

        if (requestedIndex == 255) {
            for (int i = 1; i <= infoCount; i++) {
                ret.add(i);
            }
        } else {
            ret.add(requestedIndex);
        }

        return ret;
    }

    public Map<AccessoryAlarmOption, DSAlarmOptionInfo> getOptionInfoMap(int index) {
        // SparseArray.get returns null for an index that has had no info reply.
        return optionInfoByIndex.get(index);
    }

    @Override
    protected boolean isExpectedResponse(DsCommand receivedCommand, String expectedResponseName) {
        String receivedResponseName = "";

        // Each reply is recorded here as a side effect, before its name is compared with the
        // expected one.
        switch (receivedCommand.getCommandCode()) {
            case 16: {
                ReturnAlarmOption r = (ReturnAlarmOption) receivedCommand;

                // infoCount and supportedOptions are replaced by each option reply, which changes
                // the grid createCommand walks.
                infoCount = r.getHeaderFlag();
                supportedOptions = r.getOptions();

                for (AccessoryAlarmOption opt : supportedOptions) {
                    switch (opt) {
                        case REPEAT: {
                            optionValues.put(opt, createRepeatOption(r.getRepeats()));
                            break;
                        }

                        case SOUND_SOURCE: {
                            optionValues.put(opt, createSoundSourceOption(r.getSoundSources()));
                            break;
                        }

                        case VOLUME: {
                            optionValues.put(opt, createVolumeOption(r.getVolumes()));
                            break;
                        }
                        case VOLUME_INDICATION: {
                            optionValues.put(opt, createVolumeIndicationOption(r.getVolumeIndicators()));
                            break;
                        }
                        default:
                            break;
                    }
                }

                receivedResponseName = "APL_TMR_RET_ALARM_OPTION";
                break;
            }

            case 18: {
                ReturnAlarmOptionInfo r = (ReturnAlarmOptionInfo) receivedCommand;
                int alarmIndex = r.getAlarmFlag();
                AccessoryAlarmOption option = r.getOptionType();
                DSAlarmOptionInfo info = convertInfo(r.getOptionInfo());

                // The inner map is created the first time an index appears; a second reply for the
                // same index and option overwrites the earlier info.
                if (optionInfoByIndex.indexOfKey(alarmIndex) < 0) {
                    optionInfoByIndex.put(alarmIndex, new HashMap<AccessoryAlarmOption, DSAlarmOptionInfo>());
                }
                optionInfoByIndex.get(alarmIndex).put(option, info);

                receivedResponseName = "APL_TMR_RET_ALARM_OPTION_INFO";
                break;
            }
            default:
                break;
        }

        return expectedResponseName.equals(receivedResponseName);
    }

    @Override
    protected int getLoopLimit() {
        // The limit counts only pairs actually sent: with 4 requested options of which 2 are
        // supported and infoCount 3 for index 255, it is 2 * 3 = 6; before the option reply it is
        // 0.
        int requestableCount = countRequestedOptions(supportedOptions, request);
        int requestedIndexesCount = (request.getIndex() == 255) ? infoCount : 1;

        int loopCount = requestableCount * requestedIndexesCount;

        return loopCount;
    }

    public int getInfoCount() {
        return infoCount;
    }
}
