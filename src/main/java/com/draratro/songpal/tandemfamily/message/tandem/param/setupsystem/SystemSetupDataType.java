/*
 * Decodes and encodes the value bytes of a system setup item according to a one-byte data type.
 * fromCode picks the constant. parseDetails reads bytes starting at nextIndex and appends
 * SystemInfoDetail entries, and writeDetails writes those entries back in the same byte layout.
 * Each constant defines its own layout: one byte, two bytes read as one value, two separate bytes,
 * or nothing. Parsing does no bounds checks of its own, and writing only logs a wrong detail count
 * before reading the entries it expects.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public enum SystemSetupDataType {

    /**
     * Has no value bytes, so parse adds nothing and write emits nothing. This also covers every
     * unknown type code, through fromCode.
     */
    NO_EXTRA_DATA((byte) 0x00) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            // DO NOTHING
        }
    },

    ON_OFF_SELECT((byte) 0x01) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            // Reads one byte. Codes other than 0x00 and 0x01 collapse to OFF, so the stored value
            // is always 0 or 1.
            SystemDetailOnOff val = SystemDetailOnOff.fromCode(param[nextIndex]);
            listDetail.add(new SystemInfoDetail(SystemInfoDetailType.ON_OFF, val.getUnsignedCode()));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            // Only logs. An empty list still throws IndexOutOfBoundsException at get(0), and extra
            // entries are ignored.
            if (details.size() != 1) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            // The low byte of the value chooses ON or OFF, so unknown values such as 2 are written
            // as 0x00.
            bos.write(SystemDetailOnOff.fromIntCode(details.get(0).value).getCode());
        }
    },

    PICKER((byte) 0x02) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            // Reads the two bytes at nextIndex and nextIndex + 1 through ByteDump.toSignedInt16
            // and stores the result as CURRENT_INT_VALUE. An array shorter than nextIndex + 2
            // throws ArrayIndexOutOfBoundsException.
            int val = ByteDump.toSignedInt16(param[nextIndex], param[nextIndex + 1]);
            listDetail.add(new SystemInfoDetail(SystemInfoDetailType.CURRENT_INT_VALUE, val));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            SystemInfoDetail detail = details.get(0);
            // Writes the high byte first: 300 (0x012C) writes 0x01 then 0x2C, and -2 writes 0xFF
            // then 0xFE. Bits above the low 16 are dropped.
            bos.write((byte)((detail.value & 0xFF00) >> 8));
            bos.write((byte)(detail.value & 0xFF));
        }
    },

    SLIDER_WARP((byte) 0x03) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            // Reads one byte, converts it with ByteDump.toSignedInt and tags it
            // CURRENT_BYTE_VALUE.
            int val = ByteDump.toSignedInt(param[nextIndex]);
            listDetail.add(new SystemInfoDetail(SystemInfoDetailType.CURRENT_BYTE_VALUE, val));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            SystemInfoDetail detail = details.get(0);
            bos.write(ByteDump.toByte(detail.value));
        }
    },

    /**
     * Uses the same one-byte layout as SLIDER_WARP; only the type code differs.
     */
    SLIDER_LATERAL((byte) 0x04) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            int val = ByteDump.toSignedInt(param[nextIndex]);
            listDetail.add(new SystemInfoDetail(SystemInfoDetailType.CURRENT_BYTE_VALUE, val));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            SystemInfoDetail detail = details.get(0);
            bos.write(ByteDump.toByte(detail.value));
        }
    },

    PLUS_MINUS_SELECT((byte) 0x05) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            // Reads one byte. Anything other than 0x01 becomes PLUS, stored as 0 under KEY.
            KeyPlusMinus val = KeyPlusMinus.fromCode(param[nextIndex]);
            listDetail.add(new SystemInfoDetail(SystemInfoDetailType.KEY, val.getUnsignedCode()));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            bos.write(KeyPlusMinus.fromIntCode(details.get(0).value).getCode());
        }
    },

    DIRECT_EXECUTION((byte) 0x20) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            // Reads one byte. Only 0x01 yields FORCE; every other byte becomes ANY, stored as 0.
            DirectExecution val = DirectExecution.fromCode(param[nextIndex]);
            listDetail.add(new SystemInfoDetail(SystemInfoDetailType.DIRECT_EXECUTE, val.getUnsignedCode()));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            bos.write(DirectExecution.fromIntCode(details.get(0).value).getCode());
        }
    },

    /**
     * LABEL and GMTUTC_ZONE read and write no detail bytes here, the same as NO_EXTRA_DATA.
     */
    LABEL((byte) 0x21) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            // DO NOTHING
        }
    },

    GMTUTC_ZONE((byte) 0x31) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            // DO NOTHING
        }
    },

    JOBDIAL((byte) 0x32) {
        @Override
        public void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail) {
            // Uses two bytes: nextIndex holds the cursor, read through ByteDump.toUnsignedInt, and
            // nextIndex + 1 holds the loop flag, where unknown codes become OFF.
            SystemDetailOnOff val = SystemDetailOnOff.fromCode(param[nextIndex + 1]);

            SystemInfoDetail cursorDetail = new SystemInfoDetail(SystemInfoDetailType.CURRENT_UBYTE_VALUE, ByteDump.toUnsignedInt(param[nextIndex]));
            SystemInfoDetail loopDetail = new SystemInfoDetail(SystemInfoDetailType.ON_OFF, val.getUnsignedCode());
            // The cursor detail is added before the loop detail, and writeDetails relies on that
            // index order.
            listDetail.add(cursorDetail);
            listDetail.add(loopDetail);
        }

        @Override
        public void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details) {
            // Expects exactly two entries. Fewer throws at get, and more are ignored after the
            // warning.
            if (details.size() != 2) {
                SpLog.warn(TAG, "unexpected num of details");
            }

            // Reverses parseDetails by writing the cursor byte first and then the on/off byte,
            // with unknown flag values written as OFF.
            bos.write(ByteDump.toByte(details.get(0).value));
            bos.write(SystemDetailOnOff.fromIntCode(details.get(1).getValue()).getCode());
        }
    };

    private static final String TAG = "SystemSetupDataType" ;
    private byte code;

    SystemSetupDataType(byte code) {
        this.code = code;
    }

    /**
     * Linear scan over values(). Unknown codes give NO_EXTRA_DATA, so such an item is parsed and
     * written with no value bytes.
     */
    public static SystemSetupDataType fromCode(byte code) {
        for (SystemSetupDataType val : SystemSetupDataType.values()) {
            if (val.code == code) {
                return val;
            }
        }

        return NO_EXTRA_DATA;
    }

    /**
     * nextIndex must point at the first value byte. Implementations append to listDetail rather
     * than replace its contents, so a caller can collect details from several items in one list.
     */
    public abstract void parseDetails(byte[] param, int nextIndex, int paramLen, List<SystemInfoDetail> listDetail);

    /**
     * details must be in the order that parseDetails produced. Bytes are appended to whatever bos
     * already holds.
     */
    public abstract void writeDetails(ByteArrayOutputStream bos, List<SystemInfoDetail> details);

    public byte getCode() {
        return code;
    }
}
