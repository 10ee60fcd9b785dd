/*
 * Builds and parses the setup-system-info request payload: a command code byte, a data type byte,
 * then a detail whose layout depends on the type. One private inner class per SystemInfoDataType
 * holds that detail. The data-type constructor or decode picks the class and stores it in the
 * single detail field, which encoding and every setter go through. Encoding writes the command
 * code, then the detail's own encode output, which begins with the data type code. Callers choose
 * a type first, then set the category id and any type-specific values through the public setters.
 * A false return from a setter means the current detail does not accept that value.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlTargetType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * \~japanese <pre>
 * システム情報設定 / SetupSystemInfoReq
 * </pre>
 */
public class SetupSystemInfoReq extends Payload {

    private final int version = 1;

    /**
     * \~japanese <pre>
     * システム情報更新Payloadの種別毎のペイロード
     * </pre>
     **/
    private abstract class SetupSystemInfoReqDetailBase {
        /**
         * Index in a decoded message of the first detail byte. Byte 0 is the command code and byte
         * 1 the data type, as decode reads them, so the category-only types read their two
         * category id bytes from indexes 2 and 3.
         */
        protected int offset = 2;
        /**
         * Left null by the no-argument constructors. It must be set through setCategoryId before
         * encode, because every writeDetail writes it.
         */
        protected CategoryIdElementId categoryId;

        /**
         * Each subclass returns a fixed data type. encode writes its code as the first detail
         * byte, and decode matches it to choose the subclass.
         */
        protected abstract SystemInfoDataType getDataType();

        public SetupSystemInfoReqDetailBase() {
        }

        /**
         * Reads nothing itself; each subclass constructor parses its own fields from the full
         * message array.
         */
        public SetupSystemInfoReqDetailBase(byte[] input) {
        }

        /**
         * Produces the data type code followed by the subclass fields. For example, SPEAKER_SETUP
         * gives its type code, then the category id bytes; encodeToStream places this after the
         * command code.
         */
        protected ByteArrayOutputStream encode() {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(getDataType().getCode());
            writeDetail(outputStream);
            return outputStream;
        }

        /**
         * Subclasses append their fields in wire order, which must match the byte indexes their
         * decoding constructors read.
         */
        protected abstract void writeDetail(ByteArrayOutputStream outputStream);

        /**
         * Builds the category id from a single int, whereas the decoding constructors build it
         * from two raw bytes.
         */
        public void setCategoryId(int categoryId) {
            this.categoryId = new CategoryIdElementId(categoryId);
        }
    }

    /** SpeakerSetup */
    private class SetupSystemInfoReqDetailSpeakerSetup extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailSpeakerSetup() {
        }

        /**
         * Needs at least four bytes in input: indexes 2 and 3 become the category id, and anything
         * after them is ignored.
         */
        public SetupSystemInfoReqDetailSpeakerSetup(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.SPEAKER_SETUP;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** Display */
    private class SetupSystemInfoReqDetailDisplay extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailDisplay() {
        }

        public SetupSystemInfoReqDetailDisplay(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.DISPLAY;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** PowerStatus */
    private class SetupSystemInfoReqDetailPowerStatus extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailPowerStatus() {
        }

        public SetupSystemInfoReqDetailPowerStatus(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.POWER_STATUS;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** ClockTimer */
    private class SetupSystemInfoReqDetailClockTimer extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailClockTimer() {
        }

        public SetupSystemInfoReqDetailClockTimer(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.CLOCK_TIMER;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** WholeSystem Setup Info */
    private class SetupSystemInfoReqDetailOther extends SetupSystemInfoReqDetailBase {
        /**
         * The single whole-system setup byte, sent before the category id. It stays 0x00 unless
         * setValue or decoding changes it.
         */
        int value = 0x00;

        public SetupSystemInfoReqDetailOther() {
        }

        /**
         * The layout differs from the category-only types. Index 2 holds the value, read as
         * unsigned from 0 to 255, so the category id moves to indexes 3 and 4 and offset is not
         * used.
         */
        public SetupSystemInfoReqDetailOther(byte[] input) {
            value = ByteDump.toUnsignedInt(input[2]);
            categoryId = new CategoryIdElementId(input[3], input[4]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so 0x1FF set through
            // setValue goes out as 0xFF.
            outputStream.write(value);
            categoryId.writeTo(outputStream);
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /** Zone power */
    private class SetupSystemInfoReqDetailZonePower extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailZonePower() {
        }

        public SetupSystemInfoReqDetailZonePower(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.ZONE_POWER;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** System */
    private class SetupSystemInfoReqDetailSystem extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailSystem() {
        }

        public SetupSystemInfoReqDetailSystem(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.SYSTEM;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** C4A */
    private class SetupSystemInfoReqDetailC4A extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailC4A() {
        }

        public SetupSystemInfoReqDetailC4A(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.C4A;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** Lighting */
    private class SetupSystemInfoReqDetailLighting extends SetupSystemInfoReqDetailBase {

        public SetupSystemInfoReqDetailLighting() {
        }

        public SetupSystemInfoReqDetailLighting(byte[] input) {
            super(input);
            categoryId = new CategoryIdElementId(input[offset], input[offset + 1]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.LIGHTING;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            categoryId.writeTo(outputStream);
        }
    }

    /** Speaker Action Control */
    private class SetupSystemInfoReqDetailSpeakerActionControl extends SetupSystemInfoReqDetailBase {

        /**
         * Both stay null until they are set or decoded. writeDetail dereferences both, so a
         * request built from the data type needs setTargetType and setFaceId before encoding.
         */
        SpeakerActionControlTargetType targetType;
        FaceId faceId;

        public SetupSystemInfoReqDetailSpeakerActionControl() {
        }

        /**
         * Expects at least six bytes: the target type at index 2, the category id at 3 and 4, and
         * the face id at 5.
         */
        public SetupSystemInfoReqDetailSpeakerActionControl(byte[] input) {
            super(input);
            targetType = SpeakerActionControlTargetType.fromCode(input[2]);
            categoryId = new CategoryIdElementId(input[3], input[4]);
            // The face id is interpreted according to the target type, so the target type has to
            // be decoded first.
            faceId = FaceId.ofTargetType(targetType, input[5]);
        }

        @Override
        protected SystemInfoDataType getDataType() {
            return SystemInfoDataType.SPEAKER_ACTION_CONTROL;
        }

        @Override
        protected void writeDetail(ByteArrayOutputStream outputStream) {
            // Writes in the same order decoding reads: the target type code, the category id, then
            // the face id value.
            outputStream.write(targetType.getCode());
            categoryId.writeTo(outputStream);
            outputStream.write(faceId.getValue());
        }

        public void setFaceId(FaceId faceId) {
            this.faceId = faceId;
        }

        public void setTargetType(SpeakerActionControlTargetType targetType) {
            this.targetType = targetType;
        }
    }

    /**
     * Chosen by the data-type constructor or by decode. After the no-argument constructor it stays
     * null until decode runs, and setCategoryId returns false while it is null.
     */
    private SetupSystemInfoReqDetailBase detail = null;

    /**
     * Leaves detail unset, so decode must run before encoding or any setter call, since both go
     * through detail.
     */
    public SetupSystemInfoReq() {
        super(Command.SETUP_SYSTEM_INFO_REQ.getCode());
    }

    /**
     * Creates an empty detail for the given type. The default branch leaves detail null, so for an
     * unlisted type every setter returns false.
     */
    public SetupSystemInfoReq(SystemInfoDataType dataType) {
        super(Command.SETUP_SYSTEM_INFO_REQ.getCode());
        switch (dataType) {
            case SPEAKER_SETUP:
                detail = new SetupSystemInfoReqDetailSpeakerSetup();
                break;

            case DISPLAY:
                detail = new SetupSystemInfoReqDetailDisplay();
                break;

            case POWER_STATUS:
                detail = new SetupSystemInfoReqDetailPowerStatus();
                break;

            case CLOCK_TIMER:
                detail = new SetupSystemInfoReqDetailClockTimer();
                break;

            case WHOLE_SYSTEM_SETUP_INFO:
                detail = new SetupSystemInfoReqDetailOther();
                break;

            case ZONE_POWER:
                detail = new SetupSystemInfoReqDetailZonePower();
                break;

            case SYSTEM:
                detail = new SetupSystemInfoReqDetailSystem();
                break;

            case C4A:
                detail = new SetupSystemInfoReqDetailC4A();
                break;

            case LIGHTING:
                detail = new SetupSystemInfoReqDetailLighting();
                break;

            case SPEAKER_ACTION_CONTROL:
                detail = new SetupSystemInfoReqDetailSpeakerActionControl();
                break;

            default:
                break;
        }
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // The result is the command code byte followed by the detail bytes, for example
        // commandCode, the SPEAKER_SETUP code, then the category id bytes. detail must already be
        // set here.
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(commandCode);
            // OutputStream declares write(byte[]) as throwing IOException, so the try is needed.
            // If that exception occurs, the method returns null instead of a stream.
            output.write(detail.encode().toByteArray());
            return output;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void decode(byte[] input) {
        // Index 0 holds the command code and is not checked; index 1 selects which detail class
        // parses the rest of the array.
        final SystemInfoDataType dataType = SystemInfoDataType.fromCode(input[1]);
        switch (dataType) {
            case SPEAKER_SETUP:
                detail = new SetupSystemInfoReqDetailSpeakerSetup(input);
                break;

            case DISPLAY:
                detail = new SetupSystemInfoReqDetailDisplay(input);
                break;

            case POWER_STATUS:
                detail = new SetupSystemInfoReqDetailPowerStatus(input);
                break;

            case CLOCK_TIMER:
                detail = new SetupSystemInfoReqDetailClockTimer(input);
                break;

            case WHOLE_SYSTEM_SETUP_INFO:
                detail = new SetupSystemInfoReqDetailOther(input);
                break;

            case ZONE_POWER:
                detail = new SetupSystemInfoReqDetailZonePower(input);
                break;

            case SYSTEM:
                detail = new SetupSystemInfoReqDetailSystem(input);
                break;

            case C4A:
                detail = new SetupSystemInfoReqDetailC4A(input);
                break;

            case LIGHTING:
                detail = new SetupSystemInfoReqDetailLighting(input);
                break;

            case SPEAKER_ACTION_CONTROL:
                detail = new SetupSystemInfoReqDetailSpeakerActionControl(input);
                break;

            // An unlisted type clears detail and discards any earlier one, so the later setters
            // return false.
            default:
                detail = null;
                break;
        }
    }

    /**
     * These type checks on the current detail guard the casts in the narrower setters below.
     */
    public boolean isSpeakerActionControl() {
        return (detail instanceof SetupSystemInfoReqDetailSpeakerActionControl);
    }

    public boolean isWholeSystemSetupInfo() {
        return (detail instanceof SetupSystemInfoReqDetailOther);
    }

    /**
     * \~japanese <pre>
     * カテゴリIDを設定する。
     * </pre>
     * @param categoryId カテゴリID
     * @return 設定に失敗した場合<code>false</code>
     */
    public boolean setCategoryId(int categoryId) {
        // Works for every detail type, because the category id lives in the shared base class.
        if (detail == null) {
            return false;
        }
        detail.setCategoryId(categoryId);
        return true;
    }

    /**
     * \~japanese <pre>
     * FaceIdを設定する。
     * </pre>
     * @param faceId FaceId
     * @return 設定に失敗した場合<code>false</code>
     */
    public boolean setFaceId(FaceId faceId) {
        // Only a speaker action control detail has a face id. For any other detail, or none,
        // nothing changes and false is returned.
        if (isSpeakerActionControl()) {
            ((SetupSystemInfoReqDetailSpeakerActionControl)detail).setFaceId(faceId);
        } else {
            return false;
        }
        return true;
    }

    /**
     * \~japanese <pre>
     * 全体設定情報に設定する値を設定する。
     * </pre>
     * @param value 設定する値
     * @return 設定に失敗した場合<code>false</code>
     */
    public boolean setWholeSystemSetupValue(int value) {
        // Only the whole-system setup detail carries this value, and the int is later written as
        // one byte.
        if (isWholeSystemSetupInfo()) {
            ((SetupSystemInfoReqDetailOther)detail).setValue(value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * \~japanese <pre>
     * SpeakerActionControlの設定先を設定する
     * </pre>
     * @param targetType 設定先
     * @return 設定に失敗した場合<code>false</code>
     */
    public boolean setTargetType(SpeakerActionControlTargetType targetType) {
        // Only the speaker action control detail accepts this. Setting it leaves an already set
        // face id unchanged, even though decoding derives the face id from the target type.
        if (isSpeakerActionControl()) {
            ((SetupSystemInfoReqDetailSpeakerActionControl)detail).setTargetType(targetType);
        } else {
            return false;
        }
        return true;
    }
}
