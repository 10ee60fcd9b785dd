/*
 * Carries a browse event and, for a single-item change, the index of that item. encodeToStream
 * always writes the two index bytes, while decode reads them only for CHANGE_SINGLE_ITEM and
 * otherwise sets the index to 0.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class BrowseNotify extends Payload {
    private BrowseEvent event;
    private int itemIndex;

    /**
     * The error codes are negative bytes, so ERROR_BROWSE_START's -16 is 0xF0 on the wire.
     */
    public enum BrowseEvent {
        NO_USE((byte) 0),
        CLOSE_BROWSE((byte) 1),
        CHANGE_SINGLE_ITEM((byte) 2),
        CHANGE_MULTIPLE_ITEMS((byte) 3),
        ERROR_BROWSE_START((byte) -16),
        ERROR_LISTiNG_ITEMS((byte) -15),
        ERROR_LAYER_MOVING((byte) -14),
        ERROR_ITEM_SELECTION((byte) -13);
        
        private final byte code;

        private BrowseEvent(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * NO_USE is never returned: both it and any code without a match yield CLOSE_BROWSE, so
         * only the constructor default holds NO_USE.
         */
        public static BrowseEvent fromCode(byte code) {
            // A NO_USE code is reported as CLOSE_BROWSE.
            if (code == NO_USE.getCode()) {
                return CLOSE_BROWSE;
            }
            BrowseEvent[] values = values();
            for (BrowseEvent e : values) {
                if (e.code == code) {
                    return e;
                }
            }
            return CLOSE_BROWSE;
        }
    }

    public BrowseNotify() {
        super(Command.BROWSE_NOTIFY.getCode());
        this.event = BrowseEvent.NO_USE;
        this.itemIndex = 0;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        // write(int) keeps the low eight bits, so a negative code is sent as its unsigned byte,
        // -13 as 0xF3.
        stream.write(this.event.getCode());
        stream.write((65280 & this.itemIndex) >> 8);
        stream.write(this.itemIndex & 255);
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        this.event = BrowseEvent.fromCode(bytes[1]);
        // Bytes 2 and 3 are read only on this branch, so other events may arrive as just two
        // bytes.
        if (this.event == BrowseEvent.CHANGE_SINGLE_ITEM) {
            this.itemIndex = ((bytes[2] << 8) & 65280) | (bytes[3] & 255);
        } else {
            this.itemIndex = 0;
        }
    }

    public int getItemIndex() {
        return this.itemIndex;
    }

    public BrowseEvent getEvent() {
        return this.event;
    }
}
