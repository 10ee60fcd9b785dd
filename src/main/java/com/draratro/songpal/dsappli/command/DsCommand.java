/*
 * Base for commands whose body is a raw byte array, stored by setData and copied into a fresh
 * stream by toStream, which MessageWriter then frames and sends. It also holds lookup tables:
 * encodeCommand picks a per-category mapCategory method by category number (0 to 7 or 16), and
 * that method turns a dense index into a sparse byte code. Every miss returns -1, whether the
 * category is unknown, the index is out of range or the category has no table. normalizeCategory
 * checks a category number against the same set of categories.
 */
package com.draratro.songpal.dsappli.command;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class DsCommand {
    
    private static final String logTag = DsCommand.class.getSimpleName();
    
    /**
     * Defaults that subclasses can replace through these protected fields. getCommandCode returns
     * commandCode, while encodeCommand takes its category and code as arguments and does not read
     * these fields.
     */
    protected int category = 0xff;
    protected int commandCode = 0x7F;
    
    /**
     * Body bytes; while this is null, toStream returns an empty stream.
     */
    private byte[] data;

    /**
     * Reads a signed byte as 0 to 255; for example, (byte)0xF0, which is -16, gives 240.
     */
    public static int toUnsigned(byte b) {
        return b & 0xff;
    }
    
    /**
     * Keeps only the low eight bits; for example, 300 becomes 44 and 255 becomes the byte -1.
     */
    public static byte toByte(int i) {
        return (byte) (i & 0xff);
    }
    
    /**
     * Indexes 0 to 40 map onto consecutive runs 0x00-0x02, 0x10-0x26, 0x30-0x38, 0x40-0x42 and
     * 0x50-0x52, and each index takes the next value in its run. For example, index 3 opens the
     * second run at 0x10, so index 10 gives 0x10 + 7 = 0x17. Negative or larger indexes match no
     * case and leave result at -1.
     */
    private byte mapCategory0(int code) {
        byte result = -1;
        switch (code) {
            case 0:
                result = 0x00;
                break;
            case 1:
                result = 0x01;
                break;
            case 2:
                result = 0x02;
                break;
    
            case 3:
                result = 0x10;
                break;
            case 4:
                result = 0x11;
                break;
            case 5:
                result = 0x12;
                break;
            case 6:
                result = 0x13;
                break;
            case 7:
                result = 0x14;
                break;
            case 8:
                result = 0x15;
                break;
            case 9:
                result = 0x16;
                break;
            case 10:
                result = 0x17;
                break;
            case 11:
                result = 0x18;
                break;
            case 12:
                result = 0x19;
                break;
            case 13:
                result = 0x1A;
                break;
            case 14:
                result = 0x1B;
                break;
            case 15:
                result = 0x1C;
                break;
            case 16:
                result = 0x1D;
                break;
            case 17:
                result = 0x1E;
                break;
            case 18:
                result = 0x1F;
                break;
            case 19:
                result = 0x20;
                break;
            case 20:
                result = 0x21;
                break;
            case 21:
                result = 0x22;
                break;
            case 22:
                result = 0x23;
                break;
            case 23:
                result = 0x24;
                break;
            case 24:
                result = 0x25;
                break;
            case 25:
                result = 0x26;
                break;
    
            case 26:
                result = 0x30;
                break;
            case 27:
                result = 0x31;
                break;
            case 28:
                result = 0x32;
                break;
            case 29:
                result = 0x33;
                break;
            case 30:
                result = 0x34;
                break;
            case 31:
                result = 0x35;
                break;
            case 32:
                result = 0x36;
                break;
            case 33:
                result = 0x37;
                break;
            case 34:
                result = 0x38;
                break;
    
            case 35:
                result = 0x40;
                break;
            case 36:
                result = 0x41;
                break;
            case 37:
                result = 0x42;
                break;
    
            case 38:
                result = 0x50;
                break;
            case 39:
                result = 0x51;
                break;
            case 40:
                result = 0x52;
                break;
            default:
                break;
        }
        // No run in any table reaches 0xff, so a returned -1 always means the index was not
        // mapped.
        return result;
    }

    /**
     * Indexes 0 to 32 map onto runs 0x00-0x03, 0x10-0x1A, 0x20-0x29 and 0x50-0x57. For example,
     * index 15 opens the 0x20 run, so index 20 gives 0x20 + 5 = 0x25. Any other index returns -1.
     */
    private byte mapCategory1(int code) {
        byte result = -1;
        switch (code) {
            case 0:
                result = 0x00;
                break;
            case 1:
                result = 0x01;
                break;
            case 2:
                result = 0x02;
                break;
            case 3:
                result = 0x03;
                break;
    
            case 4:
                result = 0x10;
                break;
            case 5:
                result = 0x11;
                break;
            case 6:
                result = 0x12;
                break;
            case 7:
                result = 0x13;
                break;
            case 8:
                result = 0x14;
                break;
            case 9:
                result = 0x15;
                break;
            case 10:
                result = 0x16;
                break;
            case 11:
                result = 0x17;
                break;
            case 12:
                result = 0x18;
                break;
            case 13:
                result = 0x19;
                break;
            case 14:
                result = 0x1A;
                break;
    
            case 15:
                result = 0x20;
                break;
            case 16:
                result = 0x21;
                break;
            case 17:
                result = 0x22;
                break;
            case 18:
                result = 0x23;
                break;
            case 19:
                result = 0x24;
                break;
            case 20:
                result = 0x25;
                break;
            case 21:
                result = 0x26;
                break;
            case 22:
                result = 0x27;
                break;
            case 23:
                result = 0x28;
                break;
            case 24:
                result = 0x29;
                break;
    
            case 25:
                result = 0x50;
                break;
            case 26:
                result = 0x51;
                break;
            case 27:
                result = 0x52;
                break;
            case 28:
                result = 0x53;
                break;
            case 29:
                result = 0x54;
                break;
            case 30:
                result = 0x55;
                break;
            case 31:
                result = 0x56;
                break;
            case 32:
                result = 0x57;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The smallest table: indexes 0 to 4 map to 0x00-0x04 and indexes 5 to 12 map to 0x10-0x17.
     * For example, index 8 gives 0x10 + 3 = 0x13. Indexes below 0 or above 12 return -1.
     */
    private byte mapCategory2(int code) {
        byte result = -1;
        switch (code) {
            case 0:
                result = 0x00;
                break;
            case 1:
                result = 0x01;
                break;
            case 2:
                result = 0x02;
                break;
            case 3:
                result = 0x03;
                break;
            case 4:
                result = 0x04;
                break;
    
            case 5:
                result = 0x10;
                break;
            case 6:
                result = 0x11;
                break;
            case 7:
                result = 0x12;
                break;
            case 8:
                result = 0x13;
                break;
            case 9:
                result = 0x14;
                break;
            case 10:
                result = 0x15;
                break;
            case 11:
                result = 0x16;
                break;
            case 12:
                result = 0x17;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The largest table, with indexes 0 to 43 in four runs: 0x00-0x02, 0x20-0x26, 0x30-0x34 and
     * 0x40-0x5C. The last run has no gap, so index 30 gives 0x40 + (30 - 15) = 0x4F and index 43
     * gives 0x5C. Any other index returns -1.
     */
    private byte mapCategory3(int code) {
        byte result = -1;
        switch (code) {
            case 0:
                result = 0x00;
                break;
            case 1:
                result = 0x01;
                break;
            case 2:
                result = 0x02;
                break;
    
            case 3:
                result = 0x20;
                break;
            case 4:
                result = 0x21;
                break;
            case 5:
                result = 0x22;
                break;
            case 6:
                result = 0x23;
                break;
            case 7:
                result = 0x24;
                break;
            case 8:
                result = 0x25;
                break;
            case 9:
                result = 0x26;
                break;
    
            case 10:
                result = 0x30;
                break;
            case 11:
                result = 0x31;
                break;
            case 12:
                result = 0x32;
                break;
            case 13:
                result = 0x33;
                break;
            case 14:
                result = 0x34;
                break;
    
            case 15:
                result = 0x40;
                break;
            case 16:
                result = 0x41;
                break;
            case 17:
                result = 0x42;
                break;
            case 18:
                result = 0x43;
                break;
            case 19:
                result = 0x44;
                break;
            case 20:
                result = 0x45;
                break;
            case 21:
                result = 0x46;
                break;
            case 22:
                result = 0x47;
                break;
            case 23:
                result = 0x48;
                break;
            case 24:
                result = 0x49;
                break;
            case 25:
                result = 0x4A;
                break;
            case 26:
                result = 0x4B;
                break;
            case 27:
                result = 0x4C;
                break;
            case 28:
                result = 0x4D;
                break;
            case 29:
                result = 0x4E;
                break;
            case 30:
                result = 0x4F;
                break;
            case 31:
                result = 0x50;
                break;
            case 32:
                result = 0x51;
                break;
            case 33:
                result = 0x52;
                break;
            case 34:
                result = 0x53;
                break;
            case 35:
                result = 0x54;
                break;
            case 36:
                result = 0x55;
                break;
            case 37:
                result = 0x56;
                break;
            case 38:
                result = 0x57;
                break;
            case 39:
                result = 0x58;
                break;
            case 40:
                result = 0x59;
                break;
            case 41:
                result = 0x5A;
                break;
            case 42:
                result = 0x5B;
                break;
            case 43:
                result = 0x5C;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Indexes 0 to 15 map onto runs 0x00-0x03, 0x10-0x17 and 0x20-0x23. For example, index 12
     * opens the 0x20 run, so index 13 gives 0x21. Any other index returns -1.
     */
    private byte mapCategory4(int code) {
        byte result = -1;
        switch (code) {
            case 0:
                result = 0x00;
                break;
            case 1:
                result = 0x01;
                break;
            case 2:
                result = 0x02;
                break;
            case 3:
                result = 0x03;
                break;
                
            case 4:
                result = 0x10;
                break;
            case 5:
                result = 0x11;
                break;
            case 6:
                result = 0x12;
                break;
            case 7:
                result = 0x13;
                break;
            case 8:
                result = 0x14;
                break;
            case 9:
                result = 0x15;
                break;
            case 10:
                result = 0x16;
                break;
            case 11:
                result = 0x17;
                break;
                
            case 12:
                result = 0x20;
                break;
            case 13:
                result = 0x21;
                break;
            case 14:
                result = 0x22;
                break;
            case 15:
                result = 0x23;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Categories 5, 6, 7 and 16 have no table: these methods return -1 for every code, so
     * encodeCommand returns -1 for those categories too.
     */
    private byte mapCategory5(int code) {
        return -1;
    }

    private byte mapCategory6(int code) {
        return -1;
    }

    private byte mapCategory7(int code) {
        return -1;
    }

    private byte mapCategory16(int code) {
        return -1;
    }
    
    /**
     * Returns its argument as a byte when it is 0 to 7 or 16. The switch has no default, so any
     * other value leaves result at -1, and casting that int gives the byte -1. For example, 8
     * gives -1 while 16 gives 16.
     */
    public static byte normalizeCategory(int code) {
        int result = -1;
        switch (code) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            case 16:
                result = 16;
                break;
        }
        return (byte) result;
    }
    
    /**
     * Chooses a table by category and looks up code in it; for example, encodeCommand(3, 30)
     * reaches mapCategory3 and returns 0x4F. An unknown category skips every case and also returns
     * -1, so an unmapped index and an unknown category both come back as the same value.
     */
    public byte encodeCommand(int category, int code) {
        byte result = -1;
        switch (category) {
            case 0:
                result = mapCategory0(code);
                break;
            case 1:
                result = mapCategory1(code);
                break;
            case 2:
                result = mapCategory2(code);
                break;
            case 3:
                result = mapCategory3(code);
                break;
            case 4:
                result = mapCategory4(code);
                break;
            case 5:
                result = mapCategory5(code);
                break;
            case 6:
                result = mapCategory6(code);
                break;
            case 7:
                result = mapCategory7(code);
                break;
            case 16:
                result = mapCategory16(code);
                break;
        }
        return result;
    }    
    
    /**
     * Get the command code of this DS command.
     * @return The command code.
     */
    public int getCommandCode() {
        return commandCode;
    }

    /**
     * Stores the array reference without copying it. The bytes are read only when toStream runs,
     * so changes made to the array before then appear in the stream; passing null brings back the
     * empty-body case.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
    
    /**
     * Builds a new stream on each call, so a caller can append to the result without affecting
     * later calls. The catch is there because OutputStream.write(byte[]) declares IOException; if
     * it is raised, the exception is logged and the stream is still returned.
     */
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        if (data != null) {
            try {
                result.write(data);
            } catch (IOException e) {
                SpLog.logException(logTag, e);
            }
        }
        return result;
    }
    
}
