/*
 * Reads and rewrites the category 0x02, command 0x08 reply that lists illumination levels. setData
 * decodes the on/off byte at offset 3, keeps the byte at offset 4 as extraLength, and turns every
 * byte from offset 5 to the end into a level through decodeLevel. toStream writes the header, a
 * length of 2 + extraLength, the on/off code, the level count, and each level mapped back to its
 * wire code.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ReturnIlluminationList extends DsCommand {

    private     final int  firstValueIndex      = 3;
    private     final int  secondValueIndex     = 4;
    private     final int  listStartIndex       = 5;

    private     int     illuminationOn      = 1;
    private     int     extraLength         = 0;
    private     ArrayList<Integer> levels   = null;

    public ReturnIlluminationList(){
        category    = 0x02;
        commandCode = 0x08;
        levels      = new ArrayList<>();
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

    private void readLevels(byte[] data){
        // Only called after setData has read offset 4, so data holds at least 5 bytes and the copy
        // length is zero or more; a 5-byte frame yields no levels.
        byte[]  list = new byte[data.length - listStartIndex];
        System.arraycopy(data, listStartIndex, list, 0, data.length - listStartIndex);
        for (int i = 0; i< list.length; i++){
            byte    level   = list[i];
            levels.add(decodeLevel(level));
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

    private int decodeLevel(final byte data){
        switch(data){
            case 0x01:
                return 1;
            case 0x05:
                return 2;
            case 0x06:
                return 3;
            case 0x07:
                return 4;
            case (byte)0xa0:
                return 5;
        }

        return 0;       // Default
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
                return (byte)0xA0;
        }
        return 0x00;
    }

    @Override
    public void setData(byte[] data) {
        illuminationOn  = decodeOnOff(data[firstValueIndex]);
        extraLength     = toUnsigned(data[secondValueIndex]);
        readLevels(data);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        os.write(2 + extraLength);
        os.write(mapCategory0(illuminationOn));
        // The count byte is taken from the list size, not from extraLength; for example, levels
        // [2, 5] write 02 05 A0.
        os.write(levels.size());
        for(int i=0; i<levels.size(); i++)
            os.write(mapCategory1(levels.get(i)));
        return os;
    }
}
