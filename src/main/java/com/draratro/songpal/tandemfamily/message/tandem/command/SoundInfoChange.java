/*
 * Decodes a SOUND_INFO_CHANGE payload into one typed change object and can rebuild its bytes.
 * Every layout here is index 0 the command code, index 1 the data type, and the type's body from
 * index 2. decode reads the type byte, builds the matching nested class from the whole payload and
 * stores it in the single change field, which all accessors share. encodeToStream asks that object
 * to serialize, so decode must have set a change first. The is… and get…Change accessors test the
 * field's runtime class and cast it, or return null.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.EnableDisableId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a SOUND_INFO_CHANGE command.
 */
public class SoundInfoChange extends Payload {
    private static final String TAG = SoundInfoChange.class.getSimpleName();

    /**
     * Index of the data type byte, just after the command code at index 0.
     */
    private final int payloadOffset = 1;
    private SoundInfoChangeTypeBase change;

    /**
     * Constructor using the command code.
     */
    public SoundInfoChange() {
        super(Command.SOUND_INFO_CHANGE.getCode());

        // Stays null until decode finds a known type.
        change = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Requires a prior decode that set a change; with change still null this line throws
        // NullPointerException.
        return change.serialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decode(byte[] payload) {
        // Each case passes the full payload on, and each change class reads its own fields from
        // index 2 onward.
        switch (SoundInfoDataType.fromCode(payload[payloadOffset])) {
            case VOL_CONTROL:
                change = new SoundInfoChangeVolume(payload);
                break;
            case SW_VOL_CONTROL:
                change = new SoundInfoChangeSWVolume(payload);
                break;
            case MUTING:
                change = new SoundInfoChangeMuting(payload);
                break;
            case REAR_VOL_CONTROL:
                change = new SoundInfoChangeRearVolume(payload);
                break;
            case EQUALIZER:
                change = new SoundInfoChangeSoundEQ(payload);
                break;
            case SOUND_MODE:
                change = new SoundInfoChangeSoundMode(payload);
                break;
            case SOUND_FIELD:
                change = new SoundInfoChangeSoundField(payload);
                break;
            case WHOLE_SOUND_CONTROL:
                change = new SoundInfoChangeWholeSoundControl(payload);
                break;
            // Resetting to null keeps a change from an earlier decode from surviving an unknown
            // type, so isIgnorableChange then returns true.
            default:
                SpLog.warn(TAG, "Unexpected type received: " + payload[payloadOffset]);
                change = null;
                break;
        }
    }

    /**
     * Accessor to get the muting change object.
     *
     * @return mute change representation
     */
    public SoundInfoChangeMuting getMutingChange() {
        // Casting only after the instanceof test avoids a ClassCastException when another type was
        // decoded.
        if (!isMuting()) {
            return null;
        }

        return (SoundInfoChangeMuting) change;
    }

    /**
     * Accessor to get the change representation.
     *
     * @return any change representation
     */
    public SoundInfoChangeTypeBase getChange() {
        return change;
    }

    /**
     * Accessor to get the change type.
     *
     * @return type of the change
     */
    public SoundInfoDataType getChangeType() {
        // A null change, before decode or after an unknown type, is logged and reported as a null
        // type rather than thrown.
        try {
            return change.getType();
        } catch (NullPointerException e) {
            SpLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * Accessor to get the volume change object.
     *
     * @return volume change representation
     */
    public SoundInfoChangeVolume getVolumeChange() {
        if (!isVolume()) {
            return null;
        }

        return (SoundInfoChangeVolume) change;
    }

    /**
     * Returns the whole sound control change, or null when the decoded change is of any other
     * type.
     */
    public SoundInfoChangeWholeSoundControl getWholeSoundControlChange() {
        if (!isWholeSoundControl()) {
            return null;
        }

        return (SoundInfoChangeWholeSoundControl) change;
    }

    /**
     * A change of a type the app keeps no state for (sub-woofer or rear volume), or of an unknown
     * type.
     */
    public boolean isIgnorableChange() {
        // Also true when change is null, so callers can skip unknown types along with sub-woofer
        // and rear volume.
        return change == null || change instanceof SoundInfoChangeSWVolume
                || change instanceof SoundInfoChangeRearVolume;
    }

    /**
     * The change as a sound control change with details, or null for a volume or muting change.
     */
    public SoundInfoChangeSoundBase getSoundChange() {
        // Whole sound control also extends the sound base, so it gets a non-null result here just
        // like the equalizer, sound mode and sound field changes.
        if (!(change instanceof SoundInfoChangeSoundBase)) {
            return null;
        }

        return (SoundInfoChangeSoundBase) change;
    }

    public boolean isMuting() {
        return change instanceof SoundInfoChangeMuting;
    }

    public boolean isSoundEQ() {
        return change instanceof SoundInfoChangeSoundEQ;
    }

    public boolean isSWVolume() {
        return change instanceof SoundInfoChangeSWVolume;
    }

    public boolean isVolume() {
        return change instanceof SoundInfoChangeVolume;
    }

    public boolean isWholeSoundControl() {
        return change instanceof SoundInfoChangeWholeSoundControl;
    }

    /**
     * Interface defining the SoundInfoChange type elements
     */
    public interface SoundInfoChangeTypeBase {
        /**
         * Type tag each change reports; serialize writes the command code, this tag's code, then
         * the body.
         */
        SoundInfoDataType getType();

        ByteArrayOutputStream serialize();
    }

    /**
     * Enum defining the muting values.
     */
    public enum MutingVal {
        MUTING_OFF(0x00),
        MUTING_ON(0x01);

        private final byte code;

        MutingVal(int code) {
            this.code = (byte) code;
        }

        /**
         * An unknown byte falls back to MUTING_OFF, so a value of 0x05 decodes as off and
         * serializes back as 0x00.
         */
        public static MutingVal fromCode(byte val) {
            for (MutingVal v : MutingVal.values()) {
                if (v.code == val) {
                    return v;
                }
            }

            return MUTING_OFF;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Class representing the muting change
     */
    public class SoundInfoChangeMuting implements SoundInfoChangeTypeBase {
        /**
         * The on/off byte sits right after the data type byte.
         */
        private final int valueIndex = 2;
        MutingVal mutingVal;

        public SoundInfoChangeMuting(byte[] payload) {
            mutingVal = MutingVal.fromCode(payload[valueIndex]);
        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SoundInfoDataType.MUTING.getCode());
            response.write(mutingVal.getCode());

            return response;
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.MUTING;
        }

        public MutingVal getMutingVal() {
            return mutingVal;
        }
    }

    /**
     * Base class for the volume change classes
     */
    public abstract class SoundInfoChangeVolumeBase implements SoundInfoChangeTypeBase {
        private final int valueIndex = 2;
        protected int volume;

        public SoundInfoChangeVolumeBase(byte[] payload) {
            // The stored int goes back through ByteDump.toByte when serialized.
            volume = ByteDump.toUnsignedInt(payload[valueIndex]);
        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            // getType is resolved in each subclass, so the three volume classes share this layout
            // but write their own type code.
            response.write(getType().getCode());
            response.write(ByteDump.toByte(volume));

            return response;
        }

        public int getVolume() {
            return volume;
        }
    }

    /**
     * Class for the volume change object
     */
    public class SoundInfoChangeVolume extends SoundInfoChangeVolumeBase {
        public SoundInfoChangeVolume(byte[] payload) {
            super(payload);
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.VOL_CONTROL;
        }
    }

    /**
     * Class for the SW volume change object
     */
    public class SoundInfoChangeSWVolume extends SoundInfoChangeVolumeBase {
        public SoundInfoChangeSWVolume(byte[] payload) {
            super(payload);
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.SW_VOL_CONTROL;
        }
    }

    /**
     * Class for the rear volume change object
     */
    public class SoundInfoChangeRearVolume extends SoundInfoChangeVolumeBase {
        public SoundInfoChangeRearVolume(byte[] payload) {
            super(payload);
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.REAR_VOL_CONTROL;
        }
    }

    /**
     * Class for the Whole Sound Control object.
     */
    public class SoundInfoChangeWholeSoundControl extends SoundInfoChangeSoundBase {
        /**
         * In this payload, index 2 holds the control value and the detail count follows at index
         * 3.
         */
        private int valueIndex = 2;
        private int value;

        public SoundInfoChangeWholeSoundControl(byte[] payload) {
            // The no-argument super constructor leaves the details unparsed until the payload has
            // been realigned below.
            super();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Assigning the byte straight to an int widens it with its sign, so 0x80 becomes -128.
            value = payload[valueIndex];

            // Copies every byte except index 2, so the count moves from index 3 to index 2 and the
            // details start at 3. That is the layout parseDetails expects; a 10-byte payload with
            // two details becomes 9 bytes.
            for (int i = 0; i < payload.length; ++i) {
                if (valueIndex == i) {
                    continue;
                }

                stream.write(payload[i]);
            }

            parseDetails(stream.toByteArray());
        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SoundInfoDataType.WHOLE_SOUND_CONTROL.getCode());
            response.write(ByteDump.toByte(value));
            // The count byte is placed after the value, restoring the layout the constructor read.
            response.write(ByteDump.toByte(details.size()));

            for (SoundChangeDetail detail : details) {
                detail.write(response);
            }

            return response;
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.WHOLE_SOUND_CONTROL;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Base class definition for the sound control change classes.
     */
    public abstract class SoundInfoChangeSoundBase implements SoundInfoChangeTypeBase {
        private final int valueIndex = 2;
        private final int detailOffset = 3;
        /**
         * Starts empty and parseDetails only appends to it, so each parse adds entries rather than
         * replacing them.
         */
        protected List<SoundChangeDetail> details = new ArrayList<>();

        public SoundInfoChangeSoundBase() {
        }

        public SoundInfoChangeSoundBase(byte[] payload) {
            parseDetails(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ByteArrayOutputStream serialize() {
            // Returns an empty stream; all four sound subclasses shown override it with their own
            // layout.
            return new ByteArrayOutputStream();
        }

        /**
         * Accessor for the details field
         *
         * @return list of detail objects.
         */
        public List<SoundChangeDetail> getDetails() {
            return details;
        }

        protected void parseDetails(byte[] payload) {
            // The detail count is read as an unsigned byte at index 2. Each detail takes three
            // bytes from index 3: category, element, enable/disable. A count of 2 reads indexes
            // 3–5 and 6–8, so the payload must hold at least 3 + 3 × count bytes or indexing
            // throws.
            int num = ByteDump.toUnsignedInt(payload[valueIndex]);
            int writeOffset;

            writeOffset = detailOffset;
            for (int i = 0; i < num; ++i) {
                // The first two bytes form the category/element pair and the third maps through
                // EnableDisableId.fromCode.
                details.add(new SoundChangeDetail(new CategoryIdElementId(payload[writeOffset], payload[writeOffset + 1]), EnableDisableId.fromCode(payload[writeOffset + 2])));

                // each detail is category, element and enable/disable byte
                writeOffset += 3;
            }
        }
    }

    /**
     * Class definition for the decoded detail object.
     */
    public class SoundChangeDetail {
        private CategoryIdElementId categoryElementId;
        private EnableDisableId enableDisableId;

        public SoundChangeDetail(CategoryIdElementId categoryElementId, EnableDisableId enableDisableId) {
            this.categoryElementId = categoryElementId;
            this.enableDisableId = enableDisableId;
        }

        public int getCategoryId() {
            return categoryElementId.getValue();
        }

        public EnableDisableId getEnableDisableId() {
            return enableDisableId;
        }

        /**
         * Writes the pair and then the enable/disable code, in the same order parseDetails reads
         * them.
         */
        public void write(ByteArrayOutputStream stream) {
            categoryElementId.writeTo(stream);
            stream.write(enableDisableId.getCode());
        }
    }

    /**
     * Class definition for the EQ change object.
     */
    public class SoundInfoChangeSoundEQ extends SoundInfoChangeSoundBase {
        public SoundInfoChangeSoundEQ(byte[] payload) {
            super(payload);
        }

        @Override
        public ByteArrayOutputStream serialize() {
            // Rebuilds command code, EQUALIZER code, detail count and details, the shape the
            // constructor parsed. A single detail gives six bytes if the pair writes two.
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SoundInfoDataType.EQUALIZER.getCode());
            response.write(ByteDump.toByte(details.size()));

            for (SoundChangeDetail detail : details) {
                detail.write(response);
            }

            return response;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.EQUALIZER;
        }
    }

    /**
     * Class definition for the sound mode change object.
     */
    public class SoundInfoChangeSoundMode extends SoundInfoChangeSoundBase {
        public SoundInfoChangeSoundMode(byte[] payload) {
            super(payload);
        }

        @Override
        public ByteArrayOutputStream serialize() {
            // Same layout as the equalizer change; only the type code differs.
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SoundInfoDataType.SOUND_MODE.getCode());
            response.write(ByteDump.toByte(details.size()));

            for (SoundChangeDetail detail : details) {
                detail.write(response);
            }

            return response;
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.SOUND_MODE;
        }
    }

    /**
     * Class definition for the sound field change object
     */
    public class SoundInfoChangeSoundField extends SoundInfoChangeSoundBase {

        public SoundInfoChangeSoundField(byte[] payload) {
            super(payload);
        }

        @Override
        public ByteArrayOutputStream serialize() {
            // Same layout as the equalizer change, tagged with the SOUND_FIELD code.
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SoundInfoDataType.SOUND_FIELD.getCode());
            response.write(ByteDump.toByte(details.size()));

            for (SoundChangeDetail detail : details) {
                detail.write(response);
            }

            return response;
        }

        @Override
        public SoundInfoDataType getType() {
            return SoundInfoDataType.SOUND_FIELD;
        }
    }
}
