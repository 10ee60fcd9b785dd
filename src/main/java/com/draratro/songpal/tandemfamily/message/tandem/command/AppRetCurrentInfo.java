/*
 * Carries a current-info report made of three one-byte fields after the command code: a source id,
 * a playback number and a playback status. decode fills the fields from a received array, and the
 * getters expose them. The class has no setters, so encodeToStream sends the constructor defaults
 * unless decode ran first.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class AppRetCurrentInfo extends Payload {
    private SourceId sourceId;
    private int playbackNumber;
    private int playbackStatus;

    public AppRetCurrentInfo() {
        super(Command.APP_RET_CURRENT_INFO.getCode());
        setBufferSize(0x5000);
        this.sourceId = SourceId.UNKNOWN_ID;
        this.playbackNumber = 0;
        this.playbackStatus = 0;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        stream.write(this.sourceId.byteCode());
        // Only the low byte is sent, so a playbackNumber of 300 goes out as 300 & 255 = 44 and
        // decodes back as 44.
        stream.write((byte) (this.playbackNumber & 255));
        stream.write((byte) (this.playbackStatus & 255));
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        // The array needs at least four bytes; index 0 holds the command code and is not checked.
        this.sourceId = SourceId.fromByteCode(bytes[1]);
        this.playbackNumber = ByteDump.toUnsignedInt(bytes[2]);
        this.playbackStatus = ByteDump.toUnsignedInt(bytes[3]);
    }

    public int getPlaybackStatus() {
        return this.playbackStatus;
    }

    public SourceId getSourceId() {
        return this.sourceId;
    }

    public int getPlaybackNumber() {
        return this.playbackNumber;
    }
}
