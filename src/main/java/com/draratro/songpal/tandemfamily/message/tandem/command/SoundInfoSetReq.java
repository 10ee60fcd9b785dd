/*
 * Builds and parses the parameter bytes of a sound-setting request by handing the work to one of
 * eight handler classes, each tied to one sound data type. A handler is chosen in one of two ways.
 * When building a request to send, the data-type constructor picks it. When receiving, decode
 * reads the data type from byte 1 and lets the handler parse the rest. The public setters then
 * pass values to the current handler, and encodeToStream asks that handler for its bytes, which
 * start with the command code followed by the data-type code. A handler must exist before any
 * setter is used; the no-argument constructor leaves none.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingControl;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingValue;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundControlDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundInfoDetail;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundInfoSetReq extends Payload {
    /**
     * Null after the no-argument constructor, after a data-type constructor for a type with no
     * case below, or after decoding an unmatched type.
     */
    private SoundSetTypeBase typeHandler;

    /**
     * Direction byte for the main, subwoofer and rear volume handlers, written straight after the
     * data-type code.
     */
    public  enum Type1Type2Control {
        VOLUME_DOWN((byte)0x00),
        VOLUME_UP((byte)0x01),
        VOLUME_CONTROL_DEPENDS_ON_VALUE((byte)0x02),
        UNKNOWN((byte)0x07),
        ;

        private final byte code;

        Type1Type2Control(byte code) {
            this.code = code;
        }

        /**
         * Linear search over the constants; any code not listed, e.g. 0x05, maps to UNKNOWN, so
         * re-encoding it writes 0x07 rather than the byte received.
         */
        public static Type1Type2Control fromCode(byte code) {
            for (Type1Type2Control control : values()) {
                if (control.code == code) {
                    return control;
                }
            }
            return UNKNOWN;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Leaves typeHandler null, so this form is only usable once decode has installed a handler.
     */
    public SoundInfoSetReq() {
        super(Command.SOUND_INFO_SET_REQ.getCode());
    }

    public SoundInfoSetReq(SoundInfoDataType dataType) {
        super(Command.SOUND_INFO_SET_REQ.getCode());
        // There is no default branch, so a data type without a case leaves typeHandler null. After
        // that, every setter except setWholeLevel throws NullPointerException.
        switch (dataType) {
            case VOL_CONTROL:
                typeHandler = new SoundSetVolumeControl();
                break;
            case SW_VOL_CONTROL:
                typeHandler = new SoundSetSubwooferVolumeControl();
                break;
            case MUTING:
                typeHandler = new SoundSetMuting();
                break;
            case REAR_VOL_CONTROL:
                typeHandler = new SoundSetRearVolumeControl();
                break;
            case EQUALIZER:
                typeHandler = new SoundSetSoundEQ();
                break;
            case SOUND_MODE:
                typeHandler = new SoundSetSoundMode();
                break;
            case SOUND_FIELD:
                typeHandler = new SoundSetSoundField();
                break;
            case WHOLE_SOUND_CONTROL:
                typeHandler = new SoundSetWholeSoundControl();
                break;
        }
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs;
        // A null handler shows up here as a NullPointerException and becomes a null return. A null
        // field inside a handler, such as an unset control or element id, is caught the same way.
        try {
            bs = typeHandler.toByteStream();
        } catch (NullPointerException e) {
            return null;
        }
        return bs;
    }

    @Override
    public void decode(byte[] parameters) {
        // Byte 0 holds the command code and byte 1 the data type, matching the layout each
        // handler's toByteStream writes; the chosen handler reads from byte 2 onward.
        SoundInfoDataType dataType = SoundInfoDataType.fromCode(parameters[1]);
        switch (dataType) {
            case VOL_CONTROL:
                typeHandler = new SoundSetVolumeControl(parameters);
                break;
            case SW_VOL_CONTROL:
                typeHandler = new SoundSetSubwooferVolumeControl(parameters);
                break;
            case MUTING:
                typeHandler = new SoundSetMuting(parameters);
                break;
            case REAR_VOL_CONTROL:
                typeHandler = new SoundSetRearVolumeControl(parameters);
                break;
            case EQUALIZER:
                typeHandler = new SoundSetSoundEQ(parameters);
                break;
            case SOUND_MODE:
                typeHandler = new SoundSetSoundMode(parameters);
                break;
            case SOUND_FIELD:
                typeHandler = new SoundSetSoundField(parameters);
                break;
            case WHOLE_SOUND_CONTROL:
                typeHandler = new SoundSetWholeSoundControl(parameters);
                break;
            // An unrecognised type clears any earlier handler, so a reused instance does not keep
            // settings from a previous decode.
            default:
                typeHandler = null;
        }
    }
    /**
     * Only the equalizer, sound-mode, sound-field and whole-sound handlers store the detail; the
     * volume and muting handlers ignore it.
     */
    public void applyDetail(SoundInfoDetail detail) {
        typeHandler.addDetail(detail);
    }

    public boolean isWholeSoundControl() {
        return typeHandler instanceof SoundSetWholeSoundControl;
    }

    /**
     * Passed through unchanged; the four detail-carrying handlers build a CategoryIdElementId from
     * it, and the others ignore it.
     */
    public void setElementId(int index) {
        typeHandler.setElementId(index);
    }

    /**
     * Unlike setMuting and setVolume, a handler of the wrong type is skipped silently rather than
     * rejected.
     */
    public void setWholeLevel(int level) {
        if (!isWholeSoundControl()) {
            return;
        }
        SoundSetWholeSoundControl wholeSoundControl = (SoundSetWholeSoundControl)this.typeHandler;
        wholeSoundControl.setLevel(level);
    }

    public void setMuting(final MutingControl control, final MutingValue value) {
        // Only SoundSetMuting reports MUTING, so once this check passes the cast below cannot
        // fail.
        if (this.typeHandler.getDataType() != SoundInfoDataType.MUTING) {
            throw new IllegalArgumentException("Illegal control !!");
        }
        SoundSetMuting muting = (SoundSetMuting)this.typeHandler;
        muting.setControl(control);
        muting.setValue(value);
    }

    /**
     * The detail-carrying handlers keep this and later use its writeDetails to encode their detail
     * list; the volume and muting handlers ignore it.
     */
    public void setControlType(SoundControlDataType controlType) {
        this.typeHandler.setControlType(controlType);
    }

    public boolean setVolume(Type1Type2Control control, int value) {
        // Only the main volume handler is accepted. The subwoofer and rear handlers share its byte
        // layout but have no setters, so they are rejected here. The method returns true whenever
        // it does not throw.
        if (this.typeHandler.getDataType() != SoundInfoDataType.VOL_CONTROL) {
            throw new IllegalArgumentException("Illegal Control !!");
        }
        SoundSetVolumeControl volumeControl = (SoundSetVolumeControl)this.typeHandler;
        volumeControl.setControl(control);
        volumeControl.setValue(value);

        return true;
    }
    /**
     * Shared contract of the eight handlers; each writes its own layout and treats the setters
     * that do not fit that layout as no-ops.
     */
    private interface SoundSetTypeBase {
        ByteArrayOutputStream toByteStream();

        SoundInfoDataType getDataType();

        void setControlType(SoundControlDataType controlType);

        void addDetail(SoundInfoDetail detail);

        void setElementId(int index);
    }

    private class SoundSetVolumeControl implements SoundSetTypeBase {

        // data
        private Type1Type2Control control;
        private int value;

        public SoundSetVolumeControl() {
        }

        /**
         * Parses [command, VOL_CONTROL, control, value]. The value is read as unsigned, so 0x80
         * becomes 128 rather than -128.
         */
        public SoundSetVolumeControl(byte[] parameters) {
            this.control = Type1Type2Control.fromCode(parameters[2]);
            this.value = ByteDump.toUnsignedInt(parameters[3]);
        }

        public void setControl(Type1Type2Control control) {
            this.control = control;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Writes the four bytes in the order the byte-array constructor reads them; control
            // must be set first or getCode throws.
            bs.write(commandCode);
            bs.write(SoundInfoDataType.VOL_CONTROL.getCode());
            bs.write(this.control.getCode());
            bs.write(ByteDump.toByte(value));
            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.VOL_CONTROL;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {}

        @Override
        public void setElementId(int index) {}

        @Override
        public void setControlType(SoundControlDataType controlType) {}
    }
    /**
     * Same four-byte layout as the main volume handler under the SW_VOL_CONTROL code; with no
     * setters, its control and value come only from decoded bytes.
     */
    private class SoundSetSubwooferVolumeControl implements SoundSetTypeBase {

        // data
        private Type1Type2Control control;
        private int value;

        public SoundSetSubwooferVolumeControl() { }

        public SoundSetSubwooferVolumeControl(byte[] parameters) {
            this.control = Type1Type2Control.fromCode(parameters[2]);
            this.value = ByteDump.toUnsignedInt(parameters[3]);
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.SW_VOL_CONTROL.getCode());
            bs.write(this.control.getCode());
            bs.write(ByteDump.toByte(value));
            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.SW_VOL_CONTROL;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {}

        @Override
        public void setElementId(int index) {}

        @Override
        public void setControlType(SoundControlDataType controlType) {}
    }

    private class SoundSetMuting implements SoundSetTypeBase {

        // data
        private MutingControl control;
        private MutingValue value;

        public SoundSetMuting() { }

        /**
         * Parses [command, MUTING, control, value], with both bytes mapped through the enums'
         * fromCode lookups.
         */
        public SoundSetMuting(byte[] parameters) {
            this.control = MutingControl.fromCode(parameters[2]);
            this.value = MutingValue.fromCode(parameters[3]);
        }

        public void setControl(MutingControl control) {
            this.control = control;
        }

        public void setValue(MutingValue value) {
            this.value = value;
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.MUTING.getCode());
            bs.write(this.control.getCode());
            bs.write(this.value.getCode());
            return bs;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {}

        @Override
        public void setElementId(int index) {}

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.MUTING;
        }

        @Override
        public void setControlType(SoundControlDataType controlType) {}
    }

    /**
     * Same four-byte layout as the main volume handler under the REAR_VOL_CONTROL code; it too has
     * no setters, so it only round-trips decoded values.
     */
    private class SoundSetRearVolumeControl implements SoundSetTypeBase {

        // data
        private Type1Type2Control control;
        private int value;

        public SoundSetRearVolumeControl() { }

        public SoundSetRearVolumeControl(byte[] parameters) {
            this.control = Type1Type2Control.fromCode(parameters[2]);
            this.value = ByteDump.toUnsignedInt(parameters[3]);
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.REAR_VOL_CONTROL.getCode());
            bs.write(this.control.getCode());
            bs.write(ByteDump.toByte(value));
            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.REAR_VOL_CONTROL;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {}

        @Override
        public void setElementId(int index) {}

        @Override
        public void setControlType(SoundControlDataType controlType) {}
    }

    public class SoundSetSoundEQ implements SoundSetTypeBase {

        // data
        private SoundControlDataType controlType;
        private List<SoundInfoDetail> details = new ArrayList<SoundInfoDetail>();
        private CategoryIdElementId elementId;

        public SoundSetSoundEQ() { }

        /**
         * Parses [command, EQUALIZER, element id (two bytes), control type, detail length,
         * details...]. The control type reads that many bytes from index 6 into the details list.
         */
        public SoundSetSoundEQ(byte[] parameters) {
            this.elementId = new CategoryIdElementId(parameters[2], parameters[3]);
            this.controlType = SoundControlDataType.fromValue(parameters[4]);
            int length = ByteDump.toUnsignedInt(parameters[5]);
            this.controlType.parseDetails(parameters, 6, length, details);
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.EQUALIZER.getCode());
            this.elementId.writeTo(bs);
            bs.write(this.controlType.getValue());

            // length
            ByteArrayOutputStream detailStream = new ByteArrayOutputStream();
            this.controlType.writeDetails(detailStream, this.details);
            bs.write(ByteDump.toByte(detailStream.toByteArray().length));

            // details
            try {
                bs.write(detailStream.toByteArray());
            } catch (IOException ignored) {}

            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.EQUALIZER;
        }

        @Override
        public void setControlType(SoundControlDataType controlType) {
            this.controlType = controlType;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {
            this.details.add(detail);
        }

        @Override
        public void setElementId(int index) {
            this.elementId = new CategoryIdElementId(index);
        }
    }

    /**
     * Identical to the equalizer handler except that it writes the SOUND_MODE code.
     */
    private class SoundSetSoundMode implements SoundSetTypeBase {

        // data
        private SoundControlDataType controlType;
        private List<SoundInfoDetail> details = new ArrayList<>();
        private CategoryIdElementId elementId;

        public SoundSetSoundMode() { }

        public SoundSetSoundMode(byte[] parameters) {
            this.elementId = new CategoryIdElementId(parameters[2], parameters[3]);
            this.controlType = SoundControlDataType.fromValue(parameters[4]);
            int length = ByteDump.toUnsignedInt(parameters[5]);
            this.controlType.parseDetails(parameters, 6, length, details);
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.SOUND_MODE.getCode());
            this.elementId.writeTo(bs);
            bs.write(this.controlType.getValue());

            // length
            ByteArrayOutputStream detailStream = new ByteArrayOutputStream();
            this.controlType.writeDetails(detailStream, this.details);
            bs.write(ByteDump.toByte(detailStream.toByteArray().length));

            // details
            try {
                bs.write(detailStream.toByteArray());
            } catch (IOException ignored) {}

            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.SOUND_MODE;
        }

        @Override
        public void setControlType(SoundControlDataType controlType) {
            this.controlType = controlType;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {
            this.details.add(detail);
        }

        @Override
        public void setElementId(int index) {
            this.elementId = new CategoryIdElementId(index);
        }
    }

    /**
     * Identical to the equalizer handler except that it writes the SOUND_FIELD code.
     */
    private class SoundSetSoundField implements SoundSetTypeBase {

        // data
        private SoundControlDataType controlType;
        private List<SoundInfoDetail> details = new ArrayList<>();
        private CategoryIdElementId elementId;

        public SoundSetSoundField() { }

        public SoundSetSoundField(byte[] parameters) {
            this.elementId = new CategoryIdElementId(parameters[2], parameters[3]);
            this.controlType = SoundControlDataType.fromValue(parameters[4]);
            int length = ByteDump.toUnsignedInt(parameters[5]);
            this.controlType.parseDetails(parameters, 6, length, details);
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.SOUND_FIELD.getCode());
            this.elementId.writeTo(bs);
            bs.write(this.controlType.getValue());

            // length
            ByteArrayOutputStream detailStream = new ByteArrayOutputStream();
            this.controlType.writeDetails(detailStream, this.details);
            bs.write(ByteDump.toByte(detailStream.toByteArray().length));

            // details
            try {
                bs.write(detailStream.toByteArray());
            } catch (IOException ignored) {}

            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.SOUND_FIELD;
        }

        @Override
        public void setControlType(SoundControlDataType controlType) {
            this.controlType = controlType;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {
            this.details.add(detail);
        }

        @Override
        public void setElementId(int index) {
            this.elementId = new CategoryIdElementId(index);
        }
    }

    /**
     * Like the other detail handlers, but with a level byte after the data-type code. That shifts
     * the element id to index 3, the control type to 5, the length to 6 and the details to 7.
     */
    public class SoundSetWholeSoundControl implements SoundSetTypeBase {

        // data
        private int level;
        private final byte flag = 0x00;
        private SoundControlDataType controlType;
        private List<SoundInfoDetail> details = new ArrayList<>();
        private CategoryIdElementId elementId;

        public SoundSetWholeSoundControl() { }

        public SoundSetWholeSoundControl(byte[] parameters) {
            // The level is read as unsigned and kept as read; the 1-to-32 check applies only when
            // encoding.
            this.level = ByteDump.toUnsignedInt(parameters[2]);
            this.elementId = new CategoryIdElementId(parameters[3], parameters[4]);
            this.controlType = SoundControlDataType.fromValue(parameters[5]);
            int length = ByteDump.toUnsignedInt(parameters[6]);
            this.controlType.parseDetails(parameters, 7, length, details);
        }

        @Override
        public ByteArrayOutputStream toByteStream() {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bs.write(commandCode);
            bs.write(SoundInfoDataType.WHOLE_SOUND_CONTROL.getCode());

            // level range 1...32
            if (1 <= ByteDump.toByte(level) && 32 >= ByteDump.toByte(level)) {
                bs.write(ByteDump.toByte(level));
            } else {
                bs.write(0x00);
            }

            this.elementId.writeTo(bs);

            bs.write(this.controlType.getValue());

            // length
            ByteArrayOutputStream detailStream = new ByteArrayOutputStream();
            this.controlType.writeDetails(detailStream, this.details);
            bs.write(ByteDump.toByte(detailStream.toByteArray().length));

            // details
            try {
                bs.write(detailStream.toByteArray());
            } catch (IOException ignored) {}

            return bs;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.WHOLE_SOUND_CONTROL;
        }

        @Override
        public void setControlType(SoundControlDataType controlType) {
            this.controlType = controlType;
        }

        @Override
        public void addDetail(SoundInfoDetail detail) {
            this.details.add(detail);
        }

        @Override
        public void setElementId(int index) {
            this.elementId = new CategoryIdElementId(index);
        }

        /**
         * Accepts any int; the range check happens only in toByteStream.
         */
        public void setLevel(int level) {
            this.level = level;
        }
    }
}
