/*
 * Holds the two values of the category 0x02, command 0x01 battery reply. setData reads them as
 * unsigned ints from offsets 3 and 4. toStream re-emits them after the category byte, the command
 * byte and a length byte of 2.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Detail:<br>
 * 02 01: Return Battery Status<br>
 * <br>
 *
 */
public class ReturnBatteryStatus extends DsCommand {

    private     final int  firstValueIndex        = 3;
    private     final int  secondValueIndex        = 4;

    private     int  firstValue        = 0x00;
    private     int  secondValue       = 0x00;

    public ReturnBatteryStatus(){
        category    = 0x02;
        commandCode = 0x01;
    }

    @Override
    public void setData(byte[] data) {
        // The three header bytes come first, so a frame shorter than 5 bytes throws
        // ArrayIndexOutOfBoundsException here.
        firstValue  = toUnsigned(data[firstValueIndex]);
        secondValue = toUnsigned(data[secondValueIndex]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(0x02);
        os.write(toByte(firstValue));
        os.write(toByte(secondValue));
        return os;
    }
}
