/*
 * Parses a byte array into per-source capability lists and writes them back out in the same
 * layout. decode keeps a copy of the raw bytes, then parseInfo reads byte 1 to choose one of four
 * inner classes, whose constructor reads the entries starting at byte 3. The chosen object is held
 * in info. The is* checks and get* accessors test its runtime class, and encodeToStream hands off
 * to its serialize, which writes the command code first. Until decode or parseInfo has run, info
 * is null and encoding yields null.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceOperation;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectCDInfo extends Payload {

    /**
     * Values of byte 1 of the payload, which select the layout of the bytes that follow.
     */
    public enum CdInfoType {
        OPTION_EXISTENCE((byte)0x00),
        DIRECT_OPERATION((byte)0x01),
        PLAYMODE((byte)0x02),
        LIST((byte)0x03),
        OUT_OF_RANGE((byte)0xFF);

        private final byte value;

        CdInfoType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Linear search over the constants; any byte with no match gives OUT_OF_RANGE. An explicit
         * 0xFF gives it too, and parseInfo treats both cases as unparseable.
         */
        public static CdInfoType fromByte(byte value) {
            for (CdInfoType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    public enum CdOption {
        OPERATION((byte)0x01),
        PLAYMODE_CHANGE((byte)0x02),
        BROWSE((byte)0x03),
        OUT_OF_RANGE((byte)0xFF);

        private final byte value;

        CdOption(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Bytes with no matching constant map to OUT_OF_RANGE, so an unknown option is kept in the
         * list rather than dropped.
         */
        public static CdOption fromByte(byte value) {
            for (CdOption t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    public enum ItemRequestOrder {
        CAPABLE_OF_GETTING_FROM_ANY_PARTS((byte)0x00),
        ASCENDING_ORDER_ONLY((byte)0x01);

        private final byte value;

        ItemRequestOrder(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * An unknown byte falls back to CAPABLE_OF_GETTING_FROM_ANY_PARTS instead of a separate
         * out-of-range value.
         */
        public static ItemRequestOrder fromByte(byte value) {
            for (ItemRequestOrder t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return CAPABLE_OF_GETTING_FROM_ANY_PARTS;
        }
    }

    public enum NecessitySrcSelection {
        NOT_BROWSABLE((byte)0x00),
        BROWSABLE((byte)0x01);

        private final byte value;

        NecessitySrcSelection(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * An unknown byte falls back to NOT_BROWSABLE.
         */
        public static NecessitySrcSelection fromByte(byte value) {
            for (NecessitySrcSelection t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return NOT_BROWSABLE;
        }
    }

    /**
     * Common parent of the four layouts, so the outer class can hold any of them in one field and
     * serialize it without knowing which one it is.
     */
    private abstract class ConnectCDInfoBase {
        protected ConnectCDInfoBase() {}

        abstract ByteArrayOutputStream serialize();
    }

    /**
     * Layout: byte 2 is the source count, then each source has its id, an option count n and n
     * one-byte options.
     */
    public class ConnectCDInfoOptionExistence extends ConnectCDInfoBase {
        private final int typeCode = 0x02;
        private int optionCount = 0;
        private List<SupportedOption> supportedOptions = new ArrayList<>();

        public ConnectCDInfoOptionExistence(byte[] b) {
            // With fewer than 3 bytes there is no count byte, so the list stays empty.
            if (b.length < 3) {
                return;
            }
            optionCount = ByteDump.toUnsignedInt(b[2]);

            // srcIdx points at a source id, and srcOpIdx points at that source's count byte,
            // always one past srcIdx.
            int srcIdx = 3;
            int srcOpIdx = 4;
            // The loop stops after the declared count, or when the next count byte would lie past
            // the end. A short array therefore yields fewer entries than optionCount says.
            for (int i = 0; i < optionCount && srcOpIdx < b.length; ++i) {
                SourceId srcId = SourceId.fromByteCode(b[srcIdx]);
                int operationCount = ByteDump.toUnsignedInt(b[srcIdx + 1]);
                // The last option byte sits at srcOpIdx + operationCount, so that index must be
                // below b.length. For example, with b = {cmd, 0x00, 0x01, src, 0x02, a, b} (length
                // 7), the check is 4 + 2 = 6 < 7, so a and b at indexes 5 and 6 are read.
                if (srcOpIdx + operationCount >= b.length) {
                    break;
                }
                List<CdOption> ops = new ArrayList<>();
                for (int j = 1; j <= operationCount; ++j) {
                    ops.add(CdOption.fromByte(b[srcOpIdx + j]));
                }
                supportedOptions.add(new SupportedOption(srcId, ops));

                // Skip the id byte, the count byte and the options. In the example above, srcIdx
                // goes from 3 to 3 + 2 + 2 = 7 and srcOpIdx to 8, which ends the loop.
                srcIdx += 2 + operationCount;
                srcOpIdx = srcIdx + 1;
            }
        }

        protected ByteArrayOutputStream serialize() {
            // command code, info type, number of sources,
            // then per source: source id, number of options, options (1 byte each)

            ByteArrayOutputStream out;
            out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(CdInfoType.OPTION_EXISTENCE.getValue());
            // The count written is the number of entries actually parsed, not the count byte that
            // was read, so a truncated input re-encodes as a shorter but consistent message.
            out.write(ByteDump.toByte(supportedOptions.size()));
            for (SupportedOption supportedOption : supportedOptions) {
                out.write(supportedOption.getSourceId().byteCode());
                List<CdOption> ops = supportedOption.getOperations();
                out.write(ByteDump.toByte(ops.size()));
                for (CdOption op : ops) {
                    out.write(op.getValue());
                }
            }
            return out;
        }

        /**
         * Returns the list this object holds, not a copy, so entries added or removed through it
         * change what serialize writes.
         */
        public List<SupportedOption> getSupportedOptions() {
            return supportedOptions;
        }

        public class SupportedOption {
            private SourceId sourceId;
            private List<CdOption> operations;

            public SupportedOption(SourceId sourceId, List<CdOption> operations) {
                this.sourceId = sourceId;
                this.operations = operations;
            }

            public List<CdOption> getOperations() {
                return operations;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }

        /**
         * Same layout and bounds rules as the option-existence parser, but each per-source byte is
         * turned into a SourceOperation.
         */
        public class ConnectCDInfoDirectOperation extends ConnectCDInfoBase {
        private final int typeCode = 0x02;
        private int operationCount = 0;
        private List<SupportedOperation> supportedOperations = new ArrayList<>();

        public ConnectCDInfoDirectOperation(byte[] b) {
            if (b.length < 3) {
                return;
            }
            operationCount = ByteDump.toUnsignedInt(b[2]);

            int srcIdx = 3;
            int srcOpIdx = 4;
            for (int i = 0; i < operationCount && srcOpIdx < b.length; ++i) {
                SourceId srcId = SourceId.fromByteCode(b[srcIdx]);
                // This local count shadows the field of the same name. The field holds the number
                // of sources, and this local holds the number of operations for the current
                // source.
                int operationCount = ByteDump.toUnsignedInt(b[srcIdx + 1]);
                if (srcOpIdx + operationCount >= b.length) {
                    break;
                }
                List<SourceOperation> ops = new ArrayList<>();
                for (int j = 1; j <= operationCount; ++j) {
                    ops.add(SourceOperation.fromCode(b[srcOpIdx + j]));
                }
                supportedOperations.add(new SupportedOperation(srcId, ops));

                srcIdx += 2 + operationCount;
                srcOpIdx = srcIdx + 1;
            }
        }

        /**
         * Each operation is written through getCode, the counterpart of the
         * SourceOperation.fromCode used when parsing.
         */
        protected ByteArrayOutputStream serialize() {
            // command code, info type, number of sources,
            // then per source: source id, number of operations, operations (1 byte each)

            ByteArrayOutputStream out;
            out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(CdInfoType.DIRECT_OPERATION.getValue());
            out.write(ByteDump.toByte(supportedOperations.size()));
            for (SupportedOperation supportedOperation : supportedOperations) {
                out.write(supportedOperation.getSourceId().byteCode());
                List<SourceOperation> ops = supportedOperation.getOperations();
                out.write(ByteDump.toByte(ops.size()));
                for (SourceOperation op : ops) {
                    out.write(op.getCode());
                }
            }
            return out;
        }

        public List<SupportedOperation> getSupportedOperations() {
            return supportedOperations;
        }

        public class SupportedOperation {
            private SourceId sourceId;
            private List<SourceOperation> operations;

            public SupportedOperation(SourceId sourceId, List<SourceOperation> operations) {
                this.sourceId = sourceId;
                this.operations = operations;
            }

            public List<SourceOperation> getOperations() {
                return operations;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }

    /**
     * Same per-source layout again, with each byte turned into a CDPlaymodeDataType. The field
     * playmodeCount holds the number of sources, not the number of playmodes.
     */
    public class ConnectCDInfoPlaymode extends ConnectCDInfoBase {
        private final int typeCode = 0x02;
        private int playmodeCount = 0;
        private List<SupportedPlaymode> supportedPlaymodes = new ArrayList<>();

        public ConnectCDInfoPlaymode(byte[] b) {
            if (b.length < 3) {
                return;
            }
            playmodeCount = ByteDump.toUnsignedInt(b[2]);

            int srcIdx = 3;
            int srcOpIdx = 4;
            for (int i = 0; i < playmodeCount && srcOpIdx < b.length; ++i) {
                SourceId srcId = SourceId.fromByteCode(b[srcIdx]);
                int operationCount = ByteDump.toUnsignedInt(b[srcIdx + 1]);
                if (srcOpIdx + operationCount >= b.length) {
                    break;
                }
                List<CDPlaymodeDataType> playmodes = new ArrayList<>();
                for (int j = 1; j <= operationCount; ++j) {
                    playmodes.add(CDPlaymodeDataType.fromCode(b[srcOpIdx + j]));
                }
                supportedPlaymodes.add(new SupportedPlaymode(srcId, playmodes));

                srcIdx += 2 + operationCount;
                srcOpIdx = srcIdx + 1;
            }
        }

        protected ByteArrayOutputStream serialize() {
            // command code, info type, number of sources,
            // then per source: source id, number of playmodes, playmodes (1 byte each)

            ByteArrayOutputStream out;
            out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(CdInfoType.PLAYMODE.getValue());
            out.write(ByteDump.toByte(supportedPlaymodes.size()));
            for (SupportedPlaymode sup : supportedPlaymodes) {
                out.write(sup.getSourceId().byteCode());
                List<CDPlaymodeDataType> playmodes = sup.getPlaymodes();
                out.write(ByteDump.toByte(playmodes.size()));
                for (CDPlaymodeDataType playmode : playmodes) {
                    out.write(playmode.getCode());
                }
            }
            return out;
        }

        public List<SupportedPlaymode> getSupportedPlaymodes() {
            return supportedPlaymodes;
        }

        public class SupportedPlaymode {
            private SourceId sourceId;
            private List<CDPlaymodeDataType> playmodes;

            public SupportedPlaymode(SourceId sourceId, List<CDPlaymodeDataType> playmodes) {
                this.sourceId = sourceId;
                this.playmodes = playmodes;
            }

            public List<CDPlaymodeDataType> getPlaymodes() {
                return playmodes;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }


    /**
     * Entries are fixed-size records rather than counted lists. Each has a source id, a kind byte,
     * an order byte and a two-byte value, and kind 0x04 adds a sixth byte for the selection
     * setting.
     */
    public class ConnectCDInfoList extends ConnectCDInfoBase {
        private final int typeCode = 0x02;
        private List<SupportedBrowseItem>  browseItems = new ArrayList<>();
        public ConnectCDInfoList(byte[] b) {
            if (b.length < 3) {
                return;
            }
            // Number of records that follow, read from byte 2.
            int itemCount = ByteDump.toUnsignedInt(b[2]);

            // Indexes of the fields of the current record, starting at byte 3. For example, the
            // first record has its source at 3, kind at 4, order at 5, value at 6 and 7, and, when
            // kind is 0x04, selection at 8.
            int srcIdx = 3;
            int kindIdx = 4;
            int orderIdx = 5;
            int hIdx = 6;
            int lIdx = 7;
            int necessitySrcSelectionIdx = 8;
            int itemSize = 5;
            // The loop needs only the low value byte to be in range. The extra selection byte of
            // kind 0x04 is checked separately below.
            for (int i = 0; i < itemCount && lIdx < b.length; ++i) {
                SourceId srcId = SourceId.fromByteCode(b[srcIdx]);
                int kind = ByteDump.toUnsignedInt(b[kindIdx]);
                // A kind-0x04 record whose selection byte would be past the end stops parsing
                // instead of being kept without it.
                if (kind == 0x04 && necessitySrcSelectionIdx >= b.length) {
                    break;
                }
                if(kind == 0x04)
                {
                    // Six-byte record, so the next record starts one byte later than for other
                    // kinds.
                    itemSize = 6;
                    ItemRequestOrder order = ItemRequestOrder.fromByte(b[orderIdx]);
                    int value = ByteDump.toUnsignedInt16(b[hIdx],b[lIdx]);
                    NecessitySrcSelection selection = NecessitySrcSelection.fromByte(b[necessitySrcSelectionIdx]);
                    browseItems.add(new SupportedBrowseItem(srcId,kind,order, value, selection));
                }
                else
                {
                    itemSize = 5;
                    ItemRequestOrder order = ItemRequestOrder.fromByte(b[orderIdx]);
                    int value = ByteDump.toUnsignedInt16(b[hIdx],b[lIdx]);
                    // Records of other kinds use the four-argument constructor, which sets the
                    // selection to NOT_BROWSABLE.
                    browseItems.add(new SupportedBrowseItem(srcId,kind,order, value));
                }

                // Move every field index to the next record. For example, after a kind-0x04 record
                // at 3, the next source is at 9 and its kind at 10.
                srcIdx += itemSize;
                kindIdx = srcIdx + 1;
                orderIdx = kindIdx + 1;
                hIdx = orderIdx + 1;
                lIdx = hIdx + 1;
                necessitySrcSelectionIdx = lIdx + 1;
            }
        }

        protected ByteArrayOutputStream serialize() {
            // command code, info type, number of items,
            // then per item: source id, kind, request order, value (2 bytes),
            // plus the source selection necessity only when kind is 0x04
            ByteArrayOutputStream out;
            out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(CdInfoType.LIST.getValue());
            out.write(ByteDump.toByte(browseItems.size()));
            for (SupportedBrowseItem item : browseItems) {
                // The choice between six and five bytes follows the same kind test as parsing, so
                // a parsed list re-encodes to the same record sizes.
                if(item.getKind() == 0x04)
                {
                    out.write(item.getSourceId().byteCode());
                    out.write(ByteDump.toByte(item.getKind()));
                    out.write(item.getOrder().getValue());
                    // The value goes out high byte first. For example, 0x0123 is written as 0x01
                    // then 0x23.
                    out.write(((item.getValue() & 0xFF00) >> 8));
                    out.write(item.getValue() & 0xFF);
                    out.write(item.getSelection().getValue());

                }
                else
                {
                    out.write(item.getSourceId().byteCode());
                    out.write(ByteDump.toByte(item.getKind()));
                    out.write(item.getOrder().getValue());
                    out.write(((item.getValue() & 0xFF00) >> 8));
                    out.write(item.getValue() & 0xFF);

                }
            }
            return out;
        }

        public List<SupportedBrowseItem> getBrowseItems() {
            return browseItems;
        }

        public class SupportedBrowseItem {
            private SourceId sourceId;
            private int kind;
            private ItemRequestOrder order;
            private int value;
            private NecessitySrcSelection  selection;

            public SupportedBrowseItem(SourceId sourceId, int kind, ItemRequestOrder order, int value) {
                this.sourceId = sourceId;
                this.kind = kind;
                this.order = order;
                this.value = value;
                this.selection = NecessitySrcSelection.NOT_BROWSABLE;
            }

            public SupportedBrowseItem(SourceId sourceId, int kind, ItemRequestOrder order, int value, NecessitySrcSelection selection) {
                this.sourceId = sourceId;
                this.kind = kind;
                this.order = order;
                this.value = value;
                this.selection = selection;
            }

            public ItemRequestOrder getOrder() {
                return order;
            }

            public NecessitySrcSelection getSelection() {
                return selection;
            }

            public int getValue() {
                return value;
            }

            public int getKind() {
                return kind;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }


    /**
     * Set only by parseInfo. It holds the parsed layout object, or null when the type byte was
     * unknown or the input was too short.
     */
    private ConnectCDInfoBase info = null;
    /**
     * Copy of the last array given to decode. It stays null if only parseInfo has been called.
     */
    private byte[] rawData;
    private final int version = 1;

    public ConnectCDInfo() {
        super(Command.CONNECT_CD_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // When info is null, the call fails with NullPointerException, which is caught so that the
        // method returns null instead.
        try {
            return info.serialize();
        }
        catch(NullPointerException e) {
        }
        return null;
    }

    @Override
    public void decode(byte[] raw) {
        // The copy means that later changes to the caller's array do not change getRawData.
        // Parsing still reads the caller's array directly.
        rawData = Arrays.copyOf(raw, raw.length);
        parseInfo(raw);
    }

    /**
     * Returns null unless the last parse produced this layout. The other get* accessors below
     * follow the same rule for their own layout.
     */
    public ConnectCDInfoDirectOperation getDirectOperation() {
        if (isDirectOperation() == false) {
            return null;
        }
        return (ConnectCDInfoDirectOperation)info;
    }

    public ConnectCDInfoList getList() {
        if (isList() == false) {
            return null;
        }
        return (ConnectCDInfoList)info;
    }

    public ConnectCDInfoOptionExistence getOptionExistence() {
        if (isOptionExistence() == false) {
            return null;
        }
        return (ConnectCDInfoOptionExistence)info;
    }

    public ConnectCDInfoPlaymode getPlaymode() {
        if (isPlaymode() == false) {
            return null;
        }
        return (ConnectCDInfoPlaymode)info;
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * An instanceof test on a null info is false, so all four checks are false before any parse or
     * after a failed one.
     */
    public boolean isDirectOperation() {
        return info instanceof ConnectCDInfoDirectOperation;
    }

    public boolean isList() {
        return info instanceof ConnectCDInfoList;
    }

    public boolean isOptionExistence() {
        return info instanceof ConnectCDInfoOptionExistence;
    }

    public boolean isPlaymode() {
        return info instanceof ConnectCDInfoPlaymode;
    }

    /**
     * Replaces any earlier info. Arrays shorter than 2 bytes have no type byte and clear it.
     */
    public void parseInfo(byte[] b) {
        if (b.length < 2) {
            info = null;
            return;
        }
        // Byte 1 is the type selector, and byte 0 is not examined here.
        int type = b[1];
        switch (CdInfoType.fromByte((byte)type)) {
            case OPTION_EXISTENCE:
                info = new ConnectCDInfoOptionExistence(b);
                break;
            case DIRECT_OPERATION:
                info = new ConnectCDInfoDirectOperation(b);
                break;
            case PLAYMODE:
                info = new ConnectCDInfoPlaymode(b);
                break;
            case LIST:
                info = new ConnectCDInfoList(b);
                break;
            // OUT_OF_RANGE lands here, so an unknown type leaves info null and every get* accessor
            // returns null.
            default:
                info = null;
                break;
        }
    }
}
