/*
 * Holds the USB_STATUS tandem payload: command code, status byte, then track number and elapsed
 * time in two bytes each. encodeToStream and decode both split each number into hundreds and
 * remainder, so they must change together.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class UsbStatus extends Payload {

    public enum UsbPlayingStatus {
        PLAYING((byte)0x0),
        AMS((byte)0x1),
        CUE_REV((byte)0x2),
        LEAD_IN((byte)0x3),
        LEAD_OUT((byte)0x4),
        READ((byte)0x5),
        PAUSE((byte)0x6),
        ZAPPIN_SEEK((byte)0x7),
        LOAD((byte)0x8),
        STOP((byte)0x9),
        GENERAL_ERROR((byte)0xa0),
        NO_MEDIA((byte)0xa1),
        NO_CONTENT((byte)0xa2),
        CHECKING((byte)0xa3),
        NOT_AVAILABLE((byte)0xa4);

        private final byte code;

        UsbPlayingStatus(byte code){
            this.code = code;
        }

        /**
         * Linear search over the constants; a byte matching none falls back to PLAYING, so an
         * unknown status reads the same as playback.
         */
        public static UsbPlayingStatus fromCode(byte code){
            for(UsbPlayingStatus type : values()){
                if(type.code == code){
                    return(type);
                }
            }
            return (PLAYING);
        }

        public byte getCode(){
            return(code);
        }
    }


    private UsbPlayingStatus playingStatus = UsbPlayingStatus.PLAYING;
    private int trackNumber;
    private int elapsedTime;

    public UsbStatus(){
        super(Command.USB_STATUS.getCode());
    }

    /**
     * Splits value into value/100 and value%100, one byte each: 1234 goes out as 12 then 34, and
     * decode rebuilds 12*100+34.
     */
    private void writeTime(int value, ByteArrayOutputStream bytes){
        int hh = value/100;
        int mm = value%100;
        bytes.write(hh);
        bytes.write(mm);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(commandCode);
        // Codes from 0xa0 up are negative as Java bytes, but write keeps the low eight bits, so
        // they still go out as 0xa0 to 0xa4.
        byteArrayOutputStream.write(playingStatus.getCode());
        writeTime(trackNumber, byteArrayOutputStream);
        writeTime(elapsedTime, byteArrayOutputStream);
        return byteArrayOutputStream;
    }

    @Override
    public void decode(byte[] arg) {
        // arg[0] holds the command code. Only the number bytes sit in the try: a payload under six
        // bytes keeps its decoded status and zeroes both numbers.
        playingStatus = UsbPlayingStatus.fromCode(arg[1]);
        try{
            trackNumber = ByteDump.toUnsignedInt(arg[2])*100 + ByteDump.toUnsignedInt(arg[3]);
            elapsedTime = ByteDump.toUnsignedInt(arg[4])*100 + ByteDump.toUnsignedInt(arg[5]);
        }catch(IndexOutOfBoundsException e){
            trackNumber = 0;
            elapsedTime = 0;
        }
    }

    public UsbPlayingStatus getPlayingStatus(){
        return(playingStatus);
    }
}
