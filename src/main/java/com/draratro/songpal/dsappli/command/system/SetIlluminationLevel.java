/*
 * Builds the category 0x02, command 0x0b request that sets illumination: a length of 5, the on/off
 * code from mapCategory0, the level code from mapCategory1, and three zero bytes. setData reads
 * nothing, so the payload comes only from the two fields.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class SetIlluminationLevel extends DsCommand {

    /**
     * With these starting values, 1 maps to 0x00, and level 0 has no code so it also maps to 0x00;
     * all five payload bytes are then zero.
     */
    private     int  illuminationOn     = 1;
    private     int  illuminationLevel  = 0x00;



    public SetIlluminationLevel(){
        category    = 0x02;
        commandCode = 0x0b;
    }

    private byte mapCategory0(int value) {
        switch(value) {
            case 0x00:
                return 0x01;
            case 0x01:
                return 0x00;
        }
        return 0x00;
    }

    private byte mapCategory1(int value) {
        switch(value) {
            case 0x01:
                return 0x01;
            case 0x02:
                return 0x05;
            case 0x03:
                return 0x06;
            case 0x04:
                return 0x07;
            case 0x05:
                return (byte)0xA0;      // 5
        }
        return 0x00;
    }

    @Override
    public void setData(byte[] data) {
        // nothing to do.
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(0x05);
        os.write(mapCategory0(illuminationOn));            //request
        os.write(mapCategory1(illuminationLevel));        //request
        os.write(0x00);
        os.write(0x00);
        os.write(0x00);
        return os;
    }
}
