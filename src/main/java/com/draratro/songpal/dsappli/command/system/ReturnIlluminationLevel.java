/*
 * Carries the category 0x02, command 0x0a reply that reports illumination state. setData turns
 * offset 3 into on/off (1 or 0) and offset 4 into a level from 0 to 5. toStream encodes both back
 * into the first two of five payload bytes. For recognised codes, decodeOnOff/mapCategory0 and
 * decodeLevel/mapCategory1 are inverse pairs, so wire 0x06 becomes level 3 and is written again as
 * 0x06.
 */
package com.draratro.songpal.dsappli.command.system;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class ReturnIlluminationLevel extends DsCommand{
    private  final int  firstValueIndex     = 3;
    private  final int  secondValueIndex    = 4;

    private     int  illuminationOn     = 1;
    private     int  illuminationLevel  = 0;

    public ReturnIlluminationLevel(){
        category    = 0x02;
        commandCode = 0x0a;
    }

    /**
     * 0x00 means 1 and 0x01 means 0. Unrecognised bytes default to 1, so wire 0x02 is written back
     * as 0x00.
     */
    private int decodeOnOff(final byte data){
        switch(data){
            case 0x00:
                return 1;
            case 0x01:
                return 0;
        }

        return 1;       // Default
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
            // The cast is required because 160 does not fit a signed byte; with it, the stored
            // byte -96 matches and gives level 5.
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
        illuminationOn      = decodeOnOff(data[firstValueIndex]);
        illuminationLevel   = decodeLevel(data[secondValueIndex]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // A length of 5 covers the on/off byte, the level byte and the three trailing zero bytes.
        os.write(0x05);
        os.write(mapCategory0(illuminationOn));             //response
        os.write(mapCategory1(illuminationLevel));          //response
        os.write(0x00);
        os.write(0x00);
        os.write(0x00);
        return os;
    }
}
