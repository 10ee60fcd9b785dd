/*
 * Builds the request for category 3, command 17, which asks about one alarm option. The caller
 * sets the option and an option value before calling toStream; otherwise UNKNOWN's code and the
 * value 1 are sent.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;

import java.io.ByteArrayOutputStream;

public class GetAlarmOptionInfo extends DsCommand {

    private AccessoryAlarmOption alarmOption;
    private int optionValue;

    public GetAlarmOptionInfo() {
        category = 3;
        commandCode = 17;
        optionValue = 0x01;
        alarmOption = AccessoryAlarmOption.UNKNOWN;
    }

    public void setAlarmOption(AccessoryAlarmOption alarmOption) {
        this.alarmOption = alarmOption;
    }

    public void setOptionValue(int value) {
        optionValue = value;
    }

    @Override
    public void setData(byte[] command) {

    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // The length byte 3 counts the three bytes after it: the option value, the option code and
        // the trailing zero.
        os.write(3);
        // write keeps only the low eight bits of optionValue, so values above 255 wrap.
        os.write(optionValue);
        os.write(alarmOption.getCode());
        os.write(0);

        return os;
    }
}
