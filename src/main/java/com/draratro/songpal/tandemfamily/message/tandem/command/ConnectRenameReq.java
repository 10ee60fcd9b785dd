/*
 * Encodes and decodes a rename request that carries either source names or output names. The type
 * byte at index 1 chooses which, and an entry count follows at index 2. parseBody empties both
 * collections and refills one of them, stopping without error at the first entry that would run
 * past the array. encodeToStream picks its layout through getType, so the type sent is whichever
 * collection holds more entries. Each name goes through Utf8 with a one-byte length in front of
 * it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.RenamingSource;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectRenameReq extends Payload {
    private byte[] rawBytes;
    private final List<RenamingSource> sources = new ArrayList();
    /**
     * Keyed by connector number, so a number repeated within one message keeps only its last name.
     */
    private final Map<Byte, String> outputNames = new HashMap();

    public ConnectRenameReq() {
        super(Command.CONNECT_RENAME_REQ.getCode());
    }

    /**
     * Only the sizes decide the type; a tie, including both empty, gives SOURCE.
     */
    public Type getType() {
        if (this.outputNames.size() > this.sources.size()) {
            return Type.OUTPUT;
        }
        return Type.SOURCE;
    }

    public Map<Byte, String> getOutputNames() {
        return new HashMap(this.outputNames);
    }

    public List<RenamingSource> getSources() {
        return new ArrayList(this.sources);
    }

    public byte[] getRawBytes() {
        return this.rawBytes;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        Type type = getType();
        // The type byte follows the same getType rule as the switch below, so the header and the
        // body always agree.
        output.write(type.code);
        switch (getType()) {
            case SOURCE:
                // Counts and name lengths go through write(int), which keeps only the low 8 bits.
                // More than 255 entries, or a name over 255 bytes, is therefore sent with a
                // wrapped value.
                output.write(this.sources.size());
                for (RenamingSource s : this.sources) {
                    output.write(s.sourceId.byteCode());
                    output.write(s.sourceIndex);
                    byte[] name = Utf8.encode(s.name);
                    output.write(name.length);
                    output.write(name, 0, name.length);
                }
                break;
            case OUTPUT:
                output.write(this.outputNames.size());
                // HashMap iteration order is unspecified, so output entries may be written in any
                // order.
                for (Map.Entry<Byte, String> entry : this.outputNames.entrySet()) {
                    output.write(entry.getKey().byteValue());
                    byte[] name = Utf8.encode(entry.getValue());
                    output.write(name.length);
                    output.write(name, 0, name.length);
                }
                break;
            default:
                throw new UnsupportedOperationException("Not implemented yet: " + type);
        }
        return output;
    }

    @Override
    public void decode(byte[] msg) {
        this.rawBytes = Arrays.copyOf(msg, msg.length);
        parseBody(msg);
    }

    public void parseBody(byte[] msg) {
        Type type = Type.fromCode(msg[1]);
        // The count is read as unsigned, so 0xFF means 255 entries; an array shorter than three
        // bytes throws here.
        int total = ByteDump.toUnsignedInt(msg[2]);
        // Both collections are cleared before parsing. An unknown type therefore leaves the
        // message empty, and getType then reports SOURCE.
        this.outputNames.clear();
        this.sources.clear();
        switch (type) {
            case SOURCE:
                int offset = 3;
                for (int i = 0; i < total; i++) {
                    // Each source entry needs a three-byte header: id, index, name length. For
                    // [cmd, 0, 1, id, 2, 3, a, b, c] the header at 3 fits, the name covers bytes 6
                    // to 8, and offset moves to 9.
                    if (offset + 3 > msg.length) {
                        return;
                    }
                    SourceId id = SourceId.fromByteCode(msg[offset]);
                    if (id != SourceId.NO_USE) {
                        byte sourceIdx = msg[offset + 1];
                        int length = ByteDump.toUnsignedInt(msg[offset + 2]);
                        if (offset + 3 + length > msg.length) {
                            return;
                        }
                        String name = Utf8.decode(msg, offset + 3, length);
                        this.sources.add(new RenamingSource(id, sourceIdx, name));
                        offset += length + 3;
                    } else {
                        // NO_USE entries are not stored, but they are still skipped by their
                        // declared name length so that later entries stay aligned.
                        offset += ByteDump.toUnsignedInt(msg[offset + 2]) + 3;
                    }
                }
                return;
            case OUTPUT:
                int offset2 = 3;
                for (int i = 0; i < total; i++) {
                    // Output entries have a two-byte header, connector number then name length, so
                    // each step is length + 2.
                    if (offset2 + 2 > msg.length) {
                        return;
                    }
                    byte connectorNumber = msg[offset2];
                    int length = ByteDump.toUnsignedInt(msg[offset2 + 1]);
                    if (offset2 + 2 + length > msg.length) {
                        return;
                    }
                    String name = Utf8.decode(msg, offset2 + 2, length);
                    this.outputNames.put(Byte.valueOf(connectorNumber), name);
                    offset2 += length + 2;
                }
                return;
            default:
                return;
        }
    }

    public enum Type {
        SOURCE((byte) 0),
        OUTPUT((byte) 1),
        UNKNOWN((byte) -1);
        
        private final byte code;

        Type(byte value) {
            this.code = value;
        }

        static Type fromCode(byte code) {
            for (Type t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }
}
