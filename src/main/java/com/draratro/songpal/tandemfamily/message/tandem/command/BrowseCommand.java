/*
 * Builds and parses a browse request: the command code, a source id, a request type, a two-byte
 * index field and, for the larger buffer size, one option byte. Each BrowseReqType constant
 * supplies its own readIndex and writeIndex, so the index bytes mean different things per request:
 * ignored zeros, an entrance code, or a 16-bit item number. decode records the length it received
 * through setBufferSize, and encodeToStream reads getBufferSize back, so a decoded command
 * re-encodes to the same length.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class BrowseCommand extends Payload {
    private SourceId sourceId = SourceId.NO_USE;
    private BrowseReqType reqType = BrowseReqType.EXIT_BROWSE_MODE;
    private int itemNumber = 0;
    private int option = 0;

    /**
     * Every constant overrides both abstract index methods, so a new request type must define how
     * its two index bytes are read and written.
     */
    public enum BrowseReqType {
        /**
         * Exit carries no index: it always writes two zero bytes and reads back 0 whatever was
         * received.
         */
        EXIT_BROWSE_MODE((byte) 0) {
            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            int readIndex(byte high, byte low) {
                return 0;
            }

            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            void writeIndex(int index, ByteArrayOutputStream stream) {
                stream.write(0);
                stream.write(0);
            }
        },
        /**
         * Enter sends a zero high byte and a BrowseEntrance code in the low byte; on read the high
         * byte is ignored.
         */
        ENTER_BROWSE_MODE((byte) 1) {
            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            int readIndex(byte high, byte low) {
                // Returns the entrance code carried in the low byte.
                return BrowseEntrance.fromCode(low).getUnsignedCode();
            }

            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            void writeIndex(int index, ByteArrayOutputStream stream) {
                stream.write(0);
                // Only the low eight bits of the index count: 257 masks to 1 and is sent as
                // ENTERING_TO_ROOT_LAYER, while 5 has no match and is sent as code 0.
                stream.write(BrowseEntrance.fromValue(index).getCode());
            }
        },
        /**
         * Carries a full 16-bit item number, high byte first; 300 is written as 0x01, 0x2C.
         */
        GO_TO_NEXT_LAYER((byte) 2) {
            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            int readIndex(byte high, byte low) {
                return ByteDump.toUnsignedInt16(high, low);
            }

            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            void writeIndex(int index, ByteArrayOutputStream stream) {
                // Bits above 16 are dropped, so 65536 goes out as two zero bytes.
                stream.write((byte) ((index & 65280) >> 8));
                stream.write((byte) (index & 255));
            }
        },
        /**
         * Like exit, going back carries no index and writes two zeros.
         */
        BACK_PREVIOUS_LAYER((byte) 3) {
            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            int readIndex(byte high, byte low) {
                return 0;
            }

            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            void writeIndex(int index, ByteArrayOutputStream stream) {
                stream.write(0);
                stream.write(0);
            }
        },
        /**
         * Play and memorize use the same 16-bit, high-byte-first index layout as GO_TO_NEXT_LAYER.
         */
        PLAY_ITEM((byte) 16) {
            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            int readIndex(byte high, byte low) {
                return ByteDump.toUnsignedInt16(high, low);
            }

            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            void writeIndex(int index, ByteArrayOutputStream stream) {
                stream.write((byte) ((index & 65280) >> 8));
                stream.write((byte) (index & 255));
            }
        },
        MEMORIZE_ITEM((byte) 17) {
            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            int readIndex(byte high, byte low) {
                return ByteDump.toUnsignedInt16(high, low);
            }

            @Override // com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand.BrowseReqType
            void writeIndex(int index, ByteArrayOutputStream stream) {
                stream.write((byte) ((index & 65280) >> 8));
                stream.write((byte) (index & 255));
            }
        };
        
        private final byte code;

        abstract int readIndex(byte b, byte b2);

        abstract void writeIndex(int i, ByteArrayOutputStream byteArrayOutputStream);

        private BrowseReqType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * A code that matches no constant, such as 4, falls back to EXIT_BROWSE_MODE rather than
         * failing.
         */
        public static BrowseReqType fromCode(byte code) {
            BrowseReqType[] types = values();
            for (BrowseReqType type : types) {
                if (type.code == code) {
                    return type;
                }
            }
            return EXIT_BROWSE_MODE;
        }
    }

    /**
     * Values for the low index byte of an enter-browse request.
     */
    public enum BrowseEntrance {
        ENTERING_LAYER_DEPENDS_ON_ACC((byte) 0),
        ENTERING_TO_ROOT_LAYER((byte) 1);
        
        private final byte code;

        private BrowseEntrance(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Masking to 0..255 returns the code without sign extension.
         */
        public int getUnsignedCode() {
            return this.code & 255;
        }

        /**
         * Unknown codes fall back to ENTERING_LAYER_DEPENDS_ON_ACC.
         */
        public static BrowseEntrance fromCode(byte code) {
            BrowseEntrance[] values = values();
            for (BrowseEntrance entrance : values) {
                if (entrance.code == code) {
                    return entrance;
                }
            }
            return ENTERING_LAYER_DEPENDS_ON_ACC;
        }

        public static BrowseEntrance fromValue(int index) {
            return fromCode((byte) (index & 255));
        }
    }

    public BrowseCommand() {
        super(Command.BROWSE_COMMAND.getCode());
    }

    /**
     * Five bytes are written, plus the option byte when the buffer size is at least 20480, which
     * gives the six-byte form that decode recognises.
     */
    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        stream.write(this.sourceId.byteCode());
        stream.write(this.reqType.getCode());
        this.reqType.writeIndex(this.itemNumber, stream);
        if (getBufferSize() >= 20480) {
            // Only the low byte of option is kept, so 258 is sent as 2.
            stream.write((byte) (this.option & 255));
        }
        return stream;
    }

    /**
     * The array needs at least five bytes. Exactly six bytes means the option form: the buffer
     * size becomes 20480 and byte 5 is the option. Any other length sets 12288 and clears option,
     * so a later encode leaves the option out.
     */
    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        this.sourceId = SourceId.fromByteCode(bytes[1]);
        this.reqType = BrowseReqType.fromCode(bytes[2]);
        this.itemNumber = this.reqType.readIndex(bytes[3], bytes[4]);
        if (bytes.length == 6) {
            setBufferSize(20480);
            this.option = ByteDump.toUnsignedInt(bytes[5]);
            return;
        }
        setBufferSize(12288);
        this.option = 0;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public void setReqType(BrowseReqType reqType) {
        this.reqType = reqType;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setSourceId(SourceId id) {
        this.sourceId = id;
    }
}
