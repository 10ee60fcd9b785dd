/*
 * Decodes USB play-mode information and can encode it back. decode picks one of three inner
 * variants from the data-type byte at index 1. Each variant reads a current mode at byte 2, a list
 * count at byte 3 and that many listed modes from byte 4. The variants are inner classes, so their
 * toBytes can write the enclosing payload's commandCode, and encodeToStream hands off to whichever
 * variant was decoded. The is* and get* accessors let callers check which variant is present
 * before using it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbShuffleMode;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Payload for USB play-mode info. It holds one of three variants, chosen by the data-type byte at
 * index 1 of a decoded message.
 */
public class UsbPlayModeInfo extends Payload {
    private final int version = 0x1;
    /**
     * Null until decode finds a known data type, and set back to null for an unknown one.
     */
    private UsbPlaymodeInfoBase info = null;

    public abstract class UsbPlaymodeInfoBase {
        /**
         * Each variant writes the whole payload, command code included, not only its own fields.
         */
        abstract ByteArrayOutputStream toBytes();
    }

    public UsbPlayModeInfo(){
        super(Command.USB_PLAY_MODE_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try{
            // With no decoded variant, info is null, so the call throws and null is returned
            // instead of a stream.
            return info.toBytes();
        }catch(NullPointerException e){
            return (null);
        }
    }

    @Override
    public void decode(byte[] arg) {
        UsbPlaymodeDataType dataType = UsbPlaymodeDataType.fromCode(arg[1]);
        switch(dataType){
            case REPEAT_AND_SHUFFLE:
                info = new UsbPlaymodeInfoRepeatShuffle(arg);
                break;
            case REPEAT:
                info = new UsbPlaymodeInfoRepeat(arg);
                break;
            case SHUFFLE:
                info = new UsbPlaymodeInfoShuffle(arg);
                break;
            default:
                // An unknown data type drops any variant left by an earlier decode.
                info = null;
                break;
        }
    }

    /**
     * Returns null unless the last decode produced the repeat variant; the other two getters
     * follow the same pattern.
     */
    public UsbPlaymodeInfoRepeat getRepeatInfo(){
        if(!isRepeat()){
            return (null);
        }
        return((UsbPlaymodeInfoRepeat)info);
    }

    public UsbPlaymodeInfoRepeatShuffle getRepeatShuffleInfo(){
        if(!isRepeatShuffle()){
            return (null);
        }
        return((UsbPlaymodeInfoRepeatShuffle)info);
    }

    public UsbPlaymodeInfoShuffle getShuffleInfo(){
        if(!isShuffle()){
            return (null);
        }
        return((UsbPlaymodeInfoShuffle)info);
    }

    /**
     * The tests go by runtime type, so all three return false when info is null.
     */
    public boolean isRepeat(){
        if(info instanceof UsbPlaymodeInfoRepeat){
            return true;
        }
        return(false);
    }

    public boolean isRepeatShuffle(){
        if(info instanceof UsbPlaymodeInfoRepeatShuffle){
            return true;
        }
        return(false);
    }

    public boolean isShuffle(){
        if(info instanceof UsbPlaymodeInfoShuffle){
            return true;
        }
        return(false);
    }


    public class UsbPlaymodeInfoRepeatShuffle extends  UsbPlaymodeInfoBase {
        /**
         * Fixed byte offsets, the same in all three variants: mode at 2, count at 3, list from 4.
         */
        private final int modeOffset = 0x2;
        private final int countOffset = 0x3;
        private final int listOffset = 0x4;
        private UsbPlaymode playMode = UsbPlaymode.DISABLE;
        private List<UsbPlaymode> playModes = new ArrayList<>();

        public UsbPlaymodeInfoRepeatShuffle(byte[] arg){
            playMode = UsbPlaymode.fromCode(arg[modeOffset]);
            // The count is read as unsigned, so the byte 0x80 means 128 and the cap below rejects
            // it.
            int listCount = ByteDump.toUnsignedInt(arg[countOffset]);
            // A count above 6 leaves the list empty but keeps the current mode; a count of 2 reads
            // bytes 4 and 5.
            if(listCount <= 6){
                for(int idx = 0; idx < listCount; idx++){
                    playModes.add(UsbPlaymode.fromCode(arg[listOffset+idx]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(UsbPlaymodeDataType.REPEAT_AND_SHUFFLE.getCode());
            byteArrayOutputStream.write(playMode.getCode());
            // The count byte is the list's size, so a list dropped for exceeding the cap encodes
            // as count 0.
            byteArrayOutputStream.write(ByteDump.toByte(playModes.size()));
            for(UsbPlaymode mode : playModes){
                byteArrayOutputStream.write(mode.getCode());
            }
            return (byteArrayOutputStream);
        }

        public UsbPlaymode getPlayMode(){
            return(playMode);
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<UsbPlaymode> getPlayModes(){
            return(playModes);
        }
    }

    public class UsbPlaymodeInfoRepeat extends  UsbPlaymodeInfoBase {
        private final int modeOffset = 0x2;
        private final int countOffset = 0x3;
        private final int listOffset = 0x4;
        private UsbRepeatMode repeatMode = UsbRepeatMode.DISABLE;
        private List<UsbRepeatMode> repeatModes = new ArrayList<>();

        public UsbPlaymodeInfoRepeat(byte[] arg){
            repeatMode = UsbRepeatMode.fromCode(arg[modeOffset]);
            int listCount = ByteDump.toUnsignedInt(arg[countOffset]);
            // Same layout as the repeat-and-shuffle variant, but the list cap is 5.
            if(listCount <= 5){
                for(int idx = 0; idx < listCount; idx++){
                    repeatModes.add(UsbRepeatMode.fromCode(arg[listOffset+idx]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(UsbPlaymodeDataType.REPEAT.getCode());
            byteArrayOutputStream.write(repeatMode.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(repeatModes.size()));
            for(UsbRepeatMode mode : repeatModes){
                byteArrayOutputStream.write(mode.getCode());
            }
            return (byteArrayOutputStream);
        }

        public UsbRepeatMode getRepeatMode(){
            return(repeatMode);
        }

        public List<UsbRepeatMode> getRepeatModes(){
            return(repeatModes);
        }
    }

    public class UsbPlaymodeInfoShuffle extends  UsbPlaymodeInfoBase {
        private final int modeOffset = 0x2;
        private final int countOffset = 0x3;
        private final int listOffset = 0x4;
        private UsbShuffleMode shuffleMode = UsbShuffleMode.DISABLE;
        private List<UsbShuffleMode> shuffleModes = new ArrayList<>();

        public UsbPlaymodeInfoShuffle(byte[] arg){
            shuffleMode = UsbShuffleMode.fromCode(arg[modeOffset]);
            int listCount = ByteDump.toUnsignedInt(arg[countOffset]);
            // The list cap here is 4; a larger count gives an empty list.
            if(listCount <= 4){
                for(int idx = 0; idx < listCount; idx++){
                    shuffleModes.add(UsbShuffleMode.fromCode(arg[listOffset+idx]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(UsbPlaymodeDataType.SHUFFLE.getCode());
            byteArrayOutputStream.write(shuffleMode.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(shuffleModes.size()));
            for(UsbShuffleMode mode : shuffleModes){
                byteArrayOutputStream.write(mode.getCode());
            }
            return (byteArrayOutputStream);
        }

        public UsbShuffleMode getShuffleMode(){
            return(shuffleMode);
        }

        public List<UsbShuffleMode> getShuffleModes(){
            return(shuffleModes);
        }
    }
}
