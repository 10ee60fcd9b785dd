/*
 * Builds and parses the sound-information request, a payload whose first byte is the command code
 * and whose second byte picks one of eight sound data types. The outer SoundInfoReq holds one
 * type-specific body in typeData, chosen either by the type passed to the constructor or by the
 * type byte read in decode. The setters and encodeToStream all forward to that body, so a body
 * must be chosen before any of them is called. Four bodies send only the two header bytes. The
 * equalizer, sound mode, sound field and whole sound control bodies also carry a category/element
 * id, an option and, for whole sound control only, a level.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundOption;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Acts as a thin dispatcher: its own state is just the chosen body, and every call that builds or
 * fills a request is forwarded to that body.
 */
public class SoundInfoReq extends Payload {
    private final int version = 1;
    /**
     * Stays null after the no-argument constructor, or when the type matches no case, until decode
     * replaces it; setCategoryId, setLevel and setOption dereference it without a check.
     */
    private SoundInfoReqTypeBase typeData = null;

    //***********************************************************
    // Constructor
    //***********************************************************
    public SoundInfoReq () {
        // Leaves typeData null, so this form is only ready for use after decode has filled in a
        // body.
        super(Command.SOUND_INFO_REQ.getCode());
    }

    public SoundInfoReq (SoundInfoDataType type) {
        super(Command.SOUND_INFO_REQ.getCode());
        // Each case creates the body class for that data type with its empty constructor, so the
        // id, option and level must then be given through the setters before encoding.
        switch (type) {
            case VOL_CONTROL:
                typeData = new SoundInfoReqVolumeControl();
                break;
            case SW_VOL_CONTROL:
                typeData = new SoundInfoReqSubwooferVolumeControl();
                break;
            case MUTING:
                typeData = new SoundInfoReqMuting();
                break;
            case REAR_VOL_CONTROL:
                typeData = new SoundInfoReqRearVolumeControl();
                break;
            case EQUALIZER:
                typeData = new SoundInfoReqSoundEQ();
                break;
            case SOUND_MODE:
                typeData = new SoundInfoReqSoundMode();
                break;
            case SOUND_FIELD:
                typeData = new SoundInfoReqSoundField();
                break;
            case WHOLE_SOUND_CONTROL:
                typeData = new SoundInfoReqWholeSoundControl();
                break;
            // Any type without a body of its own leaves the request with nothing to encode, so
            // encodeToStream will return null.
            default:
                typeData = null;
        }
    }

    //***********************************************************
    // encodeStream
    //***********************************************************
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try {
            // The body writes the whole packet itself, command byte included, so the stream
            // returned here is the complete request.
            return typeData.buildStream();
        } catch (NullPointerException e) {
            return null;
        }
    }

    //***********************************************************
    //decode
    //***********************************************************
    @Override
    public void decode (byte[] data){
        // Byte 0 holds the command code and byte 1 the data type, so data must have at least two
        // bytes; the chosen body then reads its own fields from the same array.
        SoundInfoDataType type = SoundInfoDataType.fromCode(data[1]);

        // Mirrors the constructor switch, but passes the raw bytes on so that each body can pick
        // its fields out by fixed offset.
        switch(type) {
            case VOL_CONTROL:
                typeData = new SoundInfoReqVolumeControl(data);
                break;
            case SW_VOL_CONTROL:
                typeData = new SoundInfoReqSubwooferVolumeControl(data);
                break;
            case MUTING:
                typeData = new SoundInfoReqMuting(data);
                break;
            case REAR_VOL_CONTROL:
                typeData = new SoundInfoReqRearVolumeControl(data);
                break;
            case EQUALIZER:
                typeData = new SoundInfoReqSoundEQ(data);
                break;
            case SOUND_MODE:
                typeData = new SoundInfoReqSoundMode(data);
                break;
            case SOUND_FIELD:
                typeData = new SoundInfoReqSoundField(data);
                break;
            case WHOLE_SOUND_CONTROL:
                typeData = new SoundInfoReqWholeSoundControl(data);
                break;
            // An unknown type code replaces any earlier body with null, so a decode of such data
            // clears whatever request was built before.
            default:
                typeData = null;
        }
    }

    //Category Id Element Id
    public void setCategoryId(final int id) {
        // Wraps the plain int in a CategoryIdElementId before forwarding; the four header-only
        // bodies accept the value and discard it.
        typeData.setCategoryId(new CategoryIdElementId(id));
    }

    //Sound Level
    public void setLevel(final int level) {
        // Only the whole sound control body keeps the level; every other body ignores it.
        typeData.setLevel(level);
    }

    //Sound Option
    public void setOption(final SoundOption option) {
        // Stored by the four bodies that send an option byte and discarded by the rest.
        typeData.setOption(option);
    }

    /**
     * Shared contract for the type bodies: buildStream emits the full packet, and each setter may
     * be a no-op for a type that has no such field.
     */
    interface SoundInfoReqTypeBase {
        ByteArrayOutputStream buildStream();
        void setOption(final SoundOption option);
        void setCategoryId(final CategoryIdElementId categoryId);
        void setLevel(final int level);
    }

    /**
     * One of the four header-only bodies: its packet is two bytes, its setters keep nothing, and
     * its byte-array constructor reads nothing from the payload.
     */
    public class SoundInfoReqVolumeControl implements SoundInfoReqTypeBase {
        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqVolumeControl(byte[] payload) {
        }

        public SoundInfoReqVolumeControl() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            // commandCode is reached through the enclosing SoundInfoReq instance, which is why the
            // body classes are inner, not static, classes.
            arrayData.write (commandCode);
            arrayData.write(SoundInfoDataType.VOL_CONTROL.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {

        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryId) {
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Header-only body for the subwoofer volume type; it behaves as the volume control body except
     * for the type byte it writes.
     */
    public class SoundInfoReqSubwooferVolumeControl implements SoundInfoReqTypeBase {
        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqSubwooferVolumeControl(byte[] payload) {
        }

        public SoundInfoReqSubwooferVolumeControl() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write(commandCode);
            arrayData.write(SoundInfoDataType.SW_VOL_CONTROL.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {

        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryId) {
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Header-only body for muting; the two-byte packet is the command code followed by the muting
     * type code.
     */
    public class SoundInfoReqMuting implements SoundInfoReqTypeBase {
        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqMuting(byte[] payload) {
        }

        public SoundInfoReqMuting() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write(commandCode);
            arrayData.write(SoundInfoDataType.MUTING.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {

        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryId) {
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Header-only body for the rear volume type; the setters and byte-array constructor are kept
     * only to satisfy the shared interface.
     */
    public class SoundInfoReqRearVolumeControl implements SoundInfoReqTypeBase {
        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqRearVolumeControl(byte[] payload) {
        }

        public SoundInfoReqRearVolumeControl() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write(commandCode);
            arrayData.write(SoundInfoDataType.REAR_VOL_CONTROL.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {

        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryId) {
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Equalizer body, which sends five bytes: command, type, category id, element id and option.
     */
    public class SoundInfoReqSoundEQ implements SoundInfoReqTypeBase {
        //***********************************************************
        // Packet Index define
        //***********************************************************
        private final int categoryIdPos = 2;
        /**
         * The id pair sits at offsets 2 and 3 and the option at 4, right after the two header
         * bytes, matching the order buildStream writes them.
         */
        private final int elementIdPos = 3;
        private final int optionPos = 4;

        //***********************************************************
        // Payload
        //***********************************************************
        private CategoryIdElementId categoryIdElement;
        private SoundOption option;

        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqSoundEQ(byte[] payload) {
            // Needs at least five bytes of input; for data laid out as command, type, 0x01, 0x02,
            // option, the category id is built from 0x01 and the element id from 0x02.
            categoryIdElement = new CategoryIdElementId(payload[categoryIdPos], payload[elementIdPos]);
            option = SoundOption.fromCode(payload[optionPos]);
        }

        public SoundInfoReqSoundEQ() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            // 2 byte            : Category Id / Element Id
            // 1 byte            : Sound option
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write (commandCode);
            arrayData.write(SoundInfoDataType.EQUALIZER.getCode());
            // Writes the category and element ids as the two bytes after the type; a null
            // categoryIdElement throws here, and encodeToStream turns that into a null result.
            categoryIdElement.writeTo(arrayData);
            // No default is applied here, so setOption must have been called, or decode must have
            // supplied an option, before encoding.
            arrayData.write(option.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {
            this.option = option;
        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryIdElement) {
            this.categoryIdElement = categoryIdElement;
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Sound mode body, with the same five-byte layout as the equalizer but tolerating a missing
     * option.
     */
    public class SoundInfoReqSoundMode implements SoundInfoReqTypeBase {
        //***********************************************************
        // Packet Index define
        //***********************************************************
        private final int categoryIdPos = 2;
        /**
         * Offsets match the equalizer body: id pair at 2 and 3, option at 4.
         */
        private final int elementIdPos = 3;
        private final int optionPos = 4;

        //***********************************************************
        // Payload
        //***********************************************************
        private CategoryIdElementId categoryIdElement;
        private SoundOption option;

        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqSoundMode(byte[] payload) {
            // Reads the same offsets as the equalizer body, so input shorter than five bytes
            // throws here.
            categoryIdElement = new CategoryIdElementId(payload[categoryIdPos], payload[elementIdPos]);
            option = SoundOption.fromCode(payload[optionPos]);
        }

        public SoundInfoReqSoundMode() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            // 2 byte            : Category Id / Element Id
            // 1 byte            : Sound option
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write (commandCode);
            arrayData.write(SoundInfoDataType.SOUND_MODE.getCode());
            // The id pair still has to be set; only the option gets a fallback below.
            categoryIdElement.writeTo(arrayData);

            //Sound Option
            if (option == null) {
                // The warning is only logged; encoding carries on with the fallback value.
                SpLog.warn("SoundInfoReq", "getCommandStream() : mSoundOption == null !!");
                // Storing the fallback in the field means later encodes of the same request send
                // NO_OPTION_DATA without logging again.
                option = SoundOption.NO_OPTION_DATA;
            }
            arrayData.write(option.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {
            this.option = option;
        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryIdElement) {
            this.categoryIdElement = categoryIdElement;
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Sound field body, laid out like the equalizer and, like it, needing both the id pair and the
     * option set before encoding.
     */
    public class SoundInfoReqSoundField implements SoundInfoReqTypeBase {
        //***********************************************************
        // Packet Index define
        //***********************************************************
        private final int categoryIdPos = 2;
        private final int elementIdPos = 3;
        private final int optionPos = 4;

        //***********************************************************
        // Payload
        //***********************************************************
        private CategoryIdElementId categoryIdElement;
        private SoundOption option;

        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqSoundField(byte[] payload) {
            // Input must be at least five bytes long, with the option code at offset 4.
            categoryIdElement = new CategoryIdElementId(payload[categoryIdPos], payload[elementIdPos]);
            option = SoundOption.fromCode(payload[optionPos]);
        }

        public SoundInfoReqSoundField() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            // 2 byte            : Category Id / Element Id
            // 1 byte            : Sound option
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write (commandCode);
            arrayData.write(SoundInfoDataType.SOUND_FIELD.getCode());
            // Writes the same two id bytes as the equalizer and sound mode bodies, in the same
            // place right after the type byte.
            categoryIdElement.writeTo(arrayData);
            arrayData.write(option.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {
            this.option = option;
        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryIdElement) {
            this.categoryIdElement = categoryIdElement;
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
        }
    }

    /**
     * Whole sound control body, the only one that carries a level: command, type, level, category
     * id, element id and option make six bytes.
     */
    public class SoundInfoReqWholeSoundControl implements SoundInfoReqTypeBase {
        //***********************************************************
        // Packet Index define
        //***********************************************************
        private final int levelPos = 2;
        /**
         * The level occupies offset 2, which moves the id pair to 3 and 4 and the option to 5, one
         * place later than in the other three bodies.
         */
        private final int categoryIdPos = 3;
        private final int elementIdPos = 4;
        private final int optionPos = 5;

        // Data format:
        //      The level is valid in the range 0x00(0) - 0x20(32).
        //***********************************************************
        // Payload
        //***********************************************************
        private int level;
        private CategoryIdElementId categoryIdElement;
        private SoundOption option;
        /**
         * Together with maxValue this bounds the level byte that buildStream will send; both are
         * compared against a signed byte.
         */
        private final byte minValue = 0;
        private final byte maxValue = 32;

        //***********************************************************
        // Constructor
        //***********************************************************
        public SoundInfoReqWholeSoundControl(byte[] payload) {
            // Needs at least six bytes of input; the level byte is converted with
            // ByteDump.toUnsignedInt before it is stored as an int.
            level = ByteDump.toUnsignedInt(payload[levelPos]);
            categoryIdElement = new CategoryIdElementId(payload[categoryIdPos], payload[elementIdPos]);
            option = SoundOption.fromCode(payload[optionPos]);
        }

        public SoundInfoReqWholeSoundControl() {
        }

        @Override
        public ByteArrayOutputStream buildStream() {
            //***********************************************************
            // Request packet
            // 1 byte            : Command
            // 1 byte            : Data type
            // 1 byte            : Level
            // 2 byte            : Category Id / Element Id
            // 1 byte            : Sound option
            //***********************************************************

            ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
            arrayData.write (commandCode);
            arrayData.write(SoundInfoDataType.WHOLE_SOUND_CONTROL.getCode());

            //Calculate Level byte
            byte levelByte = ByteDump.toByte(level);

            // A level byte of 0 through 32 is written as it is, so a level of 20 that converts to
            // byte 20 is sent as 20; a byte above 32 or a negative byte is replaced by 0. A level
            // that was never set stays at the int default of 0.
            if (minValue <= levelByte && maxValue >= levelByte) {
                arrayData.write(levelByte);
            } else {
                //Level Out of Range
                arrayData.write(0);
            }
            // The id pair and option have no fallback here, so both must have been set, or a null
            // result comes back from encodeToStream.
            categoryIdElement.writeTo(arrayData);
            arrayData.write(option.getCode());

            return arrayData;
        }

        //set Option
        @Override
        public void setOption(final SoundOption option) {
            this.option = option;
        }

        //Category Id Element Id
        @Override
        public void setCategoryId(final CategoryIdElementId categoryIdElement) {
            this.categoryIdElement = categoryIdElement;
        }

        //Sound Level
        @Override
        public void setLevel(final int level) {
            // Stored without any range check; the 0 to 32 bound is applied only when the packet is
            // built.
            this.level = level;
        }
    }
}
