/*
 * Carries the selected app: the command code, an app id byte, a status byte, then the app name as
 * a length byte and its bytes. The status is kept as an internal number that differs from its wire
 * code. encodeToStream and decode hold switch tables that are exact inverses of each other for
 * internal values 0–28, so a change to one must be mirrored in the other. Encoding cuts the name
 * to 128 bytes, and decoding copies as many bytes as the length byte gives.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopAppSelected extends Payload {
    private String appName;
    /**
     * Internal status: 0–28 for known wire codes and 29 for anything else. The constructor's 29
     * therefore encodes as 127.
     */
    private int appStatus;
    private int appId;

    public TopAppSelected() {
        super(Command.TOP_APP_SELECTED.getCode());
        this.appId = 0;
        this.appStatus = 29;
        this.appName = "";
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        // write(int) keeps only the low eight bits of appId, and decode reads the byte back
        // unsigned.
        outputStream.write(this.appId);
        // map the internal status value to its wire code
        switch (this.appStatus) {
            // Example: internal 7 is sent as 19, and decode maps 19 back to 7. Internal 2 goes out
            // as 16 and comes back as 2. Values 20–28 pass through unchanged in both directions.
            case 0:
                outputStream.write(0);
                break;
            case 1:
                outputStream.write(1);
                break;
            case 2:
                outputStream.write(16);
                break;
            case 3:
                outputStream.write(17);
                break;
            case 4:
                outputStream.write(2);
                break;
            case 5:
                outputStream.write(3);
                break;
            case 6:
                outputStream.write(4);
                break;
            case 7:
                outputStream.write(19);
                break;
            case 8:
                outputStream.write(5);
                break;
            case 9:
                outputStream.write(6);
                break;
            case 10:
                outputStream.write(7);
                break;
            case 11:
                outputStream.write(8);
                break;
            case 12:
                outputStream.write(9);
                break;
            case 13:
                outputStream.write(10);
                break;
            case 14:
                outputStream.write(11);
                break;
            case 15:
                outputStream.write(12);
                break;
            case 16:
                outputStream.write(18);
                break;
            case 17:
                outputStream.write(13);
                break;
            case 18:
                outputStream.write(14);
                break;
            case 19:
                outputStream.write(15);
                break;
            case 20:
                outputStream.write(20);
                break;
            case 21:
                outputStream.write(21);
                break;
            case 22:
                outputStream.write(22);
                break;
            case 23:
                outputStream.write(23);
                break;
            case 24:
                outputStream.write(24);
                break;
            case 25:
                outputStream.write(25);
                break;
            case 26:
                outputStream.write(26);
                break;
            case 27:
                outputStream.write(27);
                break;
            case 28:
                outputStream.write(28);
                break;
            // Any internal value outside 0–28, including the default 29, goes out as 127.
            default:
                outputStream.write(127);
                break;
        }
        // getBytes() uses the platform default charset, so the 128 limit below counts encoded
        // bytes, not characters.
        byte[] nameBytes = this.appName.getBytes();
        ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
        for (byte nameByte : nameBytes) {
            nameStream.write(nameByte);
        }
        // name is length-prefixed and cut to 128 bytes
        if (nameStream.size() > 128) {
            // Example: a name that encodes to 200 bytes is sent with length 128 and only its first
            // 128 bytes.
            outputStream.write(128);
            outputStream.write(nameStream.toByteArray(), 0, 128);
        } else {
            outputStream.write(nameStream.size());
            outputStream.write(nameStream.toByteArray(), 0, nameStream.size());
        }
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // Fixed layout: id at index 1, status at 2, name length at 3 and name bytes from 4. The
        // payload must hold 4 + length bytes.
        byte appId = payload[1];
        byte appStatus = payload[2];
        byte nameLength = payload[3];
        setAppId(ByteDump.toUnsignedInt(appId));
        // map the wire code back to the internal status value
        switch (appStatus) {
            case 0:
                setAppStatus(0);
                break;
            case 1:
                setAppStatus(1);
                break;
            case 2:
                setAppStatus(4);
                break;
            case 3:
                setAppStatus(5);
                break;
            case 4:
                setAppStatus(6);
                break;
            case 5:
                setAppStatus(8);
                break;
            case 6:
                setAppStatus(9);
                break;
            case 7:
                setAppStatus(10);
                break;
            case 8:
                setAppStatus(11);
                break;
            case 9:
                setAppStatus(12);
                break;
            case 10:
                setAppStatus(13);
                break;
            case 11:
                setAppStatus(14);
                break;
            case 12:
                setAppStatus(15);
                break;
            case 13:
                setAppStatus(17);
                break;
            case 14:
                setAppStatus(18);
                break;
            case 15:
                setAppStatus(19);
                break;
            case 16:
                setAppStatus(2);
                break;
            case 17:
                setAppStatus(3);
                break;
            case 18:
                setAppStatus(16);
                break;
            case 19:
                setAppStatus(7);
                break;
            case 20:
                setAppStatus(20);
                break;
            case 21:
                setAppStatus(21);
                break;
            case 22:
                setAppStatus(22);
                break;
            case 23:
                setAppStatus(23);
                break;
            case 24:
                setAppStatus(24);
                break;
            case 25:
                setAppStatus(25);
                break;
            case 26:
                setAppStatus(26);
                break;
            case 27:
                setAppStatus(27);
                break;
            case 28:
                setAppStatus(28);
                break;
            // Unknown wire codes become 29, which encodeToStream sends as 127. An unknown code
            // therefore comes back as 127, not as its original value.
            default:
                setAppStatus(29);
                break;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The length is read unsigned, so byte 0x80 means 128 bytes. toString() decodes with the
        // platform default charset.
        stream.write(payload, 4, ByteDump.toUnsignedInt(nameLength));
        setAppName(stream.toString());
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
