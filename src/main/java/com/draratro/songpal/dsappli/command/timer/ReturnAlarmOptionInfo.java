/*
 * Decodes an alarm option info reply (category 3, command 18) that holds an alarm flag, an option
 * type and four info bytes. setData picks an AlarmOptionInfo subclass for the type and lets it
 * parse the info bytes. toStream rebuilds the frame from the flag, the type code and that object's
 * toBytes output, followed by a trailing zero.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.AlarmOptionInfo;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoRepeatMode;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoVolumeIndicater;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;

import java.io.ByteArrayOutputStream;

public class ReturnAlarmOptionInfo extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    /**
     * Equal to OPTION_TYPE_INDEX; the info bytes start one past it, at offset 5.
     */
    private final int OPTION_INFO_INDEX = 4;
    private final int ALARM_FLAG_INDEX = 3;
    private final int OPTION_TYPE_INDEX = 4;
    private int alarmFlag;
    private AccessoryAlarmOption optionType;
    /**
     * Null until setData meets one of the five handled types. toStream dereferences it, so it must
     * only run after such a parse.
     */
    private AlarmOptionInfo optionInfo;

    public ReturnAlarmOptionInfo() {
        category = 3;
        commandCode = 18;
        alarmFlag = 0x00;
        optionType = AccessoryAlarmOption.UNKNOWN;
        optionInfo = null;
    }

    @Override
    public void setData(byte[] command) {
        alarmFlag= toUnsigned(command[ALARM_FLAG_INDEX]);
        // Any type outside the five cases below leaves optionInfo null and its info bytes unparsed.
        optionType = AccessoryAlarmOption.fromValue(command[OPTION_TYPE_INDEX]);

        // AlarmOptionInfoの作成
        switch (optionType) {
            case ON_OFF:
                optionInfo = new AlarmOptionInfoOnOff();
                break;
            case REPEAT:
                optionInfo = new AlarmOptionInfoRepeatMode();
                break;
            case SOUND_SOURCE:
                optionInfo = new AlarmOptionInfoSoundSource();
                break;
            case VOLUME:
                optionInfo = new AlarmOptionInfoVolume();
                break;
            case VOLUME_INDICATION:
                optionInfo = new AlarmOptionInfoVolumeIndicater();
                break;
            default:
                optionInfo = null;
                break;
        }

        // AlarmOptionInfoのパース
        byte[] info = new byte[4];
        // The copy runs before the null check, so even an unknown type needs at least nine bytes
        // (offsets 5 through 8), or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(command, OPTION_INFO_INDEX + 1,
                info, 0, info.length);
        if (optionInfo != null) {
            optionInfo.parseBytes(info);
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // The length byte 7 counts the flag, the type, four info bytes and the trailing zero,
        // which adds up when toBytes returns four bytes.
        os.write(7);
        os.write(alarmFlag);
        os.write(optionType.getCode());
        // toBytes is called twice: once for the data and once for its length.
        os.write(optionInfo.toBytes(),0,optionInfo.toBytes().length);
        os.write(0);

        return os;
    }

    /**
     * Returns null when the last parsed type was not one of the five handled kinds.
     */
    public AlarmOptionInfo getOptionInfo() {
        return optionInfo;
    }

    public AccessoryAlarmOption getOptionType() {
        return optionType;
    }

    public int getAlarmFlag() {
        return alarmFlag;
    }
}
