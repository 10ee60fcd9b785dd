/*
 * Carries one item: the command code, an item index byte, a source id byte, then the item name as
 * a length byte and its bytes. Setters fill the fields before encoding, which passes the name to
 * StringWriter with the value 128. decode reads the same fixed positions back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopItemData extends Payload {
    private String itemName;
    private int itemIndex;
    private SourceId sourceId;

    public TopItemData() {
        super(Command.TOP_ITEM_DATA.getCode());
        this.itemIndex = 0;
        // The defaults are index 0, source SP_APP and an empty name, so no field is null if
        // encoding runs before any setter.
        this.sourceId = SourceId.SP_APP;
        this.itemName = "";
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(ByteDump.toByte(this.itemIndex));
        outputStream.write(this.sourceId.byteCode());
        StringWriter.writeLengthPrefixedString(this.itemName, outputStream, 128);
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        this.itemIndex = ByteDump.toUnsignedInt(payload[1]);
        // The source byte goes to SourceId.fromByteCode as a raw signed byte.
        this.sourceId = SourceId.fromByteCode(payload[2]);
        byte nameLength = payload[3];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Copies exactly as many bytes as the length byte gives, starting at index 4, so the
        // payload needs 4 + length bytes. toString() uses the platform default charset.
        stream.write(payload, 4, ByteDump.toUnsignedInt(nameLength));
        setItemName(stream.toString());
    }

    public void setItemName(String name) {
        this.itemName = name;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setSourceId(SourceId sourceId) {
        this.sourceId = sourceId;
    }
}
