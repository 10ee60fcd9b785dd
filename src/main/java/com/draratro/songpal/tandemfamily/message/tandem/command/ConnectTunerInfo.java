/*
 * Models the tuner part of a Connect message, holding one of four kinds of tuner info: supported
 * options, direct operations, play modes or browse lists. decode keeps a copy of the body, and
 * parseBody reads the type byte at body[1] to pick which inner class parses the rest. Each inner
 * class reads, from body[2] on, a source count followed by per-source entries, and writes the same
 * layout back in serialize. encodeToStream hands off to whichever variant was decoded, so a
 * message must be decoded or given content before it can be encoded.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymodeDataType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The single content field holds the decoded variant; callers test it with the isX methods and
 * read it with the matching getX method, each of which returns null for any other variant.
 */
public class ConnectTunerInfo extends Payload {
    /* Payload definitions */
    private byte[] rawBytes;
    private final int revision = 1;
    /**
     * Stays null until parseBody finds a body of at least two bytes with a known type byte; every
     * isX method returns false while it is null.
     */
    private ConnectTunerInfoBase content = null;

    // [Command] Connectのsource=TUNER infoを表すクラス. Connect Tuner Info.

    public enum TunerOption{
        OPERATION((byte) 0x01),
        PLAYMODE_CHANGE((byte) 0x02),
        BROWSE((byte) 0x03),
        OUT_OF_RANGE((byte) 0xff);

        private final byte code;
        TunerOption(byte code){
            this.code = code;
        }

        /**
         * Looks for a constant with an equal code; any byte that matches none, as well as 0xff
         * itself, becomes OUT_OF_RANGE, so an unknown option is written back as 0xff by serialize.
         */
        public static TunerOption fromCode(byte b){
            for (TunerOption tunerOption : TunerOption.values()){
                if (tunerOption.getCode() == b ){
                    return tunerOption;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode(){
            return code;
        }
    }

    /**
     * Browse-list request order, read from the third byte of each six-byte list entry.
     */
    public enum ItemRequestOrder{
        CAPABLE_OF_GETTING_FROM_ANY_PARTS((byte) 0x00),
        ASCENDING_ORDER_ONLY((byte) 0x01);

        private final byte code;
        ItemRequestOrder(byte code){
            this.code = code;
        }

        /**
         * Unlike the other lookups there is no out-of-range constant, so any unknown byte falls
         * back to CAPABLE_OF_GETTING_FROM_ANY_PARTS, the 0x00 value.
         */
        public static ItemRequestOrder fromCode(byte b){
            for (ItemRequestOrder itemRequestOrder : ItemRequestOrder.values()){
                if (itemRequestOrder.getCode() == b ){
                    return itemRequestOrder;
                }
            }
            return CAPABLE_OF_GETTING_FROM_ANY_PARTS;
        }

        public byte getCode(){
            return code;
        }
    }

    /**
     * Whether a source supports preset memory, read from the last byte of each list entry.
     */
    public enum TunerPresetMem{
        NOT_SUPPORTED((byte) 0x00),
        SUPPORTED((byte) 0x01);

        private final byte code;
        TunerPresetMem(byte code){
            this.code = code;
        }

        /**
         * Any byte other than 0x01 maps to NOT_SUPPORTED.
         */
        public static TunerPresetMem fromCode(byte b){
            for (TunerPresetMem tunerPresetMem : TunerPresetMem.values()){
                if (tunerPresetMem.getCode() == b ){
                    return tunerPresetMem;
                }
            }
            return NOT_SUPPORTED;
        }

        public byte getCode(){
            return code;
        }
    }

    public enum TunerOperation{
        SEEK_P((byte) 0x01),
        SEEK_M((byte) 0x02),
        BAND_P((byte) 0x03),
        BAND_M((byte) 0x04),
        PRESET_P((byte) 0x05),
        PRESET_M((byte) 0x06),
        AUTO_PRESET((byte) 0x07),
        OUT_OF_RANGE((byte) 0xff);

        private final byte code;
        TunerOperation(byte code){
            this.code = code;
        }

        /**
         * Unknown operation bytes map to OUT_OF_RANGE (0xff), as in TunerOption.
         */
        public static TunerOperation fromCode(byte b){
            for (TunerOperation tunerOperation : TunerOperation.values()){
                if (tunerOperation.getCode() == b ){
                    return tunerOperation;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode(){
            return code;
        }
    }

    /**
     * Kind of tuner info, taken from body[1] by parseBody to choose the parsing class.
     */
    public enum TunerInfoType{
        OPTION_EXISTENCE((byte) 0x00),
        DIRECT_OPERATION((byte) 0x01),
        PLAYMODE((byte) 0x02),
        LIST((byte) 0x03),
        OUT_OF_RANGE((byte) 0xff);

        private final byte code;
        TunerInfoType(byte code){
            this.code = code;
        }

        /**
         * An unknown type byte maps to OUT_OF_RANGE, which parseBody treats as no content.
         */
        public static TunerInfoType fromCode(byte b){
            for (TunerInfoType tunerInfoType : TunerInfoType.values()){
                if (tunerInfoType.getCode() == b ){
                    return tunerInfoType;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode(){
            return code;
        }
    }

    /**
     * Fixes the payload's command code; the content is left null until decode or parseBody runs.
     */
    public ConnectTunerInfo() {
        super(Command.CONNECT_TUNER_INFO.getCode());
    }


    /**
     * Returns the bytes produced by the current variant's serialize, which start with the command
     * code and the type code.
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteArrayOutputStream;
        // With no content, calling serialize throws NullPointerException; it is caught here so the
        // method returns null instead of a stream.
        try {
            byteArrayOutputStream = this.content.serialize();
        } catch (NullPointerException e){
            // content empty!
            return null;
        }
        return byteArrayOutputStream;
    }

    /**
     * The copy is made before parsing so rawBytes keeps the received bytes even if the caller
     * later changes its array.
     */
    @Override
    public void decode(byte[] body) {
        this.rawBytes = Arrays.copyOf(body, body.length);
        parseBody(body);
    }

    /**
     * Returns the parsed content cast to its variant, or null when the content is another variant
     * or absent; the same holds for the three getters below.
     */
    public ConnectTunerInfoDirectOperation getDirectOperation(){
        if (!isDirectOperation()) {
            return null;
        }
        return (ConnectTunerInfoDirectOperation)this.content;
    }

    public ConnectTunerInfoList getList(){
        if (!isList()) {
            return null;
        }
        return (ConnectTunerInfoList)this.content;
    }

    public ConnectTunerInfoOptionExistence getOptionExistence(){
        if (!isOptionExistence()) {
            return null;
        }
        return (ConnectTunerInfoOptionExistence)this.content;
    }

    public ConnectTunerInfoPlaymode getPlaymode(){
        if (!isPlaymode()) {
            return null;
        }
        return (ConnectTunerInfoPlaymode)this.content;
    }

    /**
     * Returns the stored copy itself, so changes to the returned array change what this object
     * holds; it is null before decode.
     */
    public byte[] getRawBytes(){
        return this.rawBytes;
    }
    public boolean isDirectOperation(){
        return this.content instanceof ConnectTunerInfoDirectOperation;
    }

    public boolean isList(){
        return this.content instanceof ConnectTunerInfoList;
    }

    public boolean isOptionExistence(){
        return this.content instanceof ConnectTunerInfoOptionExistence;
    }

    public boolean isPlaymode(){
        return this.content instanceof ConnectTunerInfoPlaymode;
    }

    /**
     * Replaces any earlier content, so calling it again with a new body discards the previous
     * variant.
     */
    public void parseBody(byte[] body){
        // A body needs at least the command byte and the type byte; anything shorter leaves no
        // content.
        if (body == null || body.length < 2) {
            this.content = null;
            return;
        }
        // The type is read from the second byte; the first byte is not checked here.
        TunerInfoType tunerInfoType = TunerInfoType.fromCode(body[1]);
        switch (tunerInfoType){
            case OPTION_EXISTENCE:
                this.content = new ConnectTunerInfoOptionExistence(body);
                break;
            case DIRECT_OPERATION:
                this.content = new ConnectTunerInfoDirectOperation(body);
            break;
            case PLAYMODE:
                this.content = new ConnectTunerInfoPlaymode(body);
                break;
            case LIST:
                this.content = new ConnectTunerInfoList(body);
                break;
            // OUT_OF_RANGE lands here, so a body with an unknown type byte clears the content
            // rather than keeping the old one.
            default:
                this.content = null;
                break;
        }
    }

    /**
     * Common parent of the four variants; it is an inner class, so each variant can write the
     * outer payload's commandCode in serialize.
     */
    private abstract class ConnectTunerInfoBase {
        abstract ByteArrayOutputStream serialize();

    }



    /**
     * Parses per-source lists of supported TunerOption codes from the layout [cmd, type,
     * sourceCount, then per source: sourceId, n, n option bytes].
     */
    public class ConnectTunerInfoOptionExistence extends ConnectTunerInfoBase {
        final private int bodyOffset = 2;
        private List<SupportedOption> supportedOptions = new ArrayList<>();

        public ConnectTunerInfoOptionExistence(byte[] body) {
            super();
            // A body of exactly two bytes has no source count, so the list stays empty.
            if (body.length <= bodyOffset) {
                return;
            }
            // Read as unsigned, so a count byte of 0xff means 255 sources rather than -1.
            int sourceCount = ByteDump.toUnsignedInt(body[bodyOffset]);
            // i points at the current entry's source id and j at its item-count byte; after each
            // entry both move past it.
            int i = bodyOffset + 1; // body[3]
            int j = bodyOffset + 2; // body[4]
            for (int count = 0; count < sourceCount; count++) {
                // Stops when the item-count byte of the next entry is past the end; entries
                // already read are kept and the rest are dropped without error.
                if (j >= body.length) {
                    break;
                }
                SourceId sourceId = SourceId.fromByteCode(body[i]);
                int itemCount = ByteDump.toUnsignedInt(body[i + 1]);
                // The last option byte sits at index j + itemCount, so it must be below
                // body.length. For example, with body length 7, i=3 and j=4, itemCount=2 passes (6
                // < 7) and bytes 5 and 6 are read, while itemCount=3 stops parsing.
                if (j + itemCount >= body.length) {
                    break;
                }
                List<TunerOption> options = new ArrayList<>();
                // Option bytes start one past the count byte, at j + 1 through j + itemCount.
                for (int opIdx = 1; opIdx <= itemCount; opIdx++) {
                    TunerOption option = TunerOption.fromCode(body[j + opIdx]);
                    options.add(option);
                }
                    supportedOptions.add(new SupportedOption(sourceId, options));
                // Each entry takes its source byte, its count byte and itemCount option bytes; in
                // the length-7 example above i moves to 7 and j to 8, so a second entry would fail
                // the check at the top of the loop.
                i += itemCount + 2;
                j = i + 1;
            }
        }

        /**
         * Writes the same layout the constructor reads, so decoding and re-encoding a well-formed
         * body gives the same bytes, except that unknown option codes come back as 0xff.
         */
        @Override
        protected ByteArrayOutputStream serialize(){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(TunerInfoType.OPTION_EXISTENCE.getCode());
            // The source count is the number of entries actually parsed, which can be fewer than
            // the count in a truncated body.
            byteArrayOutputStream.write(ByteDump.toByte(supportedOptions.size()));
            for (SupportedOption supportedOption : supportedOptions){
                byteArrayOutputStream.write(supportedOption.getSourceId().byteCode());
                List<TunerOption> options = supportedOption.getOptions();
                byteArrayOutputStream.write(ByteDump.toByte(options.size()));
                for(TunerOption option: options){
                    byteArrayOutputStream.write(option.getCode());
                }
            }
            return byteArrayOutputStream;
        }

        public List<SupportedOption> getSupportedOptions() {
            return supportedOptions;
        }

        /**
         * Pairs one source id with the options listed for it, in the order they appeared in the
         * body.
         */
        public class SupportedOption {
            private List<TunerOption> options;
            private SourceId sourceId;

            public SupportedOption(SourceId sourceId, List<TunerOption> options) {
                this.sourceId = sourceId;
                this.options = options;
            }

            public List<TunerOption> getOptions() {
                return options;
            }

            public SourceId getSourceId() {
                return sourceId;
            }

        }

    }

    /**
     * Parses and writes direct-operation lists with the same source-entry layout and the same
     * truncation rules as ConnectTunerInfoOptionExistence, but each item byte is read as a
     * TunerOperation.
     */
    public class ConnectTunerInfoDirectOperation extends ConnectTunerInfoBase {
        final private int bodyOffset = 2;
        private List<SupportedOperation> supportedOperations = new ArrayList<>() ;

        public ConnectTunerInfoDirectOperation(byte[] body) {
            super();
            if (body.length <= bodyOffset) {
                return;
            }
            int sourceCount = ByteDump.toUnsignedInt(body[bodyOffset]);
            int i = bodyOffset + 1; // body[3]
            int j = bodyOffset + 2; // body[4]
            for (int count = 0; count < sourceCount; count++) {
                if (j >= body.length) {
                    break;
                }
                SourceId sourceId = SourceId.fromByteCode(body[i]);
                int itemCount = ByteDump.toUnsignedInt(body[i + 1]);
                // The same bounds rule as for options: the last operation byte, at j + itemCount,
                // must be inside the body.
                if (j + itemCount >= body.length) {
                    break;
                }
                List<TunerOperation> operations = new ArrayList<>();
                for (int opIdx = 1; opIdx <= itemCount; opIdx++) {
                    TunerOperation operation = TunerOperation.fromCode(body[j + opIdx]);
                    operations.add(operation);
                }
                    supportedOperations.add(new SupportedOperation(sourceId, operations));
                i += itemCount + 2;
                j = i + 1;
            }
        }

        /**
         * Layout mirrors the constructor; OUT_OF_RANGE operations are written as 0xff.
         */
        @Override
        protected ByteArrayOutputStream serialize(){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(TunerInfoType.DIRECT_OPERATION.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(supportedOperations.size()));
            for (SupportedOperation supportedOperation : supportedOperations){
                byteArrayOutputStream.write(supportedOperation.getSourceId().byteCode());
                List<TunerOperation> operations = supportedOperation.getOperations();
                byteArrayOutputStream.write(ByteDump.toByte(operations.size()));
                for(TunerOperation operation: operations){
                    byteArrayOutputStream.write(operation.getCode());
                }
            }
            return byteArrayOutputStream;
        }

        public List<SupportedOperation> getSupportedOperations() {
            return supportedOperations;
        }

        /**
         * One source id with its supported operations in body order.
         */
        public class SupportedOperation {
            private List<TunerOperation> operations;
            private SourceId sourceId;

            public SupportedOperation(SourceId sourceId, List<TunerOperation> operations) {
                this.sourceId = sourceId;
                this.operations = operations;
            }

            public List<TunerOperation> getOperations() {
                return operations;
            }

            public SourceId getSourceId() {
                return sourceId;
            }

        }

    }

    /**
     * Parses and writes play-mode lists with the same per-source layout, where each item byte is
     * turned into a TunerPlaymodeDataType by its fromCode method.
     */
    public class ConnectTunerInfoPlaymode extends ConnectTunerInfoBase {
        final private int bodyOffset = 2;
        private List<SupportedPlaymode> supportedPlaymodes = new ArrayList<>();

        public ConnectTunerInfoPlaymode(byte[] body) {
            super();
            if (body.length <= bodyOffset) {
                return;
            }
            int sourceCount = ByteDump.toUnsignedInt(body[bodyOffset]);
            int i = bodyOffset+1; // body[3]
            int j = bodyOffset+2; // body[4]
            for (int count = 0; count < sourceCount; count++) {
                if (j >= body.length) {
                    break;
                }
                SourceId sourceId = SourceId.fromByteCode(body[i]);
                int itemCount = ByteDump.toUnsignedInt(body[i + 1]);
                if (j + itemCount >= body.length) {
                    break;
                }
                List<TunerPlaymodeDataType> playmodeDataTypes = new ArrayList<>();
                for(int opIdx = 1; opIdx <= itemCount; opIdx++) {
                    // The item bytes run from j + 1 to j + itemCount, as in the other list
                    // variants.
                    TunerPlaymodeDataType tunerPlaymodeDataType = TunerPlaymodeDataType.fromCode(body[j+opIdx]);
                    playmodeDataTypes.add(tunerPlaymodeDataType);
                }
                    supportedPlaymodes.add(new SupportedPlaymode(sourceId, playmodeDataTypes));
                i += itemCount + 2;
                j = i + 1;
            }
        }

        /**
         * Writes the count byte, then per source the id, the number of play modes and each mode's
         * code.
         */
        @Override
        protected ByteArrayOutputStream serialize(){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(TunerInfoType.PLAYMODE.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(supportedPlaymodes.size()));
            for (SupportedPlaymode supportedPlaymode : supportedPlaymodes){
                byteArrayOutputStream.write(supportedPlaymode.getSourceId().byteCode());
                List<TunerPlaymodeDataType> playmodes = supportedPlaymode.getPlaymodes();
                byteArrayOutputStream.write(ByteDump.toByte(playmodes.size()));
                for(TunerPlaymodeDataType playmode: playmodes){
                    byteArrayOutputStream.write(playmode.getCode());
                }
            }
            return byteArrayOutputStream;
        }

        public List<SupportedPlaymode> getSupportedPlaymodes() {
            return supportedPlaymodes;
        }

        /**
         * One source id with the play-mode data types reported for it.
         */
        public class SupportedPlaymode{
            private List<TunerPlaymodeDataType> playmodes;
            private SourceId sourceId;

            public SupportedPlaymode(SourceId sourceId, List<TunerPlaymodeDataType> playmodes){
                this.sourceId = sourceId;
                this.playmodes = playmodes;
            }

            public List<TunerPlaymodeDataType> getPlaymodes() {
                return playmodes;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }

    /**
     * Parses and writes browse-list capabilities, where every source entry has a fixed length of
     * six bytes: sourceId, itemCount, request order, total items as two bytes, and preset-memory
     * flag.
     */
    public class ConnectTunerInfoList extends ConnectTunerInfoBase {
        final private int bodyOffset = 2;
        private List<SupportedBrowseItem> supportedBrowseItems = new ArrayList<>();

        public ConnectTunerInfoList(byte[] body) {
            super();
            if (body.length <= bodyOffset) {
                return;
            }
            // An unsigned count; each counted entry needs six more bytes after body[2].
            int sourceCount = ByteDump.toUnsignedInt(body[bodyOffset]);
            int sourceOffset = bodyOffset + 1; // body[3] 0Bytes offset
            int itemCountOffset = bodyOffset + 2; // body[4] 1Byte offset
            int itemRequestOrderOffset = bodyOffset + 3; // body[5] 2Bytes offset
            int totalItemsHighOffset = bodyOffset + 4; // body[6] 3Bytes offset
            int totalItemsLowOffset = bodyOffset + 5; // body[7] 4Bytes offset
            int presetMemOffset = bodyOffset + 6; // body[8] 5Bytes offset
            for (int count = 0; count < sourceCount; count++) {
                // presetMemOffset is the last byte of the current entry, so the entry is read only
                // if its whole six bytes are present; otherwise parsing stops and earlier entries
                // are kept.
                if (presetMemOffset >= body.length) {
                    break;
                }
                SourceId sourceId = SourceId.fromByteCode(body[sourceOffset]);
                int itemCount = ByteDump.toUnsignedInt(body[itemCountOffset]);
                ItemRequestOrder itemRequestOrder = ItemRequestOrder.fromCode(body[itemRequestOrderOffset]);
                // Total items are built from the high byte followed by the low byte, the same
                // order serialize writes them, so bytes 0x01 0x2C stand for 300.
                int totalItems = ByteDump.toUnsignedInt16(body[totalItemsHighOffset], body[totalItemsLowOffset]);
                TunerPresetMem presetMem = TunerPresetMem.fromCode(body[presetMemOffset]);
                supportedBrowseItems.add(new SupportedBrowseItem(sourceId, itemCount, itemRequestOrder, totalItems, presetMem));

                // each source entry is 6 bytes long
                sourceOffset+=6;
                itemCountOffset+=6;
                itemRequestOrderOffset+=6;
                totalItemsHighOffset+=6;
                totalItemsLowOffset+=6;
                presetMemOffset+=6;
            }
        }

        /**
         * Writes each entry in the same six-byte order the constructor reads.
         */
        @Override
        protected ByteArrayOutputStream serialize(){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(commandCode);
            byteArrayOutputStream.write(TunerInfoType.LIST.getCode());
            byteArrayOutputStream.write(ByteDump.toByte(supportedBrowseItems.size()));
            for(SupportedBrowseItem supportedBrowseItem : supportedBrowseItems){
                byteArrayOutputStream.write(supportedBrowseItem.getSourceId().byteCode());
                byteArrayOutputStream.write(ByteDump.toByte(supportedBrowseItem.getItemCount()));
                byteArrayOutputStream.write(supportedBrowseItem.getOrder().getCode());
                // The high byte comes first: for 300, (300 & 0xFF00) >> 8 gives 1 and the next
                // line's 300 & 0x00FF gives 44 (0x2C).
                byteArrayOutputStream.write((supportedBrowseItem.getTotalItems() & 0xFF00) >> 8 );
                byteArrayOutputStream.write(supportedBrowseItem.getTotalItems() & 0x00FF);
                byteArrayOutputStream.write(supportedBrowseItem.getPresetMem().getCode());
            }
            return byteArrayOutputStream;
        }

        public List<SupportedBrowseItem> getSupportedBrowseItems() {
            return supportedBrowseItems;
        }

        /**
         * Holds one parsed list entry; itemCount and totalItems are kept as unsigned values in an
         * int.
         */
        public class SupportedBrowseItem{
            private ItemRequestOrder order;
            private int itemCount;
            private int totalItems;
            private TunerPresetMem presetMem;
            private SourceId sourceId;

            public SupportedBrowseItem(SourceId sourceId, int itemCount, ItemRequestOrder order, int totalItems, TunerPresetMem presetMem){
                this.sourceId = sourceId;
                this.itemCount = itemCount;
                this.order = order;
                this.totalItems = totalItems;
                this.presetMem = presetMem;
            }

            public ItemRequestOrder getOrder() {
                return order;
            }

            public int getTotalItems() {
                return totalItems;
            }

            public TunerPresetMem getPresetMem() {
                return presetMem;
            }

            public int getItemCount() {
                return itemCount;
            }

            public SourceId getSourceId() {
                return sourceId;
            }
        }
    }
}
