/*
 * Decodes and encodes the setup-system-info payload. decode keeps a copy of the raw bytes, then
 * parseInfo reads byte 1 as a SystemInfoDataType and builds the matching inner subclass of
 * SetupSystemInfoBase, which parses the whole array in its constructor. The subclasses are
 * non-static inner classes, so serialize can write the enclosing payload's commandCode when
 * rebuilding the bytes, and encodeToStream returns what the current info serializes. Most types
 * share one layout: value, description, enable flag, setup data type and length-prefixed content;
 * the whole-system type adds a count byte, the system type appends dependent entries, and speaker
 * action control uses layouts chosen by an action type. Most outer getters forward to info, so
 * they need a decode that produced a non-null info.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CandidateId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.EnableDisableId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlInformationType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetail;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemSetupDataType;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * システム設定情報のペイロード。data type ごとに中身のクラスが変わる。
 */
public class SetupSystemInfo extends Payload {
    private final int version = 1;

    // ここでバイト列をパースして、それぞれに渡す
    private SetupSystemInfoBase info = null;

    /**
     * Copy of the last array passed to decode, returned by getRawBytes.
     */
    private byte[] rawBytes;

    /**
     * Registers the SETUP_SYSTEM_INFO command code with Payload; info stays null until decode is
     * called.
     */
    public SetupSystemInfo() {
        super(Command.SETUP_SYSTEM_INFO.getCode());
    }

    /**
     * True only when decode built a speaker-action-control info; false for every other type and
     * when info is null, since instanceof is false for null.
     */
    public boolean isSpeakerActionControl() {
        return info instanceof SetupSystemInfoSpeakerActionControl;
    }

    /**
     * Byte 0 holds the command and byte 1 the data type, so the type is chosen from bytes[1] and
     * the whole array, header included, goes to the chosen constructor, which indexes from the
     * start. An array shorter than two bytes, or an index past the end raised while reading a
     * length or count, lands in the catch and leaves info null.
     */
    public void parseInfo(final byte[] bytes){
        try {
            SystemInfoDataType dataType = SystemInfoDataType.fromCode(bytes[1]);
            switch (dataType) {
                case SPEAKER_SETUP:
                    info = new SetupSystemInfoSpeakerSetup(bytes);
                    break;
                case DISPLAY:
                    info = new SetupSystemInfoDisplay(bytes);
                    break;
                case POWER_STATUS:
                    info = new SetupSystemInfoPowerStatus(bytes);
                    break;
                case CLOCK_TIMER:
                    info = new SetupSystemInfoClockTimer(bytes);
                    break;
                case WHOLE_SYSTEM_SETUP_INFO:
                    info = new SetupSystemInfoWholeSystemSetupInformation(bytes);
                    break;
                case ZONE_POWER:
                    info = new SetupSystemInfoZonePower(bytes);
                    break;
                case SYSTEM:
                    info = new SetupSystemInfoSystem(bytes);
                    break;
                case C4A:
                    info = new SetupSystemInfoC4A(bytes);
                    break;
                case LIGHTING:
                    info = new SetupSystemInfoLighting(bytes);
                    break;
                case SPEAKER_ACTION_CONTROL:
                    info = new SetupSystemInfoSpeakerActionControl(bytes);
                    break;
                // A data type without its own subclass leaves info null, so the getters that
                // forward to info cannot be used afterwards.
                default: // ないだろう
                    info = null;

            }
        } catch (IndexOutOfBoundsException e) {
            // 長さや件数がバイト列に収まらない
            info = null;
        }

    }
// 親クラスの値を参照できるクラス
    public abstract class SetupSystemInfoBase {
        // パラメータを保持してね

        public List<DependentInfo> getDependentInfos() {
            // Null for types parsed through the byte constructor unless a subclass fills it, as
            // SetupSystemInfoSystem does; types built through the no-argument constructor get an
            // empty list.
            return dependentInfos;
        }


        /**
         * One dependent entry of the system data type: a 16-bit code plus name and text strings,
         * parsed and written by SetupSystemInfoSystem.
         */
        public class DependentInfo {
            private int code;
            private String name;
            private String text;

            public DependentInfo(int code, String name, String text){
                this.code = code;
                this.name = name;
                this.text = text;
            }

            public int getCode() {
                return code;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Offsets of the common layout as parseBody uses them: headerValue 2 and 3 hold the value,
         * dataTypeIndex 4 the description ID, descriptionIndex 5 the enable/disable ID,
         * enableIndex 6 the system setup data type, lengthIndex 7 the byte count of the content,
         * and payloadIndex 8 is where that content starts.
         */
        private final int headerValue = 2; // 0,1には、コマンドと data type の情報が入っている
        private final int dataTypeIndex = 4;
        private final int descriptionIndex = 5;
        private final int enableIndex = 6;
        /**
         * Protected so SetupSystemInfoSystem can find where the content ends and its dependent
         * block begins.
         */
        protected final int lengthIndex = 7;
        private final int payloadIndex = 8;

        /**
         * Unsigned 16-bit value from bytes 2 and 3; serialize writes only its low 16 bits back.
         */
        private int value;

        private List<SystemInfoDetail> details = null;
        protected List<DependentInfo> dependentInfos = null;

        /**
         * Set only when the setup data type is LABEL.
         */
        private String label = null; // label が含まれている場合
        /**
         * Set only when the setup data type is GMTUTC_ZONE.
         */
        private String extraText = null; // label 以外でテキストが含まれている場合

        /**
         * These defaults remain when parseBody is skipped, as in the speaker-action-control types
         * for fields their layout lacks.
         */
        private DescriptionID descriptionId = DescriptionID.NO_DESCRIPTION;
        private EnableDisableId enableDisableId = EnableDisableId.ENABLE_ID;
        private SystemSetupDataType systemSetupDataType = SystemSetupDataType.NO_EXTRA_DATA;

        /**
         * Used by subclasses whose bytes need reshaping or a different layout before or instead of
         * parseBody; it only creates the empty lists.
         */
        public SetupSystemInfoBase() {
            details = new ArrayList<>();
            dependentInfos = new ArrayList<>();
        }
        /**
         * Parses during construction; parseBody is overridable, so a subclass override runs here,
         * before the subclass constructor body.
         */
        public SetupSystemInfoBase(byte[] bytes) {
            parseBody(bytes);
        }

        /**
         * Writes the layout parseBody reads, in the same order: command code, data type, value
         * high and low bytes, description, enable/disable, setup data type, then the content. For
         * value 0x0123 the two value bytes are 0x01 and 0x23.
         */
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // commandCode is not declared in this class; it resolves through the enclosing
            // SetupSystemInfo instance.
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(getDataType().getCode());
            int writeValue = ( value & 0xff00 ) >> 8;
            byteArrayOutputStream.write( (byte) writeValue  ); //Ans 格納 
            byteArrayOutputStream.write( (byte)  ( value&0xff ) ); //Ans 格納
            byteArrayOutputStream.write( descriptionId.getCode() );
            byteArrayOutputStream.write( enableDisableId.getCode() );
            // data type によって読み出し段数が変わったり、文字列だったりする。
            byteArrayOutputStream.write( systemSetupDataType.getCode() );
            // Text types are written as one length-prefixed string with limit 128: the label for
            // LABEL, the extra text for GMTUTC_ZONE.
            if(SystemSetupDataType.LABEL.equals(systemSetupDataType) || SystemSetupDataType.GMTUTC_ZONE.equals(systemSetupDataType)) {
                // 文字列で label か extra text
                StringWriter.writeLengthPrefixedString(SystemSetupDataType.LABEL.equals(systemSetupDataType) ? label:extraText, byteArrayOutputStream, 128);
            } else {
                // details の長さ
                ByteArrayOutputStream detailsByteArray = new ByteArrayOutputStream();
                // Details go to a scratch stream first so their byte count can precede them,
                // matching the length byte at offset 7 that parseBody reads.
                systemSetupDataType.writeDetails(detailsByteArray, details);
                byteArrayOutputStream.write(ByteDump.toByte(detailsByteArray.toByteArray().length));
                // write(byte[]) is inherited from OutputStream and declares IOException, hence the
                // try; ByteArrayOutputStream itself does not throw it.
                try {
                    byteArrayOutputStream.write(detailsByteArray.toByteArray());
                } catch (IOException e) {
                }
            }
            return byteArrayOutputStream;
        }

        public DescriptionID getDescriptionId() {
            return descriptionId;
        }

        public String getLabel() {
            return label;
        }

        public EnableDisableId getEnableDisableId() {
            return enableDisableId;
        }

        /**
         * Each concrete subclass returns its fixed data type, which serialize writes as byte 1.
         */
        public abstract SystemInfoDataType getDataType();

        public SystemSetupDataType getSystemSetupDataType() {
            return systemSetupDataType;
        }

        public List<SystemInfoDetail> getDetails() {
            return details;
        }

        public int getValue() {
            return value;
        }

        public String getExtraText() {
            return extraText;
        }

        /**
         * Reads the common layout from a full array whose bytes 0 and 1 are the command and data
         * type. The length byte at offset 7 bounds the content in both branches; text is decoded
         * with ByteArrayOutputStream.toString, so with the platform default charset.
         */
        protected void parseBody(byte[] payload) {
            // Read from bytes 2 and 3 in the order serialize writes the high and low bytes.
            value = ByteDump.toUnsignedInt16(payload[headerValue], payload[headerValue+1]);

            descriptionId = DescriptionID.fromCode(payload[dataTypeIndex]);

            enableDisableId = EnableDisableId.fromCode(payload[descriptionIndex]);

            systemSetupDataType = SystemSetupDataType.fromCode(payload[enableIndex]);

            // Reset on each parse because the byte constructor does not run the no-argument
            // constructor that creates the lists.
            details = new ArrayList<>(); // 全ての場合じゃないので
            final int detailLength = ByteDump.toUnsignedInt(payload[lengthIndex]);

            if(SystemSetupDataType.LABEL.equals(systemSetupDataType) || SystemSetupDataType.GMTUTC_ZONE.equals(systemSetupDataType))
            {
                // label か extra data
                ByteArrayOutputStream inner = new ByteArrayOutputStream();
                // ByteArrayOutputStream.write throws IndexOutOfBoundsException when the length
                // runs past the array, which parseInfo catches.
                inner.write(payload, payloadIndex, detailLength);
                if(SystemSetupDataType.LABEL.equals(systemSetupDataType)) {
                    label = inner.toString();
                } else {
                    extraText = inner.toString();
                }
            } else {
                // Detail decoding is left to the setup data type, given the array, start offset 8
                // and the length; it appends into details.
                systemSetupDataType.parseDetails(payload, payloadIndex, detailLength, details);
            }
        }

        public void setDescriptionId(DescriptionID descriptionId) {
            this.descriptionId = descriptionId;
        }

        public void setEnableDisableId(EnableDisableId enableDisableId) {
            this.enableDisableId = enableDisableId;
        }

        public void setSystemSetupDataType(SystemSetupDataType systemSetupDataType) {
            this.systemSetupDataType = systemSetupDataType;
        }

        /**
         * Stores the caller's list itself, so serialize writes whatever the list holds at encode
         * time.
         */
        public void setDetails(List<SystemInfoDetail> details) {
            this.details = details;
        }

        public void setValue(int value){
            this.value = value;
        }

    }
    /**
     * Speaker setup, display, power status, clock timer, zone power, C4A and lighting add nothing
     * to the common layout; each differs only in the data type it reports.
     */
    public class SetupSystemInfoSpeakerSetup extends SetupSystemInfoBase {

        public SetupSystemInfoSpeakerSetup(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.SPEAKER_SETUP;
        }
    }
    public class SetupSystemInfoDisplay extends SetupSystemInfoBase {

        public SetupSystemInfoDisplay(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.DISPLAY;
        }
    }

    public class SetupSystemInfoPowerStatus extends SetupSystemInfoBase {
        public SetupSystemInfoPowerStatus(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.POWER_STATUS;
        }
    }

    public class SetupSystemInfoClockTimer extends SetupSystemInfoBase {

        public SetupSystemInfoClockTimer(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.CLOCK_TIMER;
        }
    }

    /**
     * Whole-system info carries an extra count byte at offset 2, ahead of the common layout. The
     * constructor removes that byte so parseBody sees the usual offsets, and serialize puts it
     * back after the command and data type.
     */
    public class SetupSystemInfoWholeSystemSetupInformation extends SetupSystemInfoBase {
        /**
         * Read from a signed byte, so raw values 0x80 and above become negative.
         */
        private int count;
        private int valueIndex = 2;
        public SetupSystemInfoWholeSystemSetupInformation(final byte[] bytes) {
            // The no-argument constructor is used because parseBody must see the array only after
            // the count byte is removed.
            super();

            // Example: [cmd, type, 3, v0, v1, desc, ...] becomes [cmd, type, v0, v1, desc, ...],
            // with count 3.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            count = bytes[valueIndex];
            for(int i = 0;i<bytes.length;i++) {
                if(valueIndex==i) // countは必要ない
                    continue;
                buf.write(bytes[i]);
            }

            parseBody(buf.toByteArray());
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ByteArrayOutputStream body = super.serialize();
            // Command and data type first, then the count, then the rest of the body from offset
            // 2, restoring the received layout.
            buf.write(body.toByteArray(), 0, 2); // コマンドとデータタイプ

            // Counts outside 1 to 32 after ByteDump.toByte are written as 0, and count itself is
            // overwritten with 0, so getCount can change after encoding.
            if (ByteDump.toByte(count) < 1 || ByteDump.toByte(count) > 32) // ちゃんとした値じゃない
                count = 0;
            buf.write(ByteDump.toByte(count));
            buf.write(body.toByteArray(), 2, body.size()-2);
            return buf;
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO;
        }

        public int getCount() {
            return count;
        }
    }

    public class SetupSystemInfoZonePower extends SetupSystemInfoBase {

        public SetupSystemInfoZonePower(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.ZONE_POWER;
        }
    }

    /**
     * System info appends a dependent block after the common content: a byte with the block
     * length, 0 when there is none, then the entry count and the entries.
     */
    public class SetupSystemInfoSystem extends SetupSystemInfoBase {

        public SetupSystemInfoSystem(byte[] bytes) {
            super(bytes);
        }

        /**
         * The block starts at 8 plus the content length from offset 7; a missing byte or a zero
         * there leaves an empty list. The length byte is only tested against zero, and the loop
         * count comes from the byte after it. Each entry is a 16-bit code, a name length and name
         * bytes, then a text length and text bytes, with cBIndex moved past each part.
         */
        private void parseDependentInfos(byte[] bytes) {
            dependentInfos = new ArrayList<>();
            int detailsLength = ByteDump.toUnsignedInt(bytes[lengthIndex]);

            // 8 + detailsLength + 1の位置からdependentInfosの長さとなる
            if(bytes.length > 8+detailsLength && ByteDump.toUnsignedInt(bytes[8+detailsLength]) != 0) {
                int dependentLength = ByteDump.toUnsignedInt(bytes[8+detailsLength+1]);
                int cBIndex = (8+detailsLength+2);
                int code, nameLength, textLength;
                String name, text;
                for(int n = 0; n<dependentLength; n++) {
                    code = ByteDump.toUnsignedInt16(bytes[cBIndex], bytes[cBIndex+1]);
                    nameLength = ByteDump.toUnsignedInt(bytes[cBIndex+2]);
                    cBIndex = cBIndex + 3;
                    ByteArrayOutputStream tmpName = new ByteArrayOutputStream();
                    tmpName.write(bytes, cBIndex, nameLength);
                    name = tmpName.toString();
                    cBIndex = cBIndex + nameLength;
                    textLength = ByteDump.toUnsignedInt(bytes[cBIndex]);
                    cBIndex = cBIndex + 1;
                    ByteArrayOutputStream tmpText = new ByteArrayOutputStream();
                    tmpText.write(bytes, cBIndex, textLength);
                    text = tmpText.toString();
                    cBIndex = cBIndex +textLength;
                    dependentInfos.add(new DependentInfo(code, name, text));
                }
            }
        }

        /**
         * Mirrors parseDependentInfos: with no entries a single 0 is written; otherwise the block
         * is built in a scratch stream and written after its length byte. Example: one entry with
         * code 0x0102, a two-byte name and a one-byte text builds 01, 01 02, 02, the name bytes,
         * 01, the text byte, eight bytes in all, so 08 goes first. Strings are encoded with
         * getBytes, the platform default charset.
         */
        private ByteArrayOutputStream writeDependentInfos(ByteArrayOutputStream byteArray) {
            ByteArrayOutputStream dependents = new ByteArrayOutputStream();
            if(dependentInfos.size()==0) {
                 byteArray.write(0); // length of dependent
            } else {
                dependents.write(ByteDump.toByte(dependentInfos.size()));
                for (DependentInfo info : dependentInfos) {
                    // code 2バイト
                    int top = (info.code & 0xff00) >> 8;
                    dependents.write((byte) top);
                    dependents.write((byte) (info.code & 0xff));
                    // name
                    dependents.write(ByteDump.toByte(info.name.getBytes().length));
                    for (byte b : info.name.getBytes()) {
                        dependents.write(b);
                    }
                    // text
                    dependents.write(ByteDump.toByte(info.text.getBytes().length));
                    for (byte b : info.text.getBytes()) {
                        dependents.write(b);
                    }
                }
                // byteArrayに格納するdependent
                byteArray.write(ByteDump.toByte(dependents.toByteArray().length));
                try {
                    byteArray.write(dependents.toByteArray());
                } catch (IOException e) {
                }
            }

            return byteArray;
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream ret = super.serialize();
            // The dependent block must follow the common content, because the parser finds it by
            // skipping the content length.
            ret = writeDependentInfos(ret);
            return ret;
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.SYSTEM;
        }

        @Override
        protected void parseBody(byte[] bytes) {
            // The base part is parsed first; the dependent block is located from the length byte
            // it reads. This override runs from the base constructor.
            super.parseBody(bytes);
            parseDependentInfos(bytes);
        }
    }

    public class SetupSystemInfoC4A extends SetupSystemInfoBase {
        public SetupSystemInfoC4A(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.C4A;
        }
    }

    public class SetupSystemInfoLighting extends SetupSystemInfoBase {
        public SetupSystemInfoLighting(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.LIGHTING;
        }
    }

    /**
     * Speaker action control reads and writes its bytes through the action-type layouts of
     * SetupSystemInfoHasPresetBase.
     */
    public class SetupSystemInfoSpeakerActionControl extends SetupSystemInfoHasPresetBase {

        public SetupSystemInfoSpeakerActionControl(byte[] bytes) {
            super(bytes);
        }

        @Override
        public SystemInfoDataType getDataType() {
            return SystemInfoDataType.SPEAKER_ACTION_CONTROL;
        }
    }

    /**
     * Base for data types whose byte 2 is an action type instead of the value: that byte selects
     * one of four InformationType classes, which parse and serialize the rest. Their setValue,
     * setEnableDisableId and similar calls resolve to this enclosing object, so the usual getters
     * report the parsed values.
     */
    public abstract class SetupSystemInfoHasPresetBase extends SetupSystemInfoBase {
        public SetupSystemInfoHasPresetBase(byte[] bytes) {
            // The no-argument constructor skips parseBody, whose fixed offsets do not fit these
            // layouts; details stay empty and descriptionId keeps its default unless the element
            // type sets them.
            super();
            // index is already 2 here because field initializers run right after super(); dataType
            // is kept for the inner serialize methods, which write it as byte 1.
            dataType = getDataType();
            actionType = SpeakerActionControlInformationType.fromCode(bytes[index]);
            // An action type outside the four cases leaves typeData null; serialize then returns
            // null and getInformationTypeValue returns -1.
            switch (actionType) {
                case SUB_CATEGORY:
                    typeData = new InformationTypeSubCategory(bytes);
                    break;
                case PRESET:
                    typeData = new InformationTypePreset(bytes);
                    break;
                case FACE:
                    typeData = new InformationTypeFace(bytes);
                    break;
                case ELEMENT:
                    typeData = new InformationTypeElement(bytes);
                    break;
            }
        }

        /**
         * Packs two 16-bit values into one int, the first in the high half. Example: 0x0003 and
         * 0x0005 give 0x00030005; bits above 16 in either input are dropped.
         */
        private int combine(int short1, int short2) {
            int short1Low = short1 & 0xffff;
            int short2Low = short2 & 0xffff;
            return ((short1Low << 16) + short2Low);
        }

        /**
         * Output comes only from typeData; a null typeData raises the caught NullPointerException
         * and null is returned.
         */
        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = typeData.serialize();
            } catch(NullPointerException e){
                return byteArrayOutputStream;
            }
            return byteArrayOutputStream;
        }

        /**
         * After the value at bytes 3 and 4: byte 5 is the enable/disable ID and bytes 6 and 7 the
         * sub-category code.
         */
        public class InformationTypeSubCategory extends InformationTypeDataBase {
            private int subCategoryCode;
            // Sub-category
            public InformationTypeSubCategory(byte[] bytes) {
                super(bytes);
            }

            @Override
            protected ByteArrayOutputStream serialize() {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(commandCode);
                byteArrayOutputStream.write(dataType.getCode());
                byteArrayOutputStream.write(actionType.getCode());
                // The qualified call is needed: plain getValue here would call this class's
                // override and write the sub-category code instead of the stored value.
                int writeValue = ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff00 ) >> 8;
                byteArrayOutputStream.write( (byte) writeValue  ); //Ans 格納
                byteArrayOutputStream.write( (byte)  ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff ) ); //Ans 格納
                byteArrayOutputStream.write( getEnableDisableId().getCode() );
                writeValue = ( subCategoryCode & 0xff00 ) >> 8;
                byteArrayOutputStream.write( (byte) writeValue  );
                byteArrayOutputStream.write( (byte)  ( subCategoryCode & 0xff ) );
                return byteArrayOutputStream;
            }

            /**
             * Reported to callers through getInformationTypeValue.
             */
            @Override
            public int getValue() {
                return subCategoryCode;
            }

            @Override
            protected void parseBody(byte[] bytes) {
                setValue(ByteDump.toUnsignedInt16(bytes[index+1], bytes[index+2]));
                setEnableDisableId(EnableDisableId.fromCode(bytes[index + 3]));
                subCategoryCode = ByteDump.toUnsignedInt16(bytes[index+4],bytes[index+5]);
            }
        }

        /**
         * After the value: byte 5 enable/disable, byte 6 face count, then a face ID byte and a
         * face type byte per face from byte 7. Example: count 2 reads faces from bytes 7 and 8,
         * then 9 and 10.
         */
        public class InformationTypePreset extends InformationTypeDataBase {
            private List<Face> faces;

            public class Face {
                FaceId faceId;
                FaceType faceType;
                public Face(FaceId faceId, FaceType faceType) {
                    this.faceId = faceId;
                    this.faceType = faceType;
                }

                public FaceId getFaceId() {
                    return faceId;
                }

                public FaceType getFaceType() {
                    return faceType;
                }

                /**
                 * Faces compare by face ID equals and face type identity; hashCode combines the
                 * same two fields, so the two stay consistent.
                 */
                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    Face face = (Face) o;

                    if (faceId != null ? !faceId.equals(face.faceId) : face.faceId != null) return false;
                    return faceType == face.faceType;

                }

                @Override
                public int hashCode() {
                    int result = faceId != null ? faceId.hashCode() : 0;
                    result = 31 * result + (faceType != null ? faceType.hashCode() : 0);
                    return result;
                }
            }

            public InformationTypePreset(byte[] bytes) {
                super(bytes);
            }

            @Override
            protected ByteArrayOutputStream serialize() {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(commandCode);
                byteArrayOutputStream.write(dataType.getCode());
                byteArrayOutputStream.write(actionType.getCode());
                int writeValue = ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff00 ) >> 8;
                byteArrayOutputStream.write( (byte) writeValue  ); //Ans 格納
                byteArrayOutputStream.write( (byte)  ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff ) ); //Ans 格納

                byteArrayOutputStream.write( getEnableDisableId().getCode() );
                // The count goes out as one byte via ByteDump.toByte, then each face in list
                // order, as parseBody reads them.
                int numOfFaces = faces.size();
                byteArrayOutputStream.write( ByteDump.toByte(numOfFaces) );
                for(int n = 0;n<numOfFaces;n++) {
                    Face face = faces.get(n);
                    byteArrayOutputStream.write( face.faceId.getValue() );
                    byteArrayOutputStream.write( face.faceType.getCode() );
                }
                return byteArrayOutputStream;
            }

            @Override
            protected void parseBody(byte[] bytes) {
                setValue(ByteDump.toUnsignedInt16(bytes[index+1], bytes[index+2]));
                setEnableDisableId(EnableDisableId.fromCode(bytes[index + 3]));
                int faceLoop = ByteDump.toUnsignedInt(bytes[index + 4]);
                int cBIndex = index + 5;
                // A fresh list on each parse; faces is filled only here.
                faces = new ArrayList<Face>();
                for(int n=0;n<faceLoop;n++) {
                    FaceId faceId = new FaceId(bytes[cBIndex]);
                    FaceType faceType = FaceType.fromCode(bytes[cBIndex+1]);
                    faces.add(new Face(faceId, faceType));
                    cBIndex = cBIndex + 2;
                }
            }

            public List<Face> getFaces() {
                return faces;
            }
        }

        /**
         * After the value: byte 5 face ID, 6 enable/disable, 7 selected candidate ID, 8 candidate
         * count, then per candidate its ID, enable/disable, a text length and the text bytes.
         */
        public class InformationTypeFace extends InformationTypeDataBase {
            private FaceId faceId;
            private CandidateId candidateId;

            private List<Candidate> candidates;
            public class Candidate {
                CandidateId candidateId;
                EnableDisableId enableId;
                String text;

                public Candidate(CandidateId candidateId, EnableDisableId enableId, String text){
                    this.candidateId = candidateId;
                    this.enableId = enableId;
                    this.text = text;
                }

                public CandidateId getCandidateId() {
                    return candidateId;
                }

                public String getText() {
                    return text;
                }

                /**
                 * Equality covers the candidate ID, the enable flag by identity and the text;
                 * hashCode uses the same three fields.
                 */
                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    Candidate candidate = (Candidate) o;

                    if (candidateId != null ? !candidateId.equals(candidate.candidateId) : candidate.candidateId != null)
                        return false;
                    if (enableId != candidate.enableId) return false;
                    return text != null ? text.equals(candidate.text) : candidate.text == null;

                }

                @Override
                public int hashCode() {
                    int result = candidateId != null ? candidateId.hashCode() : 0;
                    result = 31 * result + (enableId != null ? enableId.hashCode() : 0);
                    result = 31 * result + (text != null ? text.hashCode() : 0);
                    return result;
                }
            }

            public InformationTypeFace(byte[] bytes) {
                super(bytes);
            }

            @Override
            protected ByteArrayOutputStream serialize() {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(commandCode);
                byteArrayOutputStream.write(dataType.getCode());
                byteArrayOutputStream.write(actionType.getCode());
                int writeValue = ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff00 ) >> 8;
                byteArrayOutputStream.write( (byte) writeValue  ); //Ans 格納
                byteArrayOutputStream.write( (byte)  ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff ) ); //Ans 格納
                byteArrayOutputStream.write( faceId.getValue() );
                byteArrayOutputStream.write( getEnableDisableId().getCode() );
                byteArrayOutputStream.write( candidateId.getValue() );
                int numOfCandidate = candidates.size();
                byteArrayOutputStream.write( ByteDump.toByte(numOfCandidate) );
                for(int n = 0;n<numOfCandidate;n++) {
                    Candidate candidate = candidates.get(n);
                    byteArrayOutputStream.write( candidate.candidateId.getValue() );
                    byteArrayOutputStream.write( candidate.enableId.getCode() );
                    StringWriter.writeLengthPrefixedString(candidate.text, byteArrayOutputStream, textLimit);
                }
                return byteArrayOutputStream;
            }

            /**
             * 255 is the largest value the one-byte text length read by parseBody can express.
             */
            final int textLimit = 255;
            /**
             * Reports the selected candidate ID, not the stored 16-bit value.
             */
            @Override
            public int getValue() {
                return candidateId.getValue();
            }


            @Override
            protected void parseBody(byte[] bytes) {
                setValue(ByteDump.toUnsignedInt16(bytes[index+1],bytes[index+2]));
                faceId = new FaceId(bytes[index+3]);
                setEnableDisableId(EnableDisableId.fromCode(bytes[index+4]));
                candidateId = new CandidateId(bytes[index+5]);
                int candidateLoop = ByteDump.toUnsignedInt(bytes[index+6]);
                int cBIndex = index+7;
                candidates = new ArrayList<Candidate>();
                // Each entry takes 3 plus its text length in bytes. Example: text length 4 at
                // cBIndex 9 reads the text from bytes 12 to 15 and moves cBIndex to 16.
                for(int n = 0;n<candidateLoop;n++) {
                    CandidateId id = new CandidateId(bytes[cBIndex]);
                    EnableDisableId enableDisableId = EnableDisableId.fromCode(bytes[cBIndex+1]);
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    int tmpLen = ByteDump.toUnsignedInt(bytes[cBIndex+2]);
                    buf.write(bytes,cBIndex+3,tmpLen );
                    candidates.add(new Candidate(id, enableDisableId, buf.toString()));
                    cBIndex = cBIndex + 3 + tmpLen;
                }
            }

            public List<Candidate> getCandidates() {
                return candidates;
            }

            public FaceId getFaceId() {
                return faceId;
            }
        }

        public class InformationTypeElement extends InformationTypeDataBase {
            /**
             * getValue is not overridden, so getInformationTypeValue gives -1 for this type; the
             * outer getInfoValue uses the stored value instead.
             */
            public InformationTypeElement(byte[] bytes) {
                super(bytes);
            }

            @Override
            protected ByteArrayOutputStream serialize() {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(commandCode);
                byteArrayOutputStream.write(dataType.getCode());
                byteArrayOutputStream.write(actionType.getCode());
                int writeValue = ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff00 ) >> 8;
                byteArrayOutputStream.write( (byte) writeValue );
                byteArrayOutputStream.write( (byte)  ( SetupSystemInfoHasPresetBase.this.getValue() & 0xff ) );
                byteArrayOutputStream.write( getDescriptionId().getCode() );
                byteArrayOutputStream.write( getEnableDisableId().getCode() );
                byteArrayOutputStream.write( getSystemSetupDataType().getCode() );
                // details の長さ
                ByteArrayOutputStream detailsByteArray = new ByteArrayOutputStream();
                getSystemSetupDataType().writeDetails(detailsByteArray, getDetails());
                byteArrayOutputStream.write(ByteDump.toByte(detailsByteArray.toByteArray().length));
                try {
                    byteArrayOutputStream.write(detailsByteArray.toByteArray());
                } catch (IOException e) {
                }
                return byteArrayOutputStream;
            }

            @Override
            protected void parseBody(byte[] bytes) {
                // After the value: byte 5 description ID, 6 enable/disable, 7 setup data type, 8
                // detail length, details from byte 9; the list is stored with setDetails on the
                // enclosing object, where getDetails finds it.
                setValue(ByteDump.toUnsignedInt16(bytes[index+1],bytes[index+2]));
                setDescriptionId( DescriptionID.fromCode( bytes[index+3] ));
                setEnableDisableId( EnableDisableId.fromCode( bytes[index+4] ));
                setSystemSetupDataType(SystemSetupDataType.fromCode( bytes[index+5] ));
                List<SystemInfoDetail> details = new ArrayList<SystemInfoDetail>();
                int detailLength = ByteDump.toUnsignedInt(bytes[index+6]);
                getSystemSetupDataType().parseDetails(bytes, index+7, detailLength, details);
                setDetails(details);
            }
        }

        private abstract class InformationTypeDataBase {
            InformationTypeDataBase(byte[] bytes) {
                // Parses from the constructor through the abstract parseBody, so fields set there
                // have no initializers, which would run afterwards and overwrite them; getValue
                // gives -1 unless overridden.
                parseBody(bytes);
            }
            protected abstract ByteArrayOutputStream serialize();
            public int getValue() {return -1;}
            protected abstract void parseBody(byte[] bytes);
        }


        private InformationTypeDataBase typeData;

        /**
         * Offset of the action type byte; the value follows at index+1 and index+2.
         */
        private int index = 2;
        
        private SystemInfoDataType dataType;
        private SpeakerActionControlInformationType actionType;

        /**
         * -1 when no type data was built or when its type does not override getValue, as with
         * preset and element.
         */
        public int getInformationTypeValue() {
            if(typeData==null)
                return -1;
            return typeData.getValue();
        }


        public SpeakerActionControlInformationType getActionType() {
            return actionType;
        }

        public InformationTypeDataBase getTypeData() {
            return typeData;
        }

        /**
         * For face data the stored value fills the high 16 bits and the face ID the low 16; any
         * other type returns the stored value alone.
         */
        public int getFaceValue() {
            if(typeData instanceof  InformationTypeFace) {
                return combine(getValue(), ((InformationTypeFace)typeData).getFaceId().getValue());
            }
            return getValue();
        }
    }

    /**
     * Forwards to info, so it needs a decoded, non-null info.
     */
    public void setDescriptionId(DescriptionID id){
        info.setDescriptionId(id);
    }
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Null when info is null or when serialize throws NullPointerException.
        try {
            return info.serialize();
        } catch(NullPointerException npe) {
            // nothing to do
            return null;
        }
    }


    @Override
    public void decode(byte[] bytes) {
        // The copy is taken before parsing, so getRawBytes has the received bytes even when
        // parsing leaves info null.
        rawBytes = Arrays.copyOf(bytes, bytes.length);
        parseInfo(bytes);
    }

    /**
     * For speaker action control other than element, returns the type-specific value: the
     * sub-category code, the candidate ID, or -1 for preset or missing type data. Otherwise,
     * element included, it returns the stored 16-bit value.
     */
    public int getInfoValue() {
        if(isSpeakerActionControl()) {
            if(getSpeakerActionControl().getActionType()!= SpeakerActionControlInformationType.ELEMENT) {
                return getSpeakerActionControl().getInformationTypeValue();
            }
        }
        return info.getValue();
    }

    /**
     * Can be null: only the system type fills the list from bytes, and the other types parsed
     * through the common byte constructor leave it null.
     */
    public List<SetupSystemInfoBase.DependentInfo> getDependentInfos() {
        return info.getDependentInfos();
    }

    public DescriptionID getDescriptionId() {
        return info.getDescriptionId();
    }

    /**
     * 0 for every other type, the same value an out-of-range count becomes after encoding.
     */
    public int getWholeSystemCount() {
        if(!(info instanceof SetupSystemInfoWholeSystemSetupInformation)) {
            return 0;
        }
        return ((SetupSystemInfoWholeSystemSetupInformation)info).getCount();
    }

    public String getLabel() {
        return info.getLabel();
    }

    /**
     * Returns the stored copy itself, so changes the caller makes show in later calls.
     */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    /**
     * Null when info is any other type or is null.
     */
    public SetupSystemInfoSpeakerActionControl getSpeakerActionControl() {
        if(!isSpeakerActionControl()) {
            return null;
        }
        return ((SetupSystemInfoSpeakerActionControl)info);
    }

    public EnableDisableId getEnableDisableId() {
        return info.getEnableDisableId();
    }

    public SystemInfoDataType getSystemInfoDataType() {
        return info.getDataType();
    }

    public SystemSetupDataType getSystemSetupDataType() { return info.getSystemSetupDataType();}

    public List<SystemInfoDetail> getDetails() {
        return info.getDetails();
    }

    /**
     * Always the stored 16-bit value, unlike getInfoValue and getFaceValue, which can substitute
     * type-specific values.
     */
    public int getValue() {
        return info.getValue();
    }

    public String getExtraText() {
        return info.getExtraText();
    }

    /**
     * Only face-type speaker action control gets the combined value, stored value high and face ID
     * low; every other case returns the stored value.
     */
    public int getFaceValue() {
        if (isSpeakerActionControl()) {
            if (getSpeakerActionControl().getActionType()== SpeakerActionControlInformationType.FACE) {
                return getSpeakerActionControl().getFaceValue();
            }
        }
        return info.getValue();
    }

}
