/*
 * Carries an optional text message after the GET_CONCIERGE command code. Encoding writes the code
 * and, when the message is non-empty, a length-prefixed string. decode keeps every byte after
 * index 1 as the message.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of GET_CONCIERGE.
 */
public class GetConciergeData extends Payload {
    private String message;

    /**
     * Constructor.
     */
    public GetConciergeData() {
        super(Command.GET_CONCIERGE.getCode());
        setBufferSize(10240 + 10240 + 16);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(commandCode);

        if (!TextUtils.isEmpty(message)) {
            StringWriter.writeLengthPrefixedString(message, data, 64);
        }
        return data;
    }

    @Override
    public void decode(byte[] data) {
        // Everything after the command code and the length byte is text.
        int stringLength = data.length - 2;

        ByteArrayOutputStream concierge = new ByteArrayOutputStream();
        if (data.length > 1) {
            // Bytes from index 2 to the end are copied, so payloads of two bytes or fewer leave
            // the message empty. toString decodes them with the platform default charset.
            concierge.write(data, 2, stringLength);
        }
        this.message = concierge.toString();
    }
}
