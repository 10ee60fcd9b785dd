/*
 * Builds or decodes the request that sets the USB play mode. A caller can pass a data type to the
 * constructor, which creates the matching variant with its mode at DISABLE, and then set the mode
 * through getInfo and the variant's setter. Otherwise decode fills the payload. encodeToStream
 * hands off to the variant, which writes the command code, the data type and the single mode byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbShuffleMode;

import java.io.ByteArrayOutputStream;

/**
 * Payload that sets the USB play mode. Unlike UsbPlayModeInfo, it carries only one mode byte and no
 * list.
 */
public class UsbSetPlayMode extends Payload {

    private final int version = 0x1;
    /**
     * Stays null after the no-argument constructor or an unknown data type, until decode sets it.
     */
    private UsbPlaymodeInfoBase info = null;

    public abstract class UsbPlaymodeInfoBase {
        /**
         * The private constructor means only classes nested in this file can extend the base.
         */
        private UsbPlaymodeInfoBase(){
        }

        abstract ByteArrayOutputStream toBytes();
    }

    public UsbSetPlayMode(){
        super(Command.USB_SET_PLAY_MODE.getCode());
    }

    public UsbSetPlayMode(UsbPlaymodeDataType type){
        super(Command.USB_SET_PLAY_MODE.getCode());
        // Each variant starts at its DISABLE mode until its setter is called.
        switch(type){
            case REPEAT_AND_SHUFFLE:
                info = new UsbPlaymodeRepeatShuffle();
                break;
            case REPEAT:
                info = new UsbPlaymodeRepeat();
                break;
            case SHUFFLE:
                info = new UsbPlaymodeShuffle();
                break;
            default:
                info = null;
                break;
        }
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try{
            // Returns null when no variant is set, because the call on a null info throws and the
            // exception is caught.
            return info.toBytes();
        }catch(NullPointerException e){
            return (null);
        }
    }

    @Override
    public void decode(byte[] arg) {
        // Only bytes 1 and 2 are read, so the payload needs at least three bytes.
        UsbPlaymodeDataType dataType = UsbPlaymodeDataType.fromCode(arg[1]);
        switch(dataType){
            case REPEAT_AND_SHUFFLE:
                info = new UsbPlaymodeRepeatShuffle(arg);
                break;
            case REPEAT:
                info = new UsbPlaymodeRepeat(arg);
                break;
            case SHUFFLE:
                info = new UsbPlaymodeShuffle(arg);
                break;
            default:
                // An unknown data type clears any variant set earlier.
                info = null;
                break;
        }
    }

    /**
     * Callers must cast the result to the variant for the chosen data type to reach its setter;
     * returns null when no variant is set.
     */
    public UsbPlaymodeInfoBase getInfo(){
        return(info);
    }

    public class UsbPlaymodeRepeatShuffle extends UsbPlaymodeInfoBase{
        private final int modeOffset = 0x2;
        private UsbPlaymode playMode = UsbPlaymode.DISABLE;

        public UsbPlaymodeRepeatShuffle(){
        }

        public UsbPlaymodeRepeatShuffle(byte[] arg){
            playMode = UsbPlaymode.fromCode(arg[modeOffset]);
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // An inner variant can use the enclosing payload's commandCode, so the output is a
            // complete message: code, the REPEAT_AND_SHUFFLE code, then the mode.
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(UsbPlaymodeDataType.REPEAT_AND_SHUFFLE.getCode());
            byteArrayOutputStream.write(playMode.getCode());
            return (byteArrayOutputStream);
        }

        /**
         * Changes the mode byte that the next encode writes for this variant.
         */
        public void setPlayMode(UsbPlaymode mode){
            playMode = mode;
        }
    }

    public class UsbPlaymodeRepeat extends UsbPlaymodeInfoBase{
        private final int modeOffset = 0x2;
        private UsbRepeatMode repeatMode = UsbRepeatMode.DISABLE;

        public UsbPlaymodeRepeat(){
        }

        /**
         * Reads only the mode at byte 2; nothing after it is read.
         */
        public UsbPlaymodeRepeat(byte[] arg){
            repeatMode = UsbRepeatMode.fromCode(arg[modeOffset]);
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(UsbPlaymodeDataType.REPEAT.getCode());
            byteArrayOutputStream.write(repeatMode.getCode());
            return (byteArrayOutputStream);
        }

        public void setRepeatMode(UsbRepeatMode mode){
            repeatMode = mode;
        }
    }

    public class UsbPlaymodeShuffle extends UsbPlaymodeInfoBase{
        private final int modeOffset = 0x2;
        private UsbShuffleMode shuffleMode = UsbShuffleMode.DISABLE;

        public UsbPlaymodeShuffle(){
        }

        public UsbPlaymodeShuffle(byte[] arg){
            shuffleMode = UsbShuffleMode.fromCode(arg[modeOffset]);
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(UsbPlaymodeDataType.SHUFFLE.getCode());
            byteArrayOutputStream.write(shuffleMode.getCode());
            return (byteArrayOutputStream);
        }

        public void setShuffleMode(UsbShuffleMode mode){
            shuffleMode = mode;
        }
    }
}
