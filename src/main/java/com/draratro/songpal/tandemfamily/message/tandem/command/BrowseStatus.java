/*
 * Carries the browse state of a source: a source id, a browsing status, a one-byte layer and, in
 * the longer form, an option byte. As in the browse request, decode records through setBufferSize
 * whether the option byte arrived. encodeToStream adds that byte only when getBufferSize is at
 * least 20480, so a decoded status re-encodes to the same four or five bytes.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class BrowseStatus extends Payload {
    private int layer;
    private int option;
    private SourceId sourceId;
    private BrowsingStatus status;

    /**
     * Unknown codes decode as NON_BROWSE_MODE.
     */
    public enum BrowsingStatus {
        NON_BROWSE_MODE((byte) 0),
        TO_BE_PREPARED((byte) 1),
        PREPARATION_COMP((byte) 2);
        
        private final byte code;

        private BrowsingStatus(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        public static BrowsingStatus fromCode(byte code) {
            BrowsingStatus[] values = values();
            for (BrowsingStatus s : values) {
                if (s.code == code) {
                    return s;
                }
            }
            return NON_BROWSE_MODE;
        }
    }

    public BrowseStatus() {
        super(Command.BROWSE_STATUS.getCode());
        this.sourceId = SourceId.NO_USE;
        this.status = BrowsingStatus.NON_BROWSE_MODE;
        // The layer starts at 127 until decode replaces it with a value from 0 to 255.
        this.layer = 127;
        this.option = 0;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        stream.write(this.sourceId.byteCode());
        stream.write(this.status.getCode());
        // Only the low byte of layer is written.
        stream.write(this.layer);
        if (getBufferSize() >= 20480) {
            stream.write((byte) (this.option & 255));
        }
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        this.sourceId = SourceId.fromByteCode(bytes[1]);
        this.status = BrowsingStatus.fromCode(bytes[2]);
        this.layer = ByteDump.toUnsignedInt(bytes[3]);
        // The array needs at least four bytes. Exactly five selects the option form with buffer
        // size 20480; any other length sets 12288 and a zero option.
        if (bytes.length == 5) {
            setBufferSize(20480);
            this.option = ByteDump.toUnsignedInt(bytes[4]);
            return;
        }
        setBufferSize(12288);
        this.option = 0;
    }

    public int getLayer() {
        return this.layer;
    }

    public int getOption() {
        return this.option;
    }

    public SourceId getSourceId() {
        return this.sourceId;
    }

    public BrowsingStatus getStatus() {
        return this.status;
    }
}
