/*
 * Carries three reading and display settings, one byte each after the command code: message
 * reading at byte 1, content reading at byte 2 and display language at byte 3. The setters or
 * decode fill the fields, and encodeToStream writes them back in that same order, so encoding and
 * decoding use matching positions.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.ContentReading;
import com.draratro.songpal.tandemfamily.message.tandem.param.DisplayLang;
import com.draratro.songpal.tandemfamily.message.tandem.param.MessageReading;

import java.io.ByteArrayOutputStream;

public class ConnectSettingInfo extends Payload {
    private final int readingIndex = 1;
    private final int contentIndex = 2;
    private final int langIndex = 3;
    MessageReading messageReading = MessageReading.NOT_READING;
    ContentReading contentReading = ContentReading.OFF;
    /**
     * The defaults NOT_READING, OFF and UNDEFINED apply until a setter or decode runs.
     */
    DisplayLang displayLang = DisplayLang.UNDEFINED;

    public ConnectSettingInfo() {
        super(Command.CONNECT_SETTING_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        output.write(this.messageReading.getCode());
        output.write(this.contentReading.getCode());
        output.write(this.displayLang.getCode());
        return output;
    }

    public void setMessageReading(MessageReading messageReading) {
        this.messageReading = messageReading;
    }

    public void setContentReading(ContentReading contentReading) {
        this.contentReading = contentReading;
    }

    public void setDisplayLang(DisplayLang displayLang) {
        this.displayLang = displayLang;
    }

    @Override
    public void decode(byte[] msg) {
        // A message shorter than four bytes throws ArrayIndexOutOfBoundsException; any bytes past
        // index 3 are ignored.
        this.messageReading = MessageReading.fromCode(msg[1]);
        this.contentReading = ContentReading.fromCode(msg[2]);
        this.displayLang = DisplayLang.fromCode(msg[3]);
    }
}
