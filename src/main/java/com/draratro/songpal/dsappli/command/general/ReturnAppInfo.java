/*
 * Builds an app information reply that carries one text. setText selects type 1 and setDefaultText
 * selects type 2, and the most recent call decides which text and type byte toStream sends. The
 * text is encoded as ASCII, followed by a zero byte, and written after a length and type byte,
 * capped at 239 bytes; setData ignores input.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Return app info.
 */
public class ReturnAppInfo

    extends DsCommand {

    private static final String logTag = ReturnAppInfo.class.getSimpleName();

    /** Default text. */
    private String defaultText = "";

    /** Text. */
    private String text = "";

    /** Data type. */
    private int type = 0;

    /** Maximum data size. */
    private final int maxPayload = 239;


    /**
     * Constructor.
     */
    public ReturnAppInfo() {
        category = 0x00;
        commandCode = 0x17;
    }

    /**
     * Map data type to field.
     *
     * @param type Data type.
     */
    private byte mapCategory0(int type) {

        // Types 1 and 2 map to the bytes 0x01 and 0x02; any other type, including the initial 0,
        // maps to 0.
        byte value = 0;

        switch (type) {
        case 1:
            value = 0x01;
            break;
        case 2:
            value = 0x02;
            break;
        default:
            break;
        }
        return value;
    }

    /**
     * Set text.
     *
     * @param text New text.
     */
    public void setText(String text) {
        // This also switches type to 1, overriding an earlier setDefaultText.
        this.text = text;
        type = 1;
    }

    @Override
    public void setData(byte[] data) {
        return;
    }

    @Override
    public ByteArrayOutputStream toStream() {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        byte[] data = new byte[0];

        // With type 0 neither setter has run, so data stays empty. The payload is then only the
        // type byte 0 and a zero terminator, giving a length byte of 2.
        switch (type) {
        case 1:
            try {
                // Characters outside ASCII become '?' in the encoded bytes.
                data = text.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                SpLog.logException(logTag, e);
            }
            break;
        case 2:
            try {
                data = defaultText.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                SpLog.logException(logTag, e);
            }
            break;
        default:
            break;
        }

        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        for (int code : data) {
            dataStream.write(code);
        }
        dataStream.write(0);

        // sub command code set.
        if (dataStream.size() > maxPayload) {
            stream.write(240); // data size + sub command header size.
            stream.write(mapCategory0(type));
            // Texts of 239 characters or more lose their tail: 250 characters give 251 bytes, of
            // which only the first 239 go out, so the zero is dropped.
            stream.write(dataStream.toByteArray(), 0, maxPayload);
        } else {
            stream.write(dataStream.size() + 1); // data size + sub command header size.
            stream.write(mapCategory0(type));
            stream.write(dataStream.toByteArray(), 0, dataStream.size());
        }

        return stream;
    }

    /**
     * Set default text.
     *
     * @param value New default text.
     */
    public void setDefaultText(String value) {
        defaultText = value;
        type = 2;
    }
}
