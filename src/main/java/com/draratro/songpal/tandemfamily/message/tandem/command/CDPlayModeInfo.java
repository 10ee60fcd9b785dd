/*
 * Reads and writes a CD play-mode report in one of three layouts: combined repeat-and-shuffle,
 * repeat only, or shuffle only. decode picks the layout from the type byte at index 1 and builds
 * the matching inner object, which parses a current mode and a list of mode codes. That object
 * becomes the single info field. The is* and get* accessors then work out which layout arrived.
 * encodeToStream hands the whole encoding to the same object, so it only yields bytes after decode
 * has set a known layout.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDShuffleMode;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CDPlayModeInfo extends Payload {
    private final int version = 0x1;
    /**
     * Holds the decoded variant. It is null before decode runs or after an unknown type byte, and
     * all three is* checks then return false.
     */
    private CDPlaymodeInfoBase info = null;

    /**
     * Each subclass writes the complete message, including the enclosing payload's command code,
     * not just its own fields.
     */
    public abstract class CDPlaymodeInfoBase {
        abstract ByteArrayOutputStream toBytes();
    }

    public CDPlayModeInfo(){
        super(Command.CD_PLAY_MODE_INFO.getCode());
    }

    /**
     * A null info makes info.toBytes() throw, and the catch turns that into a null stream rather
     * than an exception.
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try{
            return info.toBytes();
        }catch(NullPointerException e){
            return (null);
        }
    }

    @Override
    public void decode(byte[] arg) {
        // Byte 0 is not inspected here, and byte 1 alone selects the layout, so arg must have at
        // least two bytes.
        CDPlaymodeDataType dataType = CDPlaymodeDataType.fromCode(arg[1]);
        switch(dataType){
            case REPEAT_AND_SHUFFLE:
                info = new CDPlaymodeInfoRepeatShuffle(arg);
                break;
            case REPEAT:
                info = new CDPlaymodeInfoRepeat(arg);
                break;
            case SHUFFLE:
                info = new CDPlaymodeInfoShuffle(arg);
                break;
            // Any type code other than the three handled ones clears info, discarding whatever an
            // earlier decode stored.
            default:
                info = null;
                break;
        }
    }

    /**
     * Each getter returns null unless the stored variant matches, so the cast that follows cannot
     * fail.
     */
    public CDPlaymodeInfoRepeat getRepeatInfo(){
        if(!isRepeat()){
            return (null);
        }
        return((CDPlaymodeInfoRepeat)info);
    }

    public CDPlaymodeInfoRepeatShuffle getRepeatShuffleInfo(){
        if(!isRepeatShuffle()){
            return (null);
        }
        return((CDPlaymodeInfoRepeatShuffle)info);
    }

    public CDPlaymodeInfoShuffle getShuffleInfo(){
        if(!isShuffle()){
            return (null);
        }
        return((CDPlaymodeInfoShuffle)info);
    }

    /**
     * These use instanceof, so a null info gives false rather than an exception.
     */
    public boolean isRepeat(){
        if(info instanceof CDPlaymodeInfoRepeat){
            return true;
        }
        return(false);
    }

    public boolean isRepeatShuffle(){
        if(info instanceof CDPlaymodeInfoRepeatShuffle){
            return true;
        }
        return(false);
    }

    public boolean isShuffle(){
        if(info instanceof CDPlaymodeInfoShuffle){
            return true;
        }
        return(false);
    }


    /**
     * Layout is command code, type, current mode at index 2, list count at index 3, then one mode
     * code per entry from index 4.
     */
    public class CDPlaymodeInfoRepeatShuffle extends  CDPlaymodeInfoBase {
        private final int modeOffset = 0x2;
        private final int countOffset = 0x3;
        private final int listOffset = 0x4;
        private CDPlaymode playMode = CDPlaymode.DISABLE;
        private List<CDPlaymode> playModes = new ArrayList<>();

        public CDPlaymodeInfoRepeatShuffle(byte[] arg){
            playMode = CDPlaymode.fromCode(arg[modeOffset]);
            // The count is read unsigned, so 0xFF becomes 255 rather than -1.
            int listCount = ByteDump.toUnsignedInt(arg[countOffset]);
            // A count above 6 skips the list entirely and leaves it empty, though the current mode
            // is still kept; for example bytes [c, t, m, 2, a, b] give mode m and list [a, b].
            if(listCount <= 6){
                for(int idx = 0; idx < listCount; idx++){
                    // Reads arg[4 + idx], so arg must hold at least 4 + listCount bytes or
                    // indexing throws.
                    playModes.add(CDPlaymode.fromCode(arg[listOffset+idx]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(CDPlaymodeDataType.REPEAT_AND_SHUFFLE.getCode());
            byteArrayOutputStream.write(playMode.getCode());
            // The count is taken from the list size, so a message whose count exceeded the limit
            // re-encodes with count 0 and no entries.
            byteArrayOutputStream.write(ByteDump.toByte(playModes.size()));
            for(CDPlaymode mode : playModes){
                byteArrayOutputStream.write(mode.getCode());
            }
            return (byteArrayOutputStream);
        }

        public CDPlaymode getPlayMode(){
            return(playMode);
        }

        /**
         * Returns the internal list itself, so changes by the caller show up in later toBytes
         * output.
         */
        public List<CDPlaymode> getPlayModes(){
            return(playModes);
        }
    }

    /**
     * Same byte layout as the combined variant, but with repeat-mode codes and a list limit of 5
     * entries.
     */
    public class CDPlaymodeInfoRepeat extends  CDPlaymodeInfoBase {
        private final int modeOffset = 0x2;
        private final int countOffset = 0x3;
        private final int listOffset = 0x4;
        private CDRepeatMode repeatMode = CDRepeatMode.DISABLE;
        private List<CDRepeatMode> repeatModes = new ArrayList<>();

        public CDPlaymodeInfoRepeat(byte[] arg){
            repeatMode = CDRepeatMode.fromCode(arg[modeOffset]);
            int listCount = ByteDump.toUnsignedInt(arg[countOffset]);
            if(listCount <= 5){
                for(int idx = 0; idx < listCount; idx++){
                    repeatModes.add(CDRepeatMode.fromCode(arg[listOffset+idx]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(CDPlaymodeDataType.REPEAT.getCode());
            byteArrayOutputStream.write(repeatMode.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(repeatModes.size()));
            for(CDRepeatMode mode : repeatModes){
                byteArrayOutputStream.write(mode.getCode());
            }
            return (byteArrayOutputStream);
        }

        public CDRepeatMode getRepeatMode(){
            return(repeatMode);
        }

        public List<CDRepeatMode> getRepeatModes(){
            return(repeatModes);
        }
    }

    /**
     * Same byte layout again, with shuffle-mode codes and a list limit of 4 entries.
     */
    public class CDPlaymodeInfoShuffle extends  CDPlaymodeInfoBase {
        private final int modeOffset = 0x2;
        private final int countOffset = 0x3;
        private final int listOffset = 0x4;
        private CDShuffleMode shuffleMode = CDShuffleMode.DISABLE;
        private List<CDShuffleMode> shuffleModes = new ArrayList<>();

        public CDPlaymodeInfoShuffle(byte[] arg){
            shuffleMode = CDShuffleMode.fromCode(arg[modeOffset]);
            int listCount = ByteDump.toUnsignedInt(arg[countOffset]);
            if(listCount <= 4){
                for(int idx = 0; idx < listCount; idx++){
                    shuffleModes.add(CDShuffleMode.fromCode(arg[listOffset+idx]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(CDPlaymodeDataType.SHUFFLE.getCode());
            byteArrayOutputStream.write(shuffleMode.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(shuffleModes.size()));
            for(CDShuffleMode mode : shuffleModes){
                byteArrayOutputStream.write(mode.getCode());
            }
            return (byteArrayOutputStream);
        }

        public CDShuffleMode getShuffleMode(){
            return(shuffleMode);
        }

        public List<CDShuffleMode> getShuffleModes(){
            return(shuffleModes);
        }
    }
}
