/*
 * Builds or parses a request that sets the CD play mode in one of three layouts. Each layout
 * carries exactly one mode byte after the type byte. To send a request, the type constructor
 * creates the matching inner object with its mode set to DISABLE. The caller then takes it from
 * getInfo, casts it, and calls its setter before encoding. decode fills the same field from
 * received bytes.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDShuffleMode;

import java.io.ByteArrayOutputStream;

public class CDSetPlayMode extends Payload {

    private final int version = 0x1;
    /**
     * Null when built with the no-argument constructor, and then encodeToStream returns null until
     * decode succeeds.
     */
    private CDPlaymodeInfoBase info = null;

    public abstract class CDPlaymodeInfoBase {
        /**
         * The private constructor means only the classes nested in this file can extend the base.
         */
        private CDPlaymodeInfoBase(){
        }

        abstract ByteArrayOutputStream toBytes();
    }

    public CDSetPlayMode(){
        super(Command.CD_SET_PLAY_MODE.getCode());
    }

    /**
     * A null type makes the switch throw NullPointerException before any info is set.
     */
    public CDSetPlayMode(CDPlaymodeDataType type){
        super(Command.CD_SET_PLAY_MODE.getCode());
        switch(type){
            case REPEAT_AND_SHUFFLE:
                info = new CDPlaymodeRepeatShuffle();
                break;
            case REPEAT:
                info = new CDPlaymodeRepeat();
                break;
            case SHUFFLE:
                info = new CDPlaymodeShuffle();
                break;
            default:
                info = null;
                break;
        }
    }

    /**
     * Returns null when info is null, or when a setter has stored a null mode and getCode fails.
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
        // Reads only the type at index 1 and, in the chosen variant, the mode at index 2, so three
        // bytes are enough.
        CDPlaymodeDataType dataType = CDPlaymodeDataType.fromCode(arg[1]);
        switch(dataType){
            case REPEAT_AND_SHUFFLE:
                info = new CDPlaymodeRepeatShuffle(arg);
                break;
            case REPEAT:
                info = new CDPlaymodeRepeat(arg);
                break;
            case SHUFFLE:
                info = new CDPlaymodeShuffle(arg);
                break;
            default:
                info = null;
                break;
        }
    }

    /**
     * Returns the base type, and the caller must cast to the variant that was chosen at
     * construction to change its mode.
     */
    public CDPlaymodeInfoBase getInfo(){
        return(info);
    }

    /**
     * Encodes as three bytes: command code, combined type code, play-mode code.
     */
    public class CDPlaymodeRepeatShuffle extends CDPlaymodeInfoBase{
        private final int modeOffset = 0x2;
        private CDPlaymode playMode = CDPlaymode.DISABLE;

        public CDPlaymodeRepeatShuffle(){
        }

        public CDPlaymodeRepeatShuffle(byte[] arg){
            playMode = CDPlaymode.fromCode(arg[modeOffset]);
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(CDPlaymodeDataType.REPEAT_AND_SHUFFLE.getCode());
            byteArrayOutputStream.write(playMode.getCode());
            return (byteArrayOutputStream);
        }

        /**
         * The value is kept as given, and toBytes reads it only when encoding.
         */
        public void setPlayMode(CDPlaymode mode){
            playMode = mode;
        }
    }

    /**
     * Three bytes: command code, repeat type code, repeat-mode code.
     */
    public class CDPlaymodeRepeat extends CDPlaymodeInfoBase{
        private final int modeOffset = 0x2;
        private CDRepeatMode repeatMode = CDRepeatMode.DISABLE;

        public CDPlaymodeRepeat(){
        }

        public CDPlaymodeRepeat(byte[] arg){
            repeatMode = CDRepeatMode.fromCode(arg[modeOffset]);
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(CDPlaymodeDataType.REPEAT.getCode());
            byteArrayOutputStream.write(repeatMode.getCode());
            return (byteArrayOutputStream);
        }

        public void setRepeatMode(CDRepeatMode mode){
            repeatMode = mode;
        }
    }

    /**
     * Three bytes: command code, shuffle type code, shuffle-mode code.
     */
    public class CDPlaymodeShuffle extends CDPlaymodeInfoBase{
        private final int modeOffset = 0x2;
        private CDShuffleMode shuffleMode = CDShuffleMode.DISABLE;

        public CDPlaymodeShuffle(){
        }

        public CDPlaymodeShuffle(byte[] arg){
            shuffleMode = CDShuffleMode.fromCode(arg[modeOffset]);
        }

        @Override
        protected ByteArrayOutputStream toBytes() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(CDPlaymodeDataType.SHUFFLE.getCode());
            byteArrayOutputStream.write(shuffleMode.getCode());
            return (byteArrayOutputStream);
        }

        public void setShuffleMode(CDShuffleMode mode){
            shuffleMode = mode;
        }
    }
}
