/*
 * Decodes and re-encodes the CONNECT_USB_INFO payload, whose byte at index 1 selects one of five
 * per-source layouts. decode keeps a copy of the input and passes it to parseInfo, which reads the
 * type byte and builds the matching inner parser over the whole array; that parser becomes
 * currentInfo. encodeToStream delegates to currentInfo.serialize, which writes the command code,
 * type code, entry count and entries back in the layout it read. Callers find the layout with the
 * is... methods or the typed getters, which return null for any other layout.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymodeDataType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payload of CONNECT_USB_INFO.
 */
public class ConnectUsbInfo extends Payload {

    // The type of USB Connect Information Format.
    public enum UsbInfoType {
        /**
         * Codes for the byte at index 1. parseInfo builds a parser for each of the first five, and
         * each parser's serialize writes its own code back at that index. OUT_OF_RANGE has no
         * parser and leaves currentInfo null.
         */
        OPTION_EXISTENCE          ((byte) 0x00),
        DIRECT_OPERATION          ((byte) 0x01),
        PLAYMODE                  ((byte) 0x02),
        LIST_BROWSE               ((byte) 0x03),
        PROGRESS_REPRESENTATION   ((byte) 0x04),
        OUT_OF_RANGE              ((byte) 0xFF),
        ;

        private final byte code;

        UsbInfoType(final byte code) { this.code = code; }

        /**
         * It returns the enum value corresponding to the entered argument.
         * If there is no value, then it will return default value 'OUT_OF_RANGE'.
         *
         * @param code UsbInfoType code
         * @return UsbInfoType enum value
         */
        public static UsbInfoType fromCode(final byte code) {
            // Linear scan over all constants. A byte that matches no listed code comes back as
            // OUT_OF_RANGE, and so does 0xFF itself.
            for (UsbInfoType e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return OUT_OF_RANGE;
        }

        /**
         * It returns UsbInfoType code.
         *
         * @return code
         */
        public byte getCode() { return this.code; }
    }

    // The USB Option
    public enum UsbOption {
        /**
         * Element codes of the option lists read by ConnectUsbInfoOptionExistence. There is no
         * member for 0x00, so a 0x00 element decodes to OUT_OF_RANGE and is written back as 0xFF.
         */
        OPERATION       ((byte) 0x01),
        PLAYMODE_CHANGE ((byte) 0x02),
        BROWSE          ((byte) 0x03),
        PROGRESS        ((byte) 0x04),
        OUT_OF_RANGE    ((byte) 0xFF),
        ;

        private final byte code;

        UsbOption(final byte code) { this.code = code; }

        /**
         * It returns the enum value corresponding to the entered argument.
         * If there is no value, then it will return default value 'OUT_OF_RANGE'.
         *
         * @param code UsbOption code
         * @return UsbOption enum value
         */
        public static UsbOption fromCode(final byte code) {
            // Same fallback rule as UsbInfoType.fromCode. Callers store the returned constant, not
            // the raw byte, so an unknown code is not kept.
            for (UsbOption e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return OUT_OF_RANGE;
        }

        /**
         * It returns UsbOption code.
         *
         * @return code
         */
        public byte getCode() { return this.code; }
    }

    /**
     * Third byte of each entry read by ConnectUsbInfoProgressRepresentation. Unknown bytes decode
     * to OUT_OF_RANGE and are serialized as 0xFF.
     */
    public enum ProgressRepresentation {
        NOTHING                 ((byte) 0x00),
        PROGRESS_ONLY           ((byte) 0x01),
        PROGRESS_AND_SEEK       ((byte) 0x02),
        OUT_OF_RANGE            ((byte) 0xFF),
        ;

        private final byte code;

        ProgressRepresentation(final byte code) { this.code = code; }

        /**
         * It returns the enum value corresponding to the entered argument.
         * If there is no value, then it will return default value 'OUT_OF_RANGE'.
         *
         * @param code ProgressRepresentation code
         * @return ProgressRepresentation enum value
         */
        public static ProgressRepresentation fromCode(final byte code) {
            for (ProgressRepresentation e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return OUT_OF_RANGE;
        }

        /**
         * It returns ProgressRepresentation code.
         *
         * @return code
         */
        public byte getCode() { return this.code; }
    }

    // The information on playback setting which a player supports in each source.
    public class ConnectUsbInfoPlaymode extends ConnectUsbInfoBase {
        /**
         * One decoded entry: the source and the playmode types listed for it, in input order. The
         * list passed in is stored and returned as is.
         */
        public class SupportedPlaymode {

            private SourceId sourceId;
            private List<UsbPlaymodeDataType> playmodeTypes;

            public SupportedPlaymode(SourceId id, List<UsbPlaymodeDataType> types){
                this.sourceId = id;
                this.playmodeTypes = types;
            }
            public List<UsbPlaymodeDataType> getPlaymodeTypes() {
                return playmodeTypes;
            }

            public SourceId getSourceId() {
                return sourceId;
            }

        }

        /**
         * Index of the entry count. Byte 0 is the command code and byte 1 the info type, because
         * the constructor receives the whole payload.
         */
        private final int offset = 2;
        private int count = 0;
        private List<SupportedPlaymode> supportedPlaymodes = new ArrayList<SupportedPlaymode>();

        /**
         * Constructor.
         * @param data binary data.
         */
        public ConnectUsbInfoPlaymode(byte[] data) {

            // Payloads of two bytes or fewer give count 0, so no entries are read.
            this.count = data.length > offset ? ByteDump.toUnsignedInt(data[offset]) : 0;

            // Each entry is a source byte, a list length byte, then that many playmode codes.
            // These two indices point at the first two bytes of the current entry.
            int srcIDOffset = 3;
            int typeLengthOffset = 4;

            for (int i = 0; i < this.count; i++) {
                // Stops when the source and length bytes of the next entry are not both present,
                // keeping the entries already read.
                if (srcIDOffset + 1 >= data.length) {
                    break;
                }

                SourceId sourceId = SourceId.fromByteCode(data[srcIDOffset]);
                List<UsbPlaymodeDataType> playmodeTypes = new ArrayList<UsbPlaymodeDataType>();

                int typeCount = ByteDump.toUnsignedInt(data[srcIDOffset + 1]);
                // The last code of this entry sits at typeLengthOffset + typeCount, so the whole
                // list must fit before any code is read. Otherwise parsing stops here without
                // adding this entry.
                if (typeLengthOffset + typeCount >= data.length) {
                    break;
                }

                // j starts at 1 because typeLengthOffset points at the length byte, not at the
                // first code.
                for (int j = 1; j <= typeCount; j++) {
                    byte pm_code = data[typeLengthOffset + j];
                    playmodeTypes.add(UsbPlaymodeDataType.fromCode(pm_code));
                }

                this.supportedPlaymodes.add(new SupportedPlaymode(sourceId, playmodeTypes));

                // Update offsets for next combination
                int typeListLength = ByteDump.toUnsignedInt(data[typeLengthOffset]);
                // typeListLength is read from the same byte as typeCount, since typeLengthOffset
                // equals srcIDOffset + 1, so the next entry starts count + 2 bytes later. Example:
                // for [cmd, 0x02, 2, A, 2, m1, m2, B, 1, m3], entry A takes m1 and m2 at indices 5
                // and 6. srcIDOffset then moves from 3 to 7, and entry B takes m3 at index 9.
                srcIDOffset += (typeListLength + 2);
                typeLengthOffset = srcIDOffset + 1;
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            // Writes the layout the constructor reads: command code, 0x02, entry count, then for
            // each entry the source byte, list length and codes. The count is taken from the list,
            // so entries dropped during decode are not counted.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandCode);
            data.write(ConnectUsbInfo.UsbInfoType.PLAYMODE.getCode());

            // Number of supported playmodes
            data.write(ByteDump.toByte(this.supportedPlaymodes.size()));

            for (SupportedPlaymode pm : this.supportedPlaymodes) {
                data.write(pm.getSourceId().byteCode());
                List<UsbPlaymodeDataType> pmCodes = pm.getPlaymodeTypes();
                data.write(ByteDump.toByte(pmCodes.size()));
                for (UsbPlaymodeDataType type : pmCodes) {
                    data.write(type.getCode());
                }
            }
            return data;
        }
        public List<SupportedPlaymode> getSupportedPlaymodes() {
            return supportedPlaymodes;
        }
    }

    /**
     * Common supertype held in currentInfo. The subclasses are inner classes, so their serialize
     * can write commandCode of the enclosing payload, and creating one requires a ConnectUsbInfo
     * instance.
     */
    private abstract class ConnectUsbInfoBase {
        abstract ByteArrayOutputStream serialize();
    }

    // The information on direct operation which a player supports in each source.
    public class ConnectUsbInfoDirectOperation extends ConnectUsbInfoBase{
        private final int offset = 2;
        private int count = 0;
        private List<SupportedOperation> supportedOperations = new ArrayList<SupportedOperation>();

        /**
         * Constructor.
         * @param data binary data.
         */
        public ConnectUsbInfoDirectOperation(byte[] data) {

            // Same layout and bounds rules as ConnectUsbInfoPlaymode: count at index 2, then
            // entries of a source byte, a length byte and that many operation codes. Parsing stops
            // at the first entry that would run past the array.
            this.count = data.length > offset ? ByteDump.toUnsignedInt(data[offset]) : 0;

            int srcIDOffset = 3;
            int operationLengthOffset = 4;

            for (int i = 0; i < this.count; i++) {
                if (srcIDOffset + 1 >= data.length) {
                    break;
                }

                SourceId sourceId = SourceId.fromByteCode(data[srcIDOffset]);
                List<SourceOperation> operations = new ArrayList<SourceOperation>();

                int operationCount = ByteDump.toUnsignedInt(data[srcIDOffset + 1]);
                if (operationLengthOffset + operationCount >= data.length) {
                    break;
                }

                for (int j = 1; j <= operationCount; j++) {
                    byte pm_code = data[operationLengthOffset + j];
                    operations.add(SourceOperation.fromCode(pm_code));
                }

                this.supportedOperations.add(new SupportedOperation(sourceId, operations));

                // Update offsets for next combination
                int operationListLength = ByteDump.toUnsignedInt(data[operationLengthOffset]);
                srcIDOffset += (operationListLength + 2);
                operationLengthOffset = srcIDOffset + 1;
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            // Writes the command code, 0x01 and the entry count, then for each entry the source,
            // list length and SourceOperation codes.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandCode);
            data.write(UsbInfoType.DIRECT_OPERATION.getCode());

            // Number of supported operations
            data.write(ByteDump.toByte(this.supportedOperations.size()));

            for (SupportedOperation pm : this.supportedOperations) {
                data.write(pm.getSourceId().byteCode());
                List<SourceOperation> pmCodes = pm.getOperations();
                data.write(ByteDump.toByte(pmCodes.size()));
                for (SourceOperation operation : pmCodes) {
                    data.write(operation.getCode());
                }
            }
            return data;
        }

        public List<SupportedOperation> getSupportedOperations() {
            return supportedOperations;
        }

        /**
         * One entry: a source and its operations in input order. The list is stored as given.
         */
        public class SupportedOperation {

            private SourceId sourceId;
            private List<SourceOperation> operations;

            public SupportedOperation(SourceId id, List<SourceOperation> ops) {
                this.sourceId = id;
                this.operations = ops;
            }

            public List<SourceOperation> getOperations() {
                return operations;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }

    // The information on support existence which a player supports about each USB option.
    public class ConnectUsbInfoOptionExistence extends ConnectUsbInfoBase{

        /**
         * One entry: a source and the UsbOption values listed for it, in input order.
         */
        public class SupportedOption {

            private SourceId sourceId;
            private List<UsbOption> usbOptions;

            public SupportedOption(SourceId id, List<UsbOption> options) {
                this.sourceId = id;
                this.usbOptions = options;
            }

            public List<UsbOption> getUsbOptions() {
                return usbOptions;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }

        private final int offset = 2;
        private int count = 0;
        private List<SupportedOption> supportedOptions = new ArrayList<SupportedOption>();

        /**
         * Constructor.
         * @param data binary data.
         */

        public ConnectUsbInfoOptionExistence(byte[] data) {

            // Parsed the same way as the other list layouts: count at index 2, and each entry a
            // source byte, a length byte and that many option codes. Parsing stops early when an
            // entry would run past the end.
            this.count = data.length > offset ? ByteDump.toUnsignedInt(data[offset]) : 0;

            int srcIDOffset = 3;
            int optionLengthOffset = 4;

            for (int i = 0; i < this.count; i++) {
                if (srcIDOffset + 1 >= data.length) {
                    break;
                }

                SourceId sourceId = SourceId.fromByteCode(data[srcIDOffset]);
                List<UsbOption> options = new ArrayList<UsbOption>();

                int optionCount = ByteDump.toUnsignedInt(data[srcIDOffset + 1]);
                if (optionLengthOffset + optionCount >= data.length) {
                    break;
                }

                // Each option byte goes through UsbOption.fromCode, so 0x00 or any unlisted byte
                // is kept as OUT_OF_RANGE.
                for (int j = 1; j <= optionCount; j++) {
                    byte op_code = data[optionLengthOffset + j];
                    UsbOption usbOption = UsbOption.fromCode(op_code);
                    options.add(usbOption);
                }

                this.supportedOptions.add(new SupportedOption(sourceId, options));

                // Update offsets for next combination
                int optionListLength = ByteDump.toUnsignedInt(data[optionLengthOffset]);
                srcIDOffset += (optionListLength + 2);
                optionLengthOffset = srcIDOffset + 1;
            }

        }

        @Override
        protected ByteArrayOutputStream serialize() {
            // Writes the command code, 0x00 and the entry count, then for each entry the source,
            // option count and option codes.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandCode);
            data.write(UsbInfoType.OPTION_EXISTENCE.getCode());

            // Number of supported options
            data.write(ByteDump.toByte(this.supportedOptions.size()));

            for (SupportedOption pm : this.supportedOptions) {
                data.write(pm.getSourceId().byteCode());
                List<UsbOption> pmCodes = pm.getUsbOptions();
                data.write(ByteDump.toByte(pmCodes.size()));
                for (UsbOption operation : pmCodes) {
                    data.write(operation.getCode());
                }
            }
            return data;
        }

        public List<SupportedOption> getSupportedOptions() {
            return supportedOptions;
        }
    }

    /**
     * Request-order byte of a list-browse entry. With no out-of-range member, an unknown byte
     * decodes to CAPABLE_OF_GETTING_FROM_ANY_PARTS and is written back as 0x00.
     */
    public enum ItemRequestOrder {
        CAPABLE_OF_GETTING_FROM_ANY_PARTS             ((byte) 0x00),
        ASCENDING_ORDER_ONLY                          ((byte) 0x01),
        ;

        private final byte code;

        ItemRequestOrder(final byte code) {this.code = code; }

        /**
         * It returns the enum value corresponding to the entered argument.
         * If there is no value, then it will return default value 'CAPABLE_OF_GETTING_FROM_ANY_PARTS'.
         *
         * @param code ItemRequestOrder code
         * @return ItemRequestOrder enum value
         */
        public static ItemRequestOrder fromCode(final byte code) {
            for (ItemRequestOrder e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return CAPABLE_OF_GETTING_FROM_ANY_PARTS;
        }

        /**
         * It returns ItemRequestOrder code.
         *
         * @return code
         */
        public byte getCode() { return this.code; }
    }

    /**
     * Optional sixth byte of a list-browse entry, present only when the entry's size byte is 4.
     * Entries without it also get NOT_BROWSABLE.
     */
    public enum NecessitySrcSelection {
        NOT_BROWSABLE                 ((byte) 0x00),
        BROWSABLE                     ((byte) 0x01),
        ;

        private final byte code;

        NecessitySrcSelection(final byte code) {this.code = code; }

        /**
         * It returns the enum value corresponding to the entered argument.
         * If there is no value, then it will return default value 'NOT_BROWSABLE'.
         *
         * @param code NecessitySrcSelection code
         * @return NecessitySrcSelection enum value
         */
        public static NecessitySrcSelection fromCode(final byte code) {
            for (NecessitySrcSelection e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return NOT_BROWSABLE;
        }

        /**
         * It returns NecessitySrcSelection code.
         *
         * @return code
         */
        public byte getCode() { return this.code; }
    }

    /**
     * List-browse information: a count at index 2, then entries of source, size, request order and
     * a two-byte offset value. An entry also has a necessity byte when its size byte is 4.
     * serialize writes each decoded entry back in the same shape, chosen by the stored size.
     */
    public class ConnectUsbInfoListBrowse extends ConnectUsbInfoBase {

        public class SupportedBrowseItem {

            private SourceId sourceId;
            private int size;
            private ItemRequestOrder requestOrder;
            /**
             * Two-byte value taken from the entry, not a position inside the payload.
             */
            private int offset;
            private NecessitySrcSelection necessitySrcSelection;

            //Constructor for Size != 4
            public SupportedBrowseItem(SourceId id, int size, ItemRequestOrder order, int offset) {
                this.sourceId = id;
                this.size = size;
                this.requestOrder = order;
                this.offset = offset;
                this.necessitySrcSelection = NecessitySrcSelection.NOT_BROWSABLE;
            }

            //Constructor for Size == 4
            public SupportedBrowseItem(SourceId id, int size, ItemRequestOrder order, int offset, NecessitySrcSelection necessity) {
                this.sourceId = id;
                this.size = size;
                this.requestOrder = order;
                this.offset = offset;
                this.necessitySrcSelection = necessity;
            }

            public ItemRequestOrder getRequestOrder() {
                return requestOrder;
            }

            public NecessitySrcSelection getNecessitySrcSelection() {
                return necessitySrcSelection;
            }

            public int getOffset() {
                return offset;
            }

            public int getSize() {
                return size;
            }

            public SourceId getSourceId() {
                return sourceId;
            }

        }

        /**
         * Index of the entry count in the whole payload.
         */
        private final int offset = 2;
        private List<SupportedBrowseItem> supportedBrowseItems = new ArrayList<SupportedBrowseItem>();

        public ConnectUsbInfoListBrowse(byte[] data) {

            int count = data.length > offset ? ByteDump.toUnsignedInt(data[offset]) : 0;

            // Indices of the six possible bytes of the current entry. They all move by the same
            // step, so each keeps its position relative to the entry start.
            int srcIDOffset = 3;
            int sizeOffset = 4;
            int orderOffset = 5;
            int offsetFirstOffset = 6;
            int offsetSecondOffset = 7;
            int necessitySrcSelectionOffset = 8;

            for (int i = 0; i < count; i++) {
                // The bytes up to the second offset byte must be present. Otherwise parsing stops
                // and keeps the entries read so far.
                if (offsetSecondOffset >= data.length) {
                    break;
                }
                SourceId id = SourceId.fromByteCode(data[srcIDOffset]);
                int size = ByteDump.toUnsignedInt(data[sizeOffset]);

                SupportedBrowseItem supportedBrowseItem = null;

                // A size byte of 4 marks a six-byte entry with a necessity byte. Any other size,
                // including 0, is read as a five-byte entry.
                if (size == 4) {
                    // The extra byte must also be present before the entry is built.
                    if (necessitySrcSelectionOffset >= data.length) {
                        break;
                    }
                    // Combines the two offset bytes with ByteDump.toUnsignedInt16. serialize
                    // writes them back high byte first.
                    int currentOffset = ByteDump.toUnsignedInt16(data[offsetFirstOffset], data[offsetSecondOffset]);

                    ItemRequestOrder order = ItemRequestOrder.fromCode(data[orderOffset]);
                    NecessitySrcSelection selection = NecessitySrcSelection.fromCode(data[necessitySrcSelectionOffset]);
                    supportedBrowseItem = new SupportedBrowseItem(id, size, order, currentOffset, selection);

                    // Six-byte entry: every index moves to the same position in the next entry.
                    // Example: if the first entry spans indices 3 to 8, the next source byte is
                    // read at 9.
                    srcIDOffset += 6;
                    sizeOffset += 6;
                    orderOffset += 6;
                    offsetFirstOffset += 6;
                    offsetSecondOffset += 6;
                    necessitySrcSelectionOffset += 6;

                } else {
                    int currentOffset = ByteDump.toUnsignedInt16(data[offsetFirstOffset], data[offsetSecondOffset]);

                    ItemRequestOrder order = ItemRequestOrder.fromCode(data[orderOffset]);
                    supportedBrowseItem = new SupportedBrowseItem(id, size, order, currentOffset);

                    // Five-byte entry. necessitySrcSelectionOffset moves too, so it stays at
                    // position 5 of the next entry. Example: if the first entry spans indices 3 to
                    // 7, the next source byte is read at 8.
                    srcIDOffset += 5;
                    sizeOffset += 5;
                    orderOffset += 5;
                    offsetFirstOffset += 5;
                    offsetSecondOffset += 5;
                    necessitySrcSelectionOffset += 5;
                }
                this.supportedBrowseItems.add(supportedBrowseItem);

            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandCode);
            data.write(UsbInfoType.LIST_BROWSE.getCode());
            data.write(ByteDump.toByte(this.supportedBrowseItems.size()));

            // The stored size picks the layout again. An entry decoded with size 4 is written back
            // with its necessity byte, and any other size is written without it.
            for (SupportedBrowseItem tmp : this.supportedBrowseItems) {
                if (tmp.getSize() == 4) {
                    data.write(tmp.getSourceId().byteCode());
                    data.write(ByteDump.toByte(tmp.getSize()));
                    data.write(tmp.getRequestOrder().getCode());
                    // Example: offset 0x0123 is written as 0x01 then 0x23. Bits above the low 16
                    // are dropped by the masks.
                    data.write((tmp.getOffset() & 0xFF00) >> 8); // MSB of offset
                    data.write(tmp.getOffset() & 0x00FF); // LSB of offset
                    data.write(tmp.getNecessitySrcSelection().getCode());
                } else {
                    data.write(tmp.getSourceId().byteCode());
                    data.write(ByteDump.toByte(tmp.getSize()));
                    data.write(tmp.getRequestOrder().getCode());
                    data.write((tmp.getOffset() & 0xFF00) >> 8); // MSB of offset
                    data.write(tmp.getOffset() & 0x00FF); // LSB of offset
                }
            }

            return data;
        }

        public List<SupportedBrowseItem> getSupportedBrowseItems() {
            return supportedBrowseItems;
        }
    }

    /**
     * Progress information: a count at index 2, then three-byte entries of source, progress value
     * and representation code.
     */
    public class ConnectUsbInfoProgressRepresentation extends ConnectUsbInfoBase {

        public class SupportedProgress {

            private SourceId sourceId;
            /**
             * Middle byte of the entry. The constructor parameter named size is stored here.
             */
            private int value;
            private ProgressRepresentation representation;

            public SupportedProgress(SourceId id, int size, ProgressRepresentation rep) {
                this.sourceId = id;
                this.value = size;
                this.representation = rep;
            }

            public ProgressRepresentation getRepresentation() {
                return representation;
            }

            public int getValue() {
                return value;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }

        private final int offset = 2;
        private List<SupportedProgress> supportedProgressList = new ArrayList<SupportedProgress>();

        public ConnectUsbInfoProgressRepresentation(byte[] data) {

            // Payloads of two bytes or fewer give no entries.
            int count = data.length > offset ? ByteDump.toUnsignedInt(data[offset]) : 0;

            int srcIDOffset = 3;
            int progressOffset = 4;
            int representationOffset = 5;

            for (int i = 0; i < count; i++) {
                // The representation byte is the last of the entry, so checking it alone covers
                // all three bytes, and a truncated entry ends parsing. Example: entries start at
                // 3, 6 and 9, so a 7-byte payload yields only one.
                if (representationOffset >= data.length) {
                    break;
                }
                SourceId id = SourceId.fromByteCode(data[srcIDOffset]);
                int size = ByteDump.toUnsignedInt(data[progressOffset]);
                ProgressRepresentation rep = ProgressRepresentation.fromCode(data[representationOffset]);
                this.supportedProgressList.add(new SupportedProgress(id, size, rep));
                // each entry takes 3 bytes
                srcIDOffset += 3;
                progressOffset += 3;
                representationOffset += 3;
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandCode);
            data.write(UsbInfoType.PROGRESS_REPRESENTATION.getCode());
            // Writes the command code, 0x04 and the entry count, then for each entry the source,
            // value and representation code.
            data.write(ByteDump.toByte(this.supportedProgressList.size()));

            for (SupportedProgress tmp : this.supportedProgressList) {
                data.write(tmp.getSourceId().byteCode());
                data.write(ByteDump.toByte(tmp.getValue()));
                data.write(tmp.getRepresentation().getCode());
            }

            return data;
        }

        public List<SupportedProgress> getSupportedProgressList() {
            return supportedProgressList;
        }
    }

    private final int version = 1;

    /**
     * Copy of the last array given to decode. It is null before any decode and is not updated by
     * direct calls to parseInfo.
     */
    private byte[] rawBytes;
    /**
     * Parser for the last decoded layout. It stays null before decode, after a payload of one byte
     * or less, and after an unknown type byte.
     */
    private ConnectUsbInfoBase currentInfo = null;

    public ConnectUsbInfo() {
        super(Command.CONNECT_USB_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // A null currentInfo makes this call throw NullPointerException, which is caught so that
        // encoding returns null instead of a stream.
        try {
            return currentInfo.serialize();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void decode(byte[] data) {
        // Arrays.copyOf keeps a separate copy, so later changes to the caller's array do not alter
        // getRawBytes. Parsing still reads the caller's array.
        this.rawBytes = Arrays.copyOf(data, data.length);
        parseInfo(data);
    }

    /**
     * Can be called directly. It replaces currentInfo on every call, so the result of an earlier
     * parse is discarded.
     */
    public void parseInfo(byte[] data) {
        int offset = 1; // Skip command code

        // With only the command code, or an empty array, there is no type byte to read.
        if (data.length <= offset) {
            this.currentInfo = null;
            return;
        }

        UsbInfoType type = UsbInfoType.fromCode(data[offset]);

        // Each parser receives the whole array, including the command and type bytes, which is why
        // their indices start at 2.
        switch (type) {
        case OPTION_EXISTENCE:
            this.currentInfo = new ConnectUsbInfoOptionExistence(data);
            break;
        case DIRECT_OPERATION:
            this.currentInfo = new ConnectUsbInfoDirectOperation(data);
            break;
        case PLAYMODE:
            this.currentInfo = new ConnectUsbInfoPlaymode(data);
            break;
        case LIST_BROWSE:
            this.currentInfo = new ConnectUsbInfoListBrowse(data);
            break;
        case PROGRESS_REPRESENTATION:
            this.currentInfo = new ConnectUsbInfoProgressRepresentation(data);
            break;
        default:
            // Unknown UsbInfoType
            this.currentInfo = null;
            break;
        }
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    //Getters

    public ConnectUsbInfoOptionExistence getOptionExistence() {
        // The typed getters return null unless currentInfo has the requested layout, so callers
        // can test the result instead of calling the matching is... method first.
        if (!isOptionExistence()) {
            return null;
        }
        return (ConnectUsbInfoOptionExistence)this.currentInfo;
    }

    public ConnectUsbInfoDirectOperation getDirectOperation() {
        if (!isDirectOperation()) {
            return null;
        }
        return (ConnectUsbInfoDirectOperation)this.currentInfo;
    }

    public ConnectUsbInfoPlaymode getPlaymode() {
        if (!isPlaymode()) {
            return null;
        }
        return (ConnectUsbInfoPlaymode)this.currentInfo;
    }

    public ConnectUsbInfoListBrowse getListBrowse() {
        if (!isListBrowse()) {
            return null;
        }
        return (ConnectUsbInfoListBrowse)this.currentInfo;
    }

    public ConnectUsbInfoProgressRepresentation getProgressRepresentation() {
        if (!isProgressRepresentation()) {
            return null;
        }
        return (ConnectUsbInfoProgressRepresentation)this.currentInfo;
    }

    /**
     * instanceof is false for null, so all five checks are false until a parse succeeds.
     */
    public boolean isOptionExistence() {
        return this.currentInfo instanceof ConnectUsbInfoOptionExistence;
    }

    public boolean isDirectOperation() {
        return this.currentInfo instanceof ConnectUsbInfoDirectOperation;
    }

    public boolean isPlaymode() {
        return this.currentInfo instanceof ConnectUsbInfoPlaymode;
    }

    public boolean isListBrowse() {
        return this.currentInfo instanceof ConnectUsbInfoListBrowse;
    }

    public boolean isProgressRepresentation() {
        return this.currentInfo instanceof ConnectUsbInfoProgressRepresentation;
    }

}
