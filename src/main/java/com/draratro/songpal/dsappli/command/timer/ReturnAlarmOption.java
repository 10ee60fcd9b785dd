/*
 * Parses an alarm option reply (category 3, command 16) into a list of option kinds plus one list
 * of decoded values per kind, and can rebuild a frame from them. setData walks code/value byte
 * pairs from offset 5 to the end of the array and files each value into the list for its kind.
 * toStream replays the options in order, taking the next entry from the matching list through a
 * per-kind position counter, so option order and list order must stay in step. The getters hand
 * out the live lists.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReturnAlarmOption extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int HEADER_FLAG_INDEX = 3;
    private final int OPTION_COUNT_INDEX = 4;
    /**
     * Stored as the signed byte read at offset 3. toStream writes it back with write(int), which
     * keeps the low eight bits, so the original byte is restored.
     */
    private int headerFlag;
    private List<AccessoryAlarmOption> options;
    private List<Repeat> repeats;
    private List<SoundSource> soundSources;
    private List<Integer> volumes;
    private List<SoundSource> volumeIndicators;
    /**
     * Each counter holds how many entries of its list toStream has already written for the frame
     * being built.
     */
    private int repeatPos;
    private int sourcePos;
    private int volumePos;
    private int indicatorPos;

    public ReturnAlarmOption() {
        category = 3;
        commandCode = 16;
        headerFlag = 0;
        options = new ArrayList<>();
        repeats = new ArrayList<>();
        soundSources = new ArrayList<>();
        volumes = new ArrayList<>();
        volumeIndicators = new ArrayList<>();
        repeatPos = 0;
        sourcePos = 0;
        volumePos = 0;
        indicatorPos = 0;
    }

    /**
     * One value byte may add zero to four entries, one for each Repeat constant whose matches
     * accepts it, always in the order ONE_DAY, EVERY_DAY, WEEK_DAY, WEEK_END.
     */
    private void addRepeats(byte value) {
        if (Repeat.ONE_DAY.matches(value)) {
            repeats.add(Repeat.ONE_DAY);
        }
        if (Repeat.EVERY_DAY.matches(value)) {
            repeats.add(Repeat.EVERY_DAY);
        }
        if (Repeat.WEEK_DAY.matches(value)) {
            repeats.add(Repeat.WEEK_DAY);
        }
        if (Repeat.WEEK_END.matches(value)) {
            repeats.add(Repeat.WEEK_END);
        }
    }

    /**
     * Same scan as addRepeats, over four sound sources from BUZZER to USB_AUDIO; a byte that two
     * sources accept adds two entries.
     */
    private void addSoundSources(byte value) {
        if (SoundSource.BUZZER.matches(value)) {
            soundSources.add(SoundSource.BUZZER);
        }
        if (SoundSource.MOBILE_DEVICE_MUSIC.matches(value)) {
            soundSources.add(SoundSource.MOBILE_DEVICE_MUSIC);
        }
        if (SoundSource.TUNER_PRESET.matches(value)) {
            soundSources.add(SoundSource.TUNER_PRESET);
        }
        if (SoundSource.USB_AUDIO.matches(value)) {
            soundSources.add(SoundSource.USB_AUDIO);
        }
    }

    /**
     * Fills volumeIndicators with the same four SoundSource checks used for soundSources, so both
     * lists read their value bytes the same way.
     */
    private void addVolumeIndicators(byte value) {
        if (SoundSource.BUZZER.matches(value)) {
            volumeIndicators.add(SoundSource.BUZZER);
        }
        if (SoundSource.MOBILE_DEVICE_MUSIC.matches(value)) {
            volumeIndicators.add(SoundSource.MOBILE_DEVICE_MUSIC);
        }
        if (SoundSource.TUNER_PRESET.matches(value)) {
            volumeIndicators.add(SoundSource.TUNER_PRESET);
        }
        if (SoundSource.USB_AUDIO.matches(value)) {
            volumeIndicators.add(SoundSource.USB_AUDIO);
        }
    }

    @Override
    public void setData(byte[] command) {
        // The lists are appended to and never cleared, so parsing a second frame into the same
        // object adds to the first frame's entries.
        AccessoryAlarmOption option;
        headerFlag = command[HEADER_FLAG_INDEX];
        byte optionCount = command[OPTION_COUNT_INDEX];

        // Each entry is a code byte and then a value byte: the case's i++ steps onto the value and
        // the loop's i++ steps to the next code. For bytes 5..8 = ON_OFF, x, VOLUME, 10, options
        // becomes [ON_OFF, VOLUME] and volumes becomes [10], and x is ignored.
        for (int i = OPTION_COUNT_INDEX + 1; i < command.length; i++) {
            option = AccessoryAlarmOption.fromValue(command[i]);
            switch (option) {
                case ON_OFF:
                    options.add(option);
                    // ON_OFF keeps no value; its byte is skipped, and toStream later writes 0 in
                    // its place.
                    i++;
                    break;
                case REPEAT:
                    options.add(option);
                    i++;
                    // If a REPEAT code is the last byte of the array, command[i] lies past the end
                    // and throws ArrayIndexOutOfBoundsException, so frames must end on a value
                    // byte; the same holds for the next three cases.
                    addRepeats(command[i]);
                    break;
                case SOUND_SOURCE:
                    options.add(option);
                    i++;
                    addSoundSources(command[i]);
                    break;
                case VOLUME:
                    options.add(option);
                    i++;
                    // Volume is the only value kept as a number instead of being decoded through
                    // matches.
                    volumes.add(toUnsigned(command[i]));
                    break;
                case VOLUME_INDICATION:
                    options.add(option);
                    i++;
                    addVolumeIndicators(command[i]);
                    break;
                default:
                    // An unknown option's value byte is skipped along with its code byte.
                    SpLog.warn(TAG, "registDateDisplayFormat() unknown clock option");
                    i++;
                    break;
            }
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // The length covers headerFlag, the count and two bytes per option, so three options give
        // 8. write keeps only the low eight bits, so more than 126 options wrap.
        os.write(options.size() * 2 + 2);
        os.write(headerFlag);
        os.write(options.size());

        AccessoryAlarmOption option;
        // The position counters start from zero on each toStream call.
        repeatPos = 0;
        sourcePos = 0;
        volumePos = 0;
        indicatorPos = 0;
        for (int i = 0; i < options.size(); i++) {
            option = options.get(i);
            // Every stored option is one of the five kinds that setData adds, so each code byte
            // gets exactly one value byte below.
            os.write(option.getCode());
            switch (option) {
                case ON_OFF:
                    os.write(0);
                    break;
                case REPEAT:
                    // REPEAT options take repeats one entry each, in list order, whichever value
                    // byte produced that entry.
                    os.write(repeats.get(repeatPos).getCode());
                    repeatPos++;
                    break;
                case SOUND_SOURCE:
                    os.write(soundSources.get(sourcePos).getCode());
                    sourcePos++;
                    break;
                case VOLUME:
                    os.write(volumes.get(volumePos));
                    volumePos++;
                    break;
                case VOLUME_INDICATION:
                    os.write(volumeIndicators.get(indicatorPos).getCode());
                    indicatorPos++;
                    break;
            }
        }

        return os;
    }

    public int getHeaderFlag() {
        return headerFlag;
    }

    /**
     * Returns the list itself, so changes made by the caller also change what toStream writes.
     */
    public List<AccessoryAlarmOption> getOptions() {
        return options;
    }

    public List<Repeat> getRepeats() {
        return repeats;
    }

    public List<SoundSource> getSoundSources() {
        return soundSources;
    }

    public List<Integer> getVolumes() {
        return volumes;
    }

    public List<SoundSource> getVolumeIndicators() {
        return volumeIndicators;
    }
}
