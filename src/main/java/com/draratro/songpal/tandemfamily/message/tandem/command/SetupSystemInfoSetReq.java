/*
 * Builds and parses a payload that sets one kind of system setup information, keeping a single
 * body object that is chosen by the info type and does the actual byte work. The typed constructor
 * or decode picks the concrete body. The setter methods then forward to it, so a body must exist
 * before any of them are called. Most bodies write the command code, the info-type code, a
 * category/element id, a data-type code, then either a length-prefixed string or a length byte
 * followed by detail bytes. The whole-system variant adds a sequence byte after the first two
 * bytes, and the speaker-action-control variant hands encoding to a target-type object with its
 * own layout.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CandidateId;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlTargetType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetail;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemSetupDataType;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetupSystemInfoSetReq extends Payload {
    // Version
    private final int version = 0x01;


    /**
     * Holds the type-specific content. It stays null until the typed constructor or decode assigns
     * it, and every forwarding setter below dereferences it.
     */
    private SetupSystemInfoSetReqCapabilityDetailBase body = null;

    /**
     * Leaves body null; decode is what fills it when this constructor is used for parsing.
     */
    public SetupSystemInfoSetReq() {
        super(Command.SETUP_SYSTEM_INFO_SET_REQ.getCode());
    }

    /**
     * Creates an empty body for the given info type. An info type not listed in the switch leaves
     * body null, and a null infoType makes the switch itself throw.
     */
    public SetupSystemInfoSetReq(SystemInfoDataType infoType) {
        super(Command.SETUP_SYSTEM_INFO_SET_REQ.getCode());
        switch (infoType) {
            case SPEAKER_SETUP:
                body = new SetupSystemInfoSetReqSpeakerSetup();
                break;
            case DISPLAY:
                body = new SetupSystemInfoSetReqDisplay();
                break;
            case POWER_STATUS:
                body = new SetupSystemInfoSetReqPowerStatus();
                break;
            case CLOCK_TIMER:
                body = new SetupSystemInfoSetReqClockTimer();
                break;
            case WHOLE_SYSTEM_SETUP_INFO:
                body = new SetupSystemInfoSetReqWholeSystemSetupInfo();
                break;
            case ZONE_POWER:
                body = new SetupSystemInfoSetReqZonePower();
                break;
            case SYSTEM:
                body = new SetupSystemInfoSetReqSystem();
                break;
            case C4A:
                body = new SetupSystemInfoSetReqC4A();
                break;
            case LIGHTING:
                body = new SetupSystemInfoSetReqLighting();
                break;
            case SPEAKER_ACTION_CONTROL:
                body = new SetupSystemInfoSetReqSpeakerActionControl();
                break;
            case HARDWARE_KEY_ASSIGNMENT:
                body = new SetupSystemInfoSetReqHardwareKeyAssignment();
                break;
        }
    }

    /**
     * Returns the body's encoding. If body or a field it needs is null, the NullPointerException
     * is caught and null is returned instead of bytes.
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream out;
        try {
            out = body.encodeBody();
        } catch (NullPointerException ex) {
            return null;
        }

        return out;
    }

    @Override
    public void decode(byte[] readBytes) {
        // Byte 0 holds the command code (the encoders write it first) and byte 1 the info type.
        // Each body constructor re-reads the same whole array using absolute offsets, not a slice.
        SystemInfoDataType infoType = SystemInfoDataType.fromCode(readBytes[1]);
        // An info type with no case here leaves body as it was before the call.
        switch (infoType) {
            case SPEAKER_SETUP:
                body = new SetupSystemInfoSetReqSpeakerSetup(readBytes);
                break;
            case DISPLAY:
                body = new SetupSystemInfoSetReqDisplay(readBytes);
                break;
            case POWER_STATUS:
                body = new SetupSystemInfoSetReqPowerStatus(readBytes);
                break;
            case CLOCK_TIMER:
                body = new SetupSystemInfoSetReqClockTimer(readBytes);
                break;
            case WHOLE_SYSTEM_SETUP_INFO:
                body = new SetupSystemInfoSetReqWholeSystemSetupInfo(readBytes);
                break;
            case ZONE_POWER:
                body = new SetupSystemInfoSetReqZonePower(readBytes);
                break;
            case SYSTEM:
                body = new SetupSystemInfoSetReqSystem(readBytes);
                break;
            case C4A:
                body = new SetupSystemInfoSetReqC4A(readBytes);
                break;
            case LIGHTING:
                body = new SetupSystemInfoSetReqLighting(readBytes);
                break;
            case SPEAKER_ACTION_CONTROL:
                body = new SetupSystemInfoSetReqSpeakerActionControl(readBytes);
                break;
        }
    }

    /**
     * Appends to the body's detail list; nothing clears it, so repeated calls accumulate.
     */
    public void addDetail(SystemInfoDetail detail) { body.addDetail(detail); }

    /**
     * Returns null for any other body kind instead of attempting the cast.
     */
    public SetupSystemInfoSetReqSpeakerActionControl getSpeakerActionControl() {
        if (!isSpeakerActionControl()) return null;

        return (SetupSystemInfoSetReqSpeakerActionControl)body;
    }

    public boolean isSpeakerActionControl() {
        return (body instanceof SetupSystemInfoSetReqSpeakerActionControl);
    }

    public boolean isWholeSystemSetupInfo() { return (body instanceof SetupSystemInfoSetReqWholeSystemSetupInfo); }

    /**
     * Builds the id from a single int, whereas decoding builds it from two separate bytes.
     */
    public void setCategoryId(int categoryId) {
        body.setCategoryId(new CategoryIdElementId(categoryId));
    }

    /**
     * Silently ignored unless the body is the whole-system variant, the only one with a sequence
     * byte.
     */
    public void setSequence(int sequence){
        if(!isWholeSystemSetupInfo()) return;
        ((SetupSystemInfoSetReqWholeSystemSetupInfo)body).setSequence(sequence);
    }

    public void setLabel(String label) { body.setLabel(label); }

    public void setDataType(SystemSetupDataType dataType) { body.setDataType(dataType); }

    /**
     * Ignored for other bodies. For speaker action control it also replaces the target data
     * object, so call it before setting an index or face id.
     */
    public void setTargetType(SpeakerActionControlTargetType targetType){
        if(!isSpeakerActionControl()) return;
        ((SetupSystemInfoSetReqSpeakerActionControl)body).setTargetType(targetType);
    }

    /**
     * Only used when encoding with data type GMTUTC_ZONE; other data types ignore the zone text.
     */
    public void setZoneText(String zoneText) {
        body.setZoneText(zoneText);
    }

    /**
     * Byte 2 holds the target type, and the target-specific fields start at byte 3. It reuses the
     * base class's categoryId, dataType and details, but none of the base class's byte layout.
     */
    public class SetupSystemInfoSetReqSpeakerActionControl extends SetupSystemInfoSetReqCapabilityDetailBase {
        /**
         * The target-type byte's position. The nested target classes derive their offsets from it,
         * for example category at 3 and sub-category at 5.
         */
        private int baseOffset = 2;
        private SpeakerActionControlTargetType targetType = SpeakerActionControlTargetType.OUT_OF_RANGE;
        private TargetTypeDataBase targetData;


        public SetupSystemInfoSetReqSpeakerActionControl() {
        }

        public SetupSystemInfoSetReqSpeakerActionControl(byte[] readBytes) {
            // Does not call the decoding base constructor; the chosen target object fills
            // categoryId (and dataType for ELEMENT) itself.
            targetType = SpeakerActionControlTargetType.fromCode(readBytes[baseOffset]);

            // OUT_OF_RANGE leaves targetData null, which makes encodeBody return null through its
            // catch.
            switch(targetType){
                case OUT_OF_RANGE:
                    break;
                case SUB_CATEGORY:
                    targetData = new TargetTypeSubCategory(readBytes);
                    break;
                case FACE:
                    targetData = new TargetTypeFace(readBytes);
                    break;
                case ELEMENT:
                    targetData = new TargetTypeElement(readBytes);
                    break;
            }
        }

        @Override
        protected ByteArrayOutputStream encodeBody() {
            ByteArrayOutputStream out;

            try {
                // Encoding is fully delegated. The target object writes the command code and info
                // type itself instead of going through the base encodeBody.
                out = targetData.encodeBody();
            } catch (NullPointerException ex) {
                return null;
            }

            return out;
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.SPEAKER_ACTION_CONTROL;
        }

        public TargetTypeDataBase getTargetData() {
            return targetData;
        }

        /**
         * Each listed type gets a fresh, empty target object, discarding any index or face id set
         * earlier. OUT_OF_RANGE keeps whatever targetData was there before.
         */
        public void setTargetType(SpeakerActionControlTargetType targetType){
            this.targetType = targetType;
            switch(targetType){
                case OUT_OF_RANGE:
                    break;
                case SUB_CATEGORY:
                    targetData = new TargetTypeSubCategory();
                    break;
                case FACE:
                    targetData = new TargetTypeFace();
                    break;
                case ELEMENT:
                    targetData = new TargetTypeElement();
                    break;
            }
        }

        /**
         * Base for the per-target layouts; being an inner class, its subclasses read the enclosing
         * body's targetType, categoryId, dataType and details directly.
         */
        public abstract class TargetTypeDataBase {
            TargetTypeDataBase() {
            }

            /**
             * The subclasses shown do not use this constructor. When it runs, their offset fields
             * are still zero, because Java runs subclass field initializers only after the
             * superclass constructor returns.
             */
            TargetTypeDataBase(byte[] readBytes){
                decodeBody(readBytes);
            }

            protected abstract ByteArrayOutputStream encodeBody();
            protected abstract void decodeBody(byte[] readBytes);

            /**
             * No-op by default. Sub-category overrides it to set the sub-category id and face
             * overrides it to set the candidate id; element keeps the no-op.
             */
            public void setIndex(int index){

            }

            /**
             * No-op except in the face target.
             */
            public void setFaceId(byte faceId){

            }
        }

        /**
         * Layout: bytes 3–4 are the category id and bytes 5–6 the sub-category id.
         */
        public class TargetTypeSubCategory extends TargetTypeDataBase {
            private CategoryIdElementId subCategoryId;
            private final int categoryIndex = baseOffset+1;
            private final int subCategoryIndex = baseOffset+3;

            public TargetTypeSubCategory() {}

            public TargetTypeSubCategory(byte[] readBytes) {
                // Decode after the index fields have been initialized
                decodeBody(readBytes);
            }

            @Override
            protected ByteArrayOutputStream encodeBody() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Writes the command code, info type and target type, then the ids. categoryId
                // belongs to the enclosing body, so the outer setCategoryId feeds it.
                out.write(commandCode);
                out.write(getInfoType().getCode());
                out.write(targetType.getCode());
                categoryId.writeTo(out);
                // subCategoryId starts null and is only set by decodeBody or setIndex.
                subCategoryId.writeTo(out);

                return out;
            }

            @Override
            protected void decodeBody(byte[] readBytes) {
                categoryId = new CategoryIdElementId(readBytes[categoryIndex], readBytes[categoryIndex + 1]);
                subCategoryId = new CategoryIdElementId(readBytes[subCategoryIndex], readBytes[subCategoryIndex + 1]);
            }

            @Override
            public void setIndex(int index){
                subCategoryId = new CategoryIdElementId(index);
            }
        }

        /**
         * Layout: bytes 3–4 are the category id, byte 5 the face id and byte 6 the candidate id.
         */
        public class TargetTypeFace extends TargetTypeDataBase {
            private final int categoryIndex = baseOffset+1;
            private final int faceIndex = baseOffset+3;
            private final int candidateIndex = baseOffset+4;
            private FaceId faceId;
            private CandidateId candidateId;

            /**
             * Gives both ids default objects, so encodeBody has values even when setIndex and
             * setFaceId are never called.
             */
            public TargetTypeFace() {
                faceId = new FaceId();
                candidateId = new CandidateId();
            }

            public TargetTypeFace(byte[] readBytes) {
                // Decode after the index fields have been initialized
                decodeBody(readBytes);
            }

            @Override
            protected ByteArrayOutputStream encodeBody() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                out.write(commandCode);
                out.write(getInfoType().getCode());
                out.write(targetType.getCode());
                categoryId.writeTo(out);
                out.write(faceId.getValue());
                out.write(candidateId.getValue());

                return out;
            }

            @Override
            protected void decodeBody(byte[] readBytes) {
                categoryId = new CategoryIdElementId(readBytes[categoryIndex], readBytes[categoryIndex + 1]);
                faceId = new FaceId(readBytes[faceIndex]);
                candidateId = new CandidateId(readBytes[candidateIndex]);
            }

            @Override
            public void setIndex(int index){
                // The index is narrowed to a byte, keeping its low 8 bits; for example 200 becomes
                // -56.
                candidateId = new CandidateId((byte)index);
            }

            @Override
            public void setFaceId(byte faceId){
                this.faceId = new FaceId(faceId);
            }
        }

        /**
         * Layout: bytes 3–4 are the category id, byte 5 the data type, byte 6 the detail length,
         * and the detail bytes start at 7.
         */
        public class TargetTypeElement extends TargetTypeDataBase {
            private final int categoryIndex = baseOffset+1;
            final int dataTypeIndex = baseOffset+3;
            final int lengthIndex = baseOffset+4;
            final int dataIndex = baseOffset+5;

            public TargetTypeElement() {}

            public TargetTypeElement(byte[] readBytes) {
                // Decode after the index fields have been initialized
                decodeBody(readBytes);
            }

            @Override
            protected ByteArrayOutputStream encodeBody() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                out.write(commandCode);
                out.write(getInfoType().getCode());
                out.write(targetType.getCode());
                categoryId.writeTo(out);
                // dataType comes from the enclosing body and must be set through setDataType
                // before encoding.
                out.write(dataType.getCode());

                // Details are serialized into a scratch stream first so their length can be
                // written ahead of them. For example, 3 detail bytes give a length byte of 3
                // followed by those 3 bytes.
                ByteArrayOutputStream detail = new ByteArrayOutputStream();
                dataType.writeDetails(detail, details);
                out.write(ByteDump.toByte(detail.toByteArray().length));
                // write(byte[]) is inherited from OutputStream, which declares IOException, so the
                // call needs a try even on a byte array stream.
                try {
                    out.write(detail.toByteArray());
                } catch (IOException e) {
                    // nop
                }

                return out;
            }

            @Override
            protected void decodeBody(byte[] readBytes) {
                categoryId = new CategoryIdElementId(readBytes[categoryIndex], readBytes[categoryIndex + 1]);
                dataType = SystemSetupDataType.fromCode(readBytes[dataTypeIndex]);
                // Read as unsigned so lengths from 128 to 255 stay positive; for example 0xC8
                // gives 200.
                int length = ByteDump.toUnsignedInt(readBytes[lengthIndex]);
                dataType.parseDetails(readBytes, dataIndex, length, details);
            }
        }
    }


    /**
     * Same fields as the base layout, but shifted one byte later: byte 2 is the sequence, bytes
     * 3–4 the category id, byte 5 the data type, byte 6 the length, and data starts at 7.
     */
    public class SetupSystemInfoSetReqWholeSystemSetupInfo extends SetupSystemInfoSetReqCapabilityDetailBase {
        private final int sequenceIndex = 2;
        private final int categoryIndex = 3;
        private final int elementIndex = 4;
        private final int dataTypeIndex = 5;
        private final int lengthIndex = 6;
        private final int dataIndex = 7;

        private int sequence;

        public SetupSystemInfoSetReqWholeSystemSetupInfo() {
        }

        /**
         * Does not call the decoding base constructor, because the base offsets are one byte
         * earlier. For LABEL and GMTUTC_ZONE no text is read here, so the label and zone text stay
         * null.
         */
        public SetupSystemInfoSetReqWholeSystemSetupInfo(byte[] readBytes) {
            // The byte is widened with its sign, so 0xFF gives -1.
            sequence = readBytes[sequenceIndex];
            categoryId = new CategoryIdElementId(readBytes[categoryIndex], readBytes[categoryIndex + 1]);
            dataType = SystemSetupDataType.fromCode(readBytes[dataTypeIndex]);
            int length = ByteDump.toUnsignedInt(readBytes[lengthIndex]);
            if (dataType != SystemSetupDataType.LABEL && dataType != SystemSetupDataType.GMTUTC_ZONE) {
                dataType.parseDetails(readBytes, dataIndex, length, details);
            }
        }

        /**
         * Takes the base encoding and splices the sequence in after its first two bytes. For
         * example, [cmd, type, c0, c1, dt, len, …] becomes [cmd, type, seq, c0, c1, dt, len, …].
         */
        @Override
        ByteArrayOutputStream encodeBody() {
            ByteArrayOutputStream wrapper = new ByteArrayOutputStream();
            ByteArrayOutputStream out = super.encodeBody();

            // Insert the sequence right after the command code and info type
            wrapper.write(out.toByteArray(), 0, sequenceIndex);
            // The sequence is written as one byte.
            wrapper.write(ByteDump.toByte(sequence));

            // Copies the remaining out.size() - 2 bytes unchanged, starting at offset 2.
            wrapper.write(out.toByteArray(), sequenceIndex, out.size() - sequenceIndex);

            return wrapper;
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO;
        }

        public void setSequence(int sequence) { this.sequence = sequence; }
    }

    /**
     * Shared body state and default layout: byte 0 is the command, byte 1 the info type, bytes 2–3
     * the category id, byte 4 the data type, byte 5 the length, and data starts at 6.
     */
    public abstract class SetupSystemInfoSetReqCapabilityDetailBase {
        private final int categoryIndex = 0x02;
        private final int elementIndex = categoryIndex + 1;
        private final int dataTypeIndex = elementIndex + 1;
        private final int lengthIndex = dataTypeIndex + 1;
        private final int dataIndex = lengthIndex + 1;

        protected CategoryIdElementId categoryId;
        /**
         * Starts empty; filled either by addDetail or by parseDetails during decoding.
         */
        protected List<SystemInfoDetail> details = new ArrayList<SystemInfoDetail>();
        protected SystemSetupDataType dataType;
        /**
         * labelText is used only for the LABEL data type and zoneText only for GMTUTC_ZONE.
         */
        private String labelText = null;
        private String zoneText = null;

        /**
         * Requires categoryId and dataType to be set; otherwise it throws NullPointerException,
         * which the outer encodeToStream turns into a null result.
         */
        ByteArrayOutputStream encodeBody() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            out.write(commandCode);
            out.write(getInfoType().getCode());
            categoryId.writeTo(out);
            out.write(dataType.getCode());

            // The two text data types are written as a length-prefixed string, chosen by data
            // type. All other data types go through writeDetails.
            if (SystemSetupDataType.LABEL == dataType || SystemSetupDataType.GMTUTC_ZONE == dataType) {
                StringWriter.writeLengthPrefixedString(SystemSetupDataType.LABEL == dataType ? labelText : zoneText, out, 128);

            } else {
                // Same length-then-bytes scheme as the element target: details go to a scratch
                // stream, then a single length byte, then the bytes.
                ByteArrayOutputStream detail = new ByteArrayOutputStream();
                dataType.writeDetails(detail, details);
                out.write(ByteDump.toByte(detail.toByteArray().length));
                try {
                    out.write(detail.toByteArray());
                } catch (IOException e) {
                    // nop
                }
            }
            return out;
        }

        public abstract SystemInfoDataType getInfoType();

        public SetupSystemInfoSetReqCapabilityDetailBase() {

        }

        /**
         * Used by the simple subclasses. It reads from fixed offsets in the full payload, starting
         * after the command code and info-type bytes.
         */
        public SetupSystemInfoSetReqCapabilityDetailBase(byte[] readBytes) {
            categoryId = new CategoryIdElementId(readBytes[categoryIndex], readBytes[categoryIndex + 1]);
            dataType = SystemSetupDataType.fromCode(readBytes[dataTypeIndex]);

            // Unsigned, so a length byte of 0xFF means 255, not -1.
            int length = ByteDump.toUnsignedInt(readBytes[lengthIndex]);

            if (SystemSetupDataType.LABEL == dataType || SystemSetupDataType.GMTUTC_ZONE == dataType) {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies exactly length bytes starting at dataIndex; a length running past the
                // array end throws IndexOutOfBoundsException.
                baos.write(readBytes, dataIndex, length);
                if (SystemSetupDataType.LABEL == dataType) {
                    // ByteArrayOutputStream.toString() decodes using the platform default charset.
                    labelText = baos.toString();
                } else {
                    zoneText = baos.toString();
                }

            } else {
                dataType.parseDetails(readBytes, dataIndex, length, details);
            }
        }

        public void setCategoryId(CategoryIdElementId categoryId) {
            this.categoryId = categoryId;
        }

        public void setLabel(String labelText) {
            this.labelText = labelText;
        }

        /**
         * The data type decides whether encodeBody writes a string or detail bytes.
         */
        public void setDataType(SystemSetupDataType dataType) {
            this.dataType = dataType;
        }

        public void setZoneText(String zoneText) {
            this.zoneText = zoneText;
        }

        public void addDetail(SystemInfoDetail detail) {
            details.add(detail);
        }
    }

    /**
     * Like the subclasses below, it only fixes the info type; encoding and decoding come from the
     * base class.
     */
    public class SetupSystemInfoSetReqSpeakerSetup extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqSpeakerSetup() {
        }

        public SetupSystemInfoSetReqSpeakerSetup(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.SPEAKER_SETUP;
        }
    }

    /**
     * Fixes the info type to DISPLAY; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqDisplay extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqDisplay() {
        }

        public SetupSystemInfoSetReqDisplay(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.DISPLAY;
        }
    }

    /**
     * Fixes the info type to POWER_STATUS; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqPowerStatus extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqPowerStatus() {
        }

        public SetupSystemInfoSetReqPowerStatus(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.POWER_STATUS;
        }
    }

    /**
     * Fixes the info type to CLOCK_TIMER; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqClockTimer extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqClockTimer() {
        }

        public SetupSystemInfoSetReqClockTimer(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.CLOCK_TIMER;
        }
    }

    /**
     * Fixes the info type to ZONE_POWER; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqZonePower extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqZonePower() {
        }

        public SetupSystemInfoSetReqZonePower(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.ZONE_POWER;
        }
    }

    /**
     * Fixes the info type to SYSTEM; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqSystem extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqSystem() {
        }

        public SetupSystemInfoSetReqSystem(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.SYSTEM;
        }
    }

    /**
     * Fixes the info type to C4A; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqC4A extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqC4A() {
        }

        public SetupSystemInfoSetReqC4A(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.C4A;
        }
    }

    /**
     * Fixes the info type to LIGHTING; encoding and decoding come from the base class.
     */
    public class SetupSystemInfoSetReqLighting extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqLighting() {
        }

        public SetupSystemInfoSetReqLighting(byte[] readBytes) {
            super(readBytes);
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.LIGHTING;
        }
    }

    /**
     * Has only the no-arg constructor, so it is created through the typed outer constructor and
     * encoded with the base layout.
     */
    public class SetupSystemInfoSetReqHardwareKeyAssignment extends SetupSystemInfoSetReqCapabilityDetailBase {


        public SetupSystemInfoSetReqHardwareKeyAssignment() {
        }

        @Override
        public SystemInfoDataType getInfoType() {
            return SystemInfoDataType.HARDWARE_KEY_ASSIGNMENT;
        }
    }


}
