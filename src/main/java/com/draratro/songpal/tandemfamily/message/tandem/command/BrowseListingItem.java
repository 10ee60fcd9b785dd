/*
 * Carries one entry of a browse listing: a 16-bit count, the item type, a one-byte item index, the
 * name type, the name status and a length-prefixed name. decode reads the fields at fixed offsets
 * 1 to 7 and the name from offset 8. It turns each type and status byte into an enum through that
 * enum's fromCode, and the getters expose the results.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class BrowseListingItem extends Payload {
    private int count;
    private int itemIndex;
    private ListingItemType itemType;
    private String name;
    private ListingItemNameStatus nameStatus;
    private ListingItemNameType nameType;

    /**
     * Whether the entry's name is known; unknown codes decode as NAME_NOT_DECIDE.
     */
    public enum ListingItemNameStatus {
        NAME_NOT_DECIDE((byte) 0),
        NAME_NOTHING((byte) 1),
        NAME_EXISTS((byte) 2);
        
        private final byte code;

        private ListingItemNameStatus(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        public static ListingItemNameStatus fromCode(byte code) {
            ListingItemNameStatus[] values = values();
            for (ListingItemNameStatus s : values) {
                if (s.code == code) {
                    return s;
                }
            }
            return NAME_NOT_DECIDE;
        }
    }

    /**
     * Kind of text the name holds; codes not listed decode as OUT_OF_RANGE, whose own code is
     * Byte.MAX_VALUE, 127.
     */
    public enum ListingItemNameType {
        ITEM_NAME((byte) 0),
        CONTAINER_NAME((byte) 1),
        FREQUENCY((byte) 16),
        PS_NAME((byte) 17),
        SERVICE_LABEL((byte) 32),
        COMPONENT_LABEL((byte) 33),
        ENSEMBLE_LABEL((byte) 34),
        FILE_NAME((byte) 48),
        FOLDER_NAME((byte) 49),
        TRACK_NAME((byte) 64),
        ALBUM_NAME((byte) 65),
        ARTIST_NAME((byte) 66),
        PLAYLIST_NAME((byte) 67),
        GENRE_NAME((byte) 68),
        PODCAST_NAME((byte) 69),
        CHANNEL_NAME((byte) 80),
        OUT_OF_RANGE(Byte.MAX_VALUE);
        
        private final byte code;

        private ListingItemNameType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        public static ListingItemNameType fromCode(byte code) {
            ListingItemNameType[] values = values();
            for (ListingItemNameType n : values) {
                if (n.code == code) {
                    return n;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    /**
     * Leaf item or container; unknown codes decode as ITEM.
     */
    public enum ListingItemType {
        ITEM((byte) 0),
        CONTAINER((byte) 1);
        
        private final byte code;

        private ListingItemType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        public static ListingItemType fromCode(byte code) {
            ListingItemType[] values = values();
            for (ListingItemType t : values) {
                if (t.code == code) {
                    return t;
                }
            }
            return ITEM;
        }
    }

    /**
     * itemIndex keeps its default 0; the other defaults describe an item with an undecided, empty
     * name.
     */
    public BrowseListingItem() {
        super(Command.BROWSE_LISTING_ITEM.getCode());
        this.itemType = ListingItemType.ITEM;
        this.nameType = ListingItemNameType.OUT_OF_RANGE;
        this.nameStatus = ListingItemNameStatus.NAME_NOT_DECIDE;
        this.name = "";
        this.count = 0;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        stream.write((65280 & this.count) >> 8);
        stream.write(this.count & 255);
        stream.write(this.itemType.getCode());
        // write(int) keeps only the low byte, so an itemIndex of 256 goes out as 0; decode reads
        // it back as 0..255.
        stream.write(this.itemIndex);
        stream.write(this.nameType.getCode());
        stream.write(this.nameStatus.getCode());
        // StringWriter handles the name encoding; decode expects it as one length byte at offset 7
        // followed by that many bytes.
        StringWriter.writeLengthPrefixedString(this.name, stream, 128);
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        // The array needs at least eight bytes plus the name length.
        this.count = ByteDump.toUnsignedInt16(bytes[1], bytes[2]);
        this.itemType = ListingItemType.fromCode(bytes[3]);
        this.itemIndex = ByteDump.toUnsignedInt(bytes[4]);
        this.nameType = ListingItemNameType.fromCode(bytes[5]);
        this.nameStatus = ListingItemNameStatus.fromCode(bytes[6]);
        byte nameLength = bytes[7];
        ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
        // toUnsignedInt makes a length byte of 0xC8 mean 200 bytes rather than a negative count.
        // If fewer bytes follow, ByteArrayOutputStream.write throws IndexOutOfBoundsException, and
        // this method does not catch it.
        nameStream.write(bytes, 8, ByteDump.toUnsignedInt(nameLength));
        // The name bytes are decoded with the platform default charset.
        this.name = nameStream.toString();
    }

    public int getCount() {
        return this.count;
    }

    public int getItemIndex() {
        return this.itemIndex;
    }

    public ListingItemType getItemType() {
        return this.itemType;
    }

    public String getName() {
        return this.name;
    }

    public ListingItemNameType getNameType() {
        return this.nameType;
    }
}
