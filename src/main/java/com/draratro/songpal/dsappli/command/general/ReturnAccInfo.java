/*
 * Converts ACC information between a received frame and an outgoing one. setData reads the payload
 * length, a type byte and text, and stores the text in the field for type 1 or 2. toStream picks
 * the text for the current type, encodes it as ASCII with a trailing zero and writes the length,
 * type byte and text, capping the text part at 239 bytes. Type 0 means neither text applies.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Return ACC info.
 */
public class ReturnAccInfo

    extends DsCommand {

    private static final String logTag = ReturnAccInfo.class.getSimpleName();

    /**
     * These are compile-time constants, so valueTwo can serve as a case label in the switches
     * below.
     */
    private final int valueTwo  = 2;
    private final int valueThree = 3;
    private final int valueFour = 4;

    /** Texts by data type. */
    private String  typeTwoText = "";
    private String  typeOneText = "";

    /** Data type. */
    private int type = 0;

    /**
     * Maximum payload size.
     */
    private final int maxPayload = 239;

    /**
     * Constructor.
     */
    public ReturnAccInfo() {
        category = 0x00;
        commandCode = 0x19;
    }

    /**
     * Parse the data type.
     *
     * @param value Binary value contains the data type.
     *
     * @return Data type.
     */
    private int parseType(byte value) {

        // Only the raw bytes 0x01 and 0x02 give types 1 and 2; any other byte, including negative
        // ones, leaves type 0.
        int type = 0;

        switch (value) {
        case 0x01:
            type = 1;
            break;
        case 0x02:
            type = valueTwo;
            break;
        default:
            break;
        }
        return type;
    }

    /**
     * Map data type to field.
     *
     * @param type Data type.
     */
    private byte mapCategory0(int type) {

        // Reverses parseType: types 1 and 2 give the bytes 0x01 and 0x02, and anything else gives
        // 0.
        byte value = 0;

        switch (type) {
        case 1:
            value = 0x01;
            break;
        case valueTwo:
            value = 0x02;
            break;
        default:
            break;
        }
        return value;
    }

    @Override
    public void setData(byte[] data) {

        int dataLength = DsCommand.toUnsigned(data[2]);
        // Example: a payload length of 6 leaves dataLength at 4, so bytes 4 through 7 are copied
        // as text.
        dataLength = dataLength - 2; // excludes the type byte and the terminating zero

        type = parseType(data[3]);

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        // A length below 2, or a frame shorter than 4 plus dataLength, makes write throw
        // IndexOutOfBoundsException.
        byteArray.write(data, 4, dataLength);

        // toString decodes with the platform default charset; for type 0 neither text field
        // changes.
        switch (type) {
        case 1:
            typeOneText = byteArray.toString();
            break;
        case valueTwo:
            typeTwoText = byteArray.toString();
            break;
        default:
            break;
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        byte[] data = new byte[0];
        switch (type) {
        case 1:
            try {
                data = typeOneText.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                SpLog.logException(logTag, e);
            }
            break;
        case valueTwo:
            try {
                data = typeTwoText.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                SpLog.logException(logTag, e);
            }
            break;
        default:
            break;
        }

        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        // Each byte widens to a signed int here, and write keeps only its low eight bits, so the
        // bytes pass through unchanged.
        for (int id : data) {
            dataStream.write(id);
        }
        dataStream.write(0);

        // Example: "abc" gives four bytes with the zero, so the length byte is 5, which also
        // covers the type byte. A 300-character text gives 301 bytes, so 240 is written and only
        // the first 239 bytes follow, which drops the zero.
        if (dataStream.size() > maxPayload) {
            // sub command code set.
            stream.write(240);
            stream.write(mapCategory0(type));
            stream.write(dataStream.toByteArray(), 0, maxPayload);
        } else {
            // sub command code set.
            stream.write(dataStream.size() + 1);
            stream.write(mapCategory0(type));
            stream.write(dataStream.toByteArray(), 0, dataStream.size());
        }

        return stream;
    }

    /**
     * Get information type.
     *
     * @return Information type contains in the data.
     */
    public int getType() {
        return type;
    }

    /**
     * Get the text of type 1.
     */
    public String getTypeOneText() {
        return typeOneText;
    }

    /**
     * Get the text of type 2.
     */
    public String getTypeTwoText() {
        return typeTwoText;
    }
}
