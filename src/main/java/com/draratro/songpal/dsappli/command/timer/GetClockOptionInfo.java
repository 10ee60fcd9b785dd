/*
 * Builds the request for category 3, command 12, which names one clock option. setClockOption must
 * run before toStream, or UNKNOWN's code is sent.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;

import java.io.ByteArrayOutputStream;

public class GetClockOptionInfo extends DsCommand {

    private AccessoryClockOption clockOption;

    public GetClockOptionInfo() {
        category = 3;
        commandCode = 12;
        clockOption = AccessoryClockOption.UNKNOWN;
    }

    public void setClockOption(AccessoryClockOption option) {
        clockOption = option;
    }

    @Override
    public void setData(byte[] command) {

    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // The length byte 2 counts the option code and the trailing zero that follow it.
        os.write(2);
        os.write(clockOption.getCode());
        os.write(0);

        return os;
    }
}
