/*
 * Decodes a system-info change message into a typed body and encodes that body back into bytes.
 * decode reads the data type from byte 1 and builds the matching body object, which parses the
 * detail records into a list of SystemSetupChangeDetail entries. encodeToStream then asks that
 * body to rebuild the bytes from the current list. Most bodies share one layout of command, type,
 * count and three-byte records. The whole-system variant carries an extra byte before the count,
 * and the speaker-action-control variant hands off to one of two record layouts chosen by its
 * information type. getDetails, getExtraValue and getSystemInfoDataType dereference the decoded
 * body, so decode must run before them.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.EnableDisableId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlInformationType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of command SETUP_SYSTEM_INFO_CHANGE.
 */
public class SetupSystemInfoChange extends Payload {

    private final int revision = 1;

    /**
     * Set by decode to one body per message; null before decode runs or when the data type is not
     * one of the listed cases.
     */
    private SetupSystemInfoChangeBase changeBody;

    /**
     * One parsed record: a category/element id and its enable/disable state. getKey here is just
     * the category value, and subclasses may widen it.
     */
    public class SystemSetupChangeDetail {
        private CategoryIdElementId categoryId;
        private EnableDisableId enableDisableId;

        public SystemSetupChangeDetail(CategoryIdElementId categoryId, EnableDisableId enableDisableId) {
            this.categoryId = categoryId;
            this.enableDisableId = enableDisableId;
        }

        public int getCategoryId() {
            return categoryId.getValue();
        }

        public EnableDisableId getEnableDisableId() {
            return this.enableDisableId;
        }

        public int getKey() {
            return getCategoryId();
        }
    }

    /**
     * Record from a speaker-action-control change; it adds the information type and a face id, and
     * for FACE records the face id is folded into the key.
     */
    public class SpeakerActionControlChangeDetail extends SystemSetupChangeDetail {
        private SpeakerActionControlInformationType informationType;
        private FaceId faceId;

        /**
         * Packs the low 16 bits of each argument into one int, upper half first; e.g.
         * combine(0x0102, 0x0003) gives 0x01020003. Higher bits of either argument are dropped,
         * and an upper value of 0x8000 or more gives a negative result.
         */
        private int combine(int upper, int lower) {
            int result;
            result = ((upper & 0xFFFF) << 16) + (lower & 0xFFFF);
            return result;
        }

        public SpeakerActionControlChangeDetail(SpeakerActionControlInformationType informationType,
                                                CategoryIdElementId categoryId,
                                                EnableDisableId enableDisableId,
                                                FaceId faceId) {
            super(categoryId, enableDisableId);
            this.informationType = informationType;
            this.faceId = faceId;
        }

        @Override
        public int getKey() {
            // Only FACE records include the face id, so two FACE records with the same category
            // but different faces get distinct keys; every other type keys on the category alone.
            if(this.informationType == SpeakerActionControlInformationType.FACE) {
                return combine(getCategoryId(), this.faceId.getValue());
            } else {
                return getCategoryId();
            }
        }

        public int getFaceIdValue() {
            return faceId.getValue();
        }

        public SpeakerActionControlInformationType getInformationType() {
            return informationType;
        }
    }

    /**
     * No body exists until decode runs, so the accessors that read changeBody need decode first.
     */
    public SetupSystemInfoChange() {
        super(Command.SETUP_SYSTEM_INFO_CHANGE.getCode());
        this.changeBody = null;
    }

    /**
     * Returns the bytes built by the decoded body. Any NullPointerException, including the one
     * raised when no body was decoded, is caught and turned into a null result.
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try {
            return changeBody.serialize();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Picks the body class from the data type in byte 1. Each body constructor parses the same
     * array, which is expected in the layout serialize writes, with the command code at index 0.
     */
    @Override
    public void decode(byte[] payload) {
        SystemInfoDataType type = SystemInfoDataType.fromCode(payload[1]);

        switch (type) {
            case SPEAKER_SETUP:
                changeBody = new SetupSystemInfoChangeSpeakerSetup(payload);
                break;
            case DISPLAY:
                changeBody = new SetupSystemInfoChangeDisplay(payload);
                break;
            case POWER_STATUS:
                changeBody = new SetupSystemInfoChangePowerStatus(payload);
                break;
            case CLOCK_TIMER:
                changeBody = new SetupSystemInfoChangeClockTimer(payload);
                break;
            case WHOLE_SYSTEM_SETUP_INFO:
                changeBody = new SetupSystemInfoChangeWholeSystemSetupInformation(payload);
                break;
            case ZONE_POWER:
                changeBody = new SetupSystemInfoChangeZonePower(payload);
                break;
            case SYSTEM:
                changeBody = new SetupSystemInfoChangeSystem(payload);
                break;
            case C4A:
                changeBody = new SetupSystemInfoChangeC4A(payload);
                break;
            case LIGHTING:
                changeBody = new SetupSystemInfoChangeLighting(payload);
                break;
            case SPEAKER_ACTION_CONTROL:
                changeBody = new SetupSystemInfoChangeSpeakerActionControl(payload);
                break;
            // Unknown types leave changeBody null; isIgnorableChange reports this, and
            // encodeToStream returns null for it.
            default:
                changeBody = null;
                break;
        }
    }

    /**
     * Shared parse and serialize logic for the common layout: command code, data type, detail
     * count at index 2, then three-byte records of category byte, element byte and enable/disable
     * code starting at index 3.
     */
    public abstract class SetupSystemInfoChangeBase {
        /**
         * Private, so a subclass that declares its own countIndex does not change what
         * parseDetails here reads.
         */
        private final int countIndex = 2;
        private final int detailStart = 3;

        private List<SystemSetupChangeDetail> details = null;

        /**
         * Appends to the existing list without clearing it, so details must already be set. A
         * count of 0 adds nothing, and a count larger than the array holds throws
         * ArrayIndexOutOfBoundsException. With a count of 2 it reads records at indexes 3-5 and
         * 6-8.
         */
        protected void parseDetails(byte[] payload) {
            int detailCount = ByteDump.toUnsignedInt(payload[countIndex]);
            int index = detailStart;
            for (int cnt = 0; cnt < detailCount; ++cnt) {
                CategoryIdElementId categoryId = new CategoryIdElementId(payload[index], payload[index + 1]);
                EnableDisableId enableDisableId = EnableDisableId.fromCode(payload[index + 2]);

                details.add(new SystemSetupChangeDetail(categoryId, enableDisableId));

                index += 3;
            }
        }

        /**
         * Used by bodies that parse a modified array or delegate parsing, so the list exists
         * before they fill it.
         */
        public SetupSystemInfoChangeBase() {
            details = new ArrayList<>();
        }

        /**
         * Parses at once, so a subclass passing the raw array has its details filled before its
         * own constructor body runs.
         */
        public SetupSystemInfoChangeBase(byte[] payload) {
            details = new ArrayList<>();
            parseDetails(payload);
        }

        public List<SystemSetupChangeDetail> getDetails() {
            return details;
        }

        public abstract SystemInfoDataType getDataType();

        /**
         * Rebuilds the bytes from the current details list, so edits made through getDetails show
         * up in the output. The count byte is the list size, not the count originally decoded.
         */
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // The command code comes from the enclosing SetupSystemInfoChange instance, since the
            // bodies are inner classes.
            output.write(SetupSystemInfoChange.this.commandCode);
            output.write(getDataType().getCode());

            output.write(ByteDump.toByte(details.size()));

            for (SystemSetupChangeDetail detail : details) {
                detail.categoryId.writeTo(output);
                output.write(detail.enableDisableId.getCode());
            }

            return output;
        }
    }

    public class SetupSystemInfoChangeSpeakerSetup extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeSpeakerSetup(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.SPEAKER_SETUP;
        }
    }

    public class SetupSystemInfoChangeDisplay extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeDisplay(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.DISPLAY;
        }
    }

    public class SetupSystemInfoChangePowerStatus extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangePowerStatus(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.POWER_STATUS;
        }
    }

    public class SetupSystemInfoChangeClockTimer extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeClockTimer(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.CLOCK_TIMER;
        }
    }

    /**
     * Whole-system body: its byte layout has one extra byte at index 2, before the detail count,
     * which is kept separately and not parsed as a record.
     */
    public class SetupSystemInfoChangeWholeSystemSetupInformation extends SetupSystemInfoChangeBase {
        private int extraValue;
        private int extraIndex = 2;

        /**
         * Uses the no-arg base constructor so the raw array is not parsed directly, because its
         * index 2 holds the extra byte rather than the count.
         */
        public SetupSystemInfoChangeWholeSystemSetupInformation(byte[] payload) {
            super();

            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            // The byte is widened with its sign, so a stored 0xFF reads back as -1.
            extraValue = payload[extraIndex]; // extra byte ahead of the detail count, not part of the detail list

            // Copies every byte except index 2, which moves the count to index 2 and the records
            // to index 3, the layout the base parser expects; e.g. {cmd, type, 0x05, 0x01, c, e,
            // s} becomes {cmd, type, 0x01, c, e, s}, one record.
            for (int idx = 0; idx < payload.length; ++idx) {
                if (extraIndex != idx) {
                    buf.write(payload[idx]);
                }
            }

            super.parseDetails(buf.toByteArray());
        }

        /**
         * Takes the common-layout bytes from the base and splices the extra byte back in after the
         * first two, giving command, type, extra, count, records.
         */
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayOutputStream tmp = super.serialize();

            output.write(tmp.toByteArray(), 0, 2);
            output.write(ByteDump.toByte(extraValue)); // re-insert the extra byte at its original position
            output.write(tmp.toByteArray(), 2, tmp.size() - 2);

            return output;
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO;
        }

        public int getExtraValue() {
            return extraValue;
        }
    }

    public class SetupSystemInfoChangeZonePower extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeZonePower(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.ZONE_POWER;
        }
    }

    public class SetupSystemInfoChangeSystem extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeSystem(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.SYSTEM;
        }
    }

    public class SetupSystemInfoChangeC4A extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeC4A(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.C4A;
        }
    }

    public class SetupSystemInfoChangeLighting extends SetupSystemInfoChangeBase {

        public SetupSystemInfoChangeLighting(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.LIGHTING;
        }
    }

    /**
     * Speaker-action-control body: byte 3 holds an information type that selects one of two record
     * layouts. Each layout is handled by a nested object that fills this body's details list and
     * writes the bytes back.
     */
    public class SetupSystemInfoChangeSpeakerActionControl extends SetupSystemInfoChangeBase {

        /**
         * parseDetails runs from this constructor, before any subclass field initializer; the
         * offsets the overrides read are compile-time constants, so their values are already
         * available.
         */
        private abstract class InformationTypeDataBase {
            InformationTypeDataBase(byte[] payload) {
                parseDetails(payload);
            }

            protected abstract ByteArrayOutputStream serialize();
            protected abstract void parseDetails(byte[] payload);
        }

        /**
         * ELEMENT layout: command, data type, count at index 2, the information type once at index
         * 3, then three-byte records of category, element and enable/disable starting at index 4.
         */
        public class InformationTypeElement extends InformationTypeDataBase {
            final int categoryOffset = 1;
            final int elementOffset = 3;
            final int detailStart = 3;

            public InformationTypeElement(byte[] payload){
                super(payload);
            }

            @Override
            protected void parseDetails(byte[] payload) {
                int detailCount = ByteDump.toUnsignedInt(payload[countIndex]);

                List<SystemSetupChangeDetail> details = getDetails();
                // One information type covers the whole message, so every record gets the same
                // type and a default FaceId.
                SpeakerActionControlInformationType type = SpeakerActionControlInformationType.fromCode(payload[typeIndex]);
                // index sits one byte before each record, hence the +1 to +3 offsets: the first
                // record is read from 4, 5, 6 and the second from 7, 8, 9.
                int index = detailStart;
                for (int cnt = 0; cnt < detailCount; ++cnt, index += 3) {
                    CategoryIdElementId categoryId = new CategoryIdElementId(payload[index + 1], payload[index + 2]);

                    EnableDisableId enableDisableId = EnableDisableId.fromCode(payload[index + 3]);

                    details.add(new SpeakerActionControlChangeDetail(type, categoryId, enableDisableId, new FaceId()));
                }
            }

            @Override
            protected ByteArrayOutputStream serialize() {
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                output.write(SetupSystemInfoChange.this.commandCode);
                output.write(getDataType().getCode());

                List<SystemSetupChangeDetail> details = getDetails();

                output.write(ByteDump.toByte(details.size()));
                // Writes the enclosing body's information type, set in its constructor, as the
                // single type byte after the count.
                output.write(informationType.getCode());

                for (SystemSetupChangeDetail detail : details) {
                    // Records of any other detail class are skipped.
                    if (detail instanceof SpeakerActionControlChangeDetail) {
                        detail.categoryId.writeTo(output);
                        output.write(detail.enableDisableId.getCode());
                    }
                }

                return output;
            }
        }

        /**
         * SUB_CATEGORY and FACE layout: command, data type, count at index 2, then five-byte
         * records from index 3, each holding its own information type, category, element, face
         * byte and enable/disable.
         */
        public class InformationTypeSubCategoryOrFace extends InformationTypeDataBase {
            final int categoryOffset = 1;
            final int elementOffset = 3;
            final int faceOffset = 4;
            final int enableOffset = 5;

            public InformationTypeSubCategoryOrFace(byte[] payload) {
                super(payload);
            }

            @Override
            protected void parseDetails(byte[] payload) {
                int detailCount = ByteDump.toUnsignedInt(payload[countIndex]);

                List<SystemSetupChangeDetail> details = getDetails();

                int index = 3;
                for (int cnt = 0; cnt < detailCount; ++cnt) {
                    // The type is read per record. The enclosing constructor chose this layout
                    // from the byte at index 3, which is the first record's type.
                    SpeakerActionControlInformationType type = SpeakerActionControlInformationType.fromCode(payload[index]);

                    CategoryIdElementId categoryId = new CategoryIdElementId(payload[index + categoryOffset], payload[index + 2]);

                    // The face id is built from the record's type and face byte; for FACE records
                    // getKey then combines it with the category.
                    FaceId faceId = FaceId.ofInformationType(type, payload[index + 3]);

                    EnableDisableId enableDisableId = EnableDisableId.fromCode(payload[index + 4]);

                    details.add(new SpeakerActionControlChangeDetail(type, categoryId, enableDisableId, faceId));

                    // Records follow each other with no gap, starting at indexes 3, 8, 13 and so
                    // on.
                    index += 5;
                }
            }

            /**
             * Mirrors parseDetails: for each record it writes the type, category/element, face
             * value and enable/disable, with no shared type byte after the count.
             */
            @Override
            protected ByteArrayOutputStream serialize() {
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                output.write(SetupSystemInfoChange.this.commandCode);
                output.write(getDataType().getCode());

                List<SystemSetupChangeDetail> details = getDetails();

                output.write(ByteDump.toByte(details.size()));

                for (SystemSetupChangeDetail detail : details) {
                    if (detail instanceof SpeakerActionControlChangeDetail) {
                        SpeakerActionControlChangeDetail actionDetail = (SpeakerActionControlChangeDetail) detail;

                        output.write(actionDetail.informationType.getCode());
                        detail.categoryId.writeTo(output);
                        output.write(actionDetail.faceId.getValue());
                        output.write(detail.enableDisableId.getCode());
                    }
                }

                return output;
            }
        }

        /**
         * Distinct from the base class's private countIndex; the nested parsers read these through
         * the enclosing instance.
         */
        final int countIndex = 2;
        final int typeIndex = 3;

        private SpeakerActionControlInformationType informationType;
        private InformationTypeDataBase informationData;

        /**
         * Starts with an empty list from the no-arg base constructor, which the nested object
         * created below fills through getDetails.
         */
        public SetupSystemInfoChangeSpeakerActionControl(byte[] payload) {
            super();

            informationType = SpeakerActionControlInformationType.fromCode(payload[typeIndex]);
            // If fromCode yields a constant other than ELEMENT, SUB_CATEGORY or FACE,
            // informationData stays null and serialize returns null.
            switch (informationType) {
                case ELEMENT:
                    informationData = new InformationTypeElement(payload);
                    break;
                case SUB_CATEGORY:
                case FACE:
                    informationData = new InformationTypeSubCategoryOrFace(payload);
                    break;
            }
        }

        /**
         * Replaces the base layout entirely with the nested object's output; a null
         * informationData gives null through the caught NullPointerException.
         */
        protected ByteArrayOutputStream serialize() {
            try {
                return informationData.serialize();
            } catch (NullPointerException ex) {
                return null;
            }
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.SPEAKER_ACTION_CONTROL;
        }
    }

    /**
     * Returns the body's own list, not a copy. A null body throws NullPointerException, so decode
     * must have found a known data type.
     */
    public List<SystemSetupChangeDetail> getDetails() {
        return changeBody.getDetails();
    }

    /**
     * Returns 0 for every data type except WHOLE_SYSTEM_SETUP_INFO. The cast holds because decode
     * builds only SetupSystemInfoChangeWholeSystemSetupInformation for that type. A null body
     * throws.
     */
    public int getExtraValue() {
        if (changeBody.getDataType() != SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
            return 0;
        }

        return ((SetupSystemInfoChangeWholeSystemSetupInformation) changeBody).getExtraValue();
    }

    /**
     * Throws NullPointerException when decode found no body; isIgnorableChange tells that case
     * apart.
     */
    public SystemInfoDataType getSystemInfoDataType() {
        return changeBody.getDataType();
    }

    /**
     * A change of an unknown data type, for which no body was decoded.
     */
    public boolean isIgnorableChange() {
        return changeBody == null;
    }

    /**
     * False for a null body, since instanceof is false for null.
     */
    public boolean isC4a() {
        return changeBody instanceof SetupSystemInfoChangeC4A;
    }

    /**
     * Like isC4a, false for a null body; true only after decode saw SPEAKER_ACTION_CONTROL.
     */
    public boolean isSpeakerActionControl() {
        return changeBody instanceof SetupSystemInfoChangeSpeakerActionControl;
    }
}
