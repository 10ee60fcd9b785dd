/*
 * Handles the category 0x02, command 0x06 reply that carries a list of on/off flags. setData keeps
 * the byte at offset 3 as extraLength and decodes every byte from offset 4 to the end with
 * decodeOnOff. toStream writes the header, a length of 1 + extraLength, the flag count, and each
 * flag mapped back through mapCategory0.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ReturnIlluminationType extends DsCommand {

    private     final int  firstValueIndex      = 3;
    private     final int  secondValueIndex     = 4;

    private     int     extraLength         = 0;
    private     ArrayList<Integer> flags   = null;

    public ReturnIlluminationType(){
        category    = 0x02;
        commandCode = 0x06;
        flags       = new ArrayList<>();
    }

    private int decodeOnOff(final byte data){
        switch(data){
            case 0x00:
                return 1;
            case 0x01:
                return 0;
        }

        return 1;       // Default
    }

    private void readFlags(byte[] data){
        // The copy starts at secondValueIndex (offset 4), so that byte is decoded as a flag too;
        // for example, bytes 00 01 there give flags [1, 0], which are written back as 00 01.
        byte[]  list = new byte[data.length - secondValueIndex];
        System.arraycopy(data, secondValueIndex, list, 0, data.length - secondValueIndex);
        for (int i = 0; i< list.length; i++){
            byte    level   = list[i];
            flags.add(decodeOnOff(level));
        }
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

    @Override
    public void setData(byte[] data) {
        extraLength = toUnsigned(data[firstValueIndex]);
        readFlags(data);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(1 + extraLength);
        os.write(flags.size());
        for(int i=0; i< flags.size(); i++)
            os.write(mapCategory0(flags.get(i)));
        return os;
    }
}
