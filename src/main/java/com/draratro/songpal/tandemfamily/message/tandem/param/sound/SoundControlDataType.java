/*
 * Defines the wire types of a sound setting's payload. Each constant decodes its payload bytes
 * into SoundInfoDetail entries, and encodes such entries back into bytes. fromValue picks the
 * constant from the type byte. parseDetails reads a slice described by start and dataLen and
 * appends to a caller-owned list. writeDetails hands each detail to its own SoundInfoDetailType to
 * produce bytes. Size mismatches are only logged through SpLog and never stop parsing or writing.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public enum SoundControlDataType {
    /**
     * Has no payload: parsing adds no details and writing emits no bytes. This is also the
     * fallback for an unrecognised type byte.
     */
    NO_EXTRA_DATA((byte) 0x00) {
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            // data不要
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            // 書き込むものがない
        }
    },
    ON_OFF_SELECT((byte) 0x01) {
        // Reads the byte at start through SoundDetailOnOff, so 1 is stored as 1 and any other byte
        // as 0. A dataLen other than 1 only logs, and the byte at start is still read.
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            SoundDetailOnOff onOff = SoundDetailOnOff.fromValue(contentBytes[start]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.ON_OFF, onOff.getIntValue()));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            SoundInfoDetail infoDetail = details.get(0);
            infoDetail.type.write(os, infoDetail.value);
        }
    },
    PICKER_SELECT_VALUE((byte) 0x02) {
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 2) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            int currentValue = ByteDump.toUnsignedInt16(contentBytes[start], contentBytes[start + 1]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.CURRENT_INT_VALUE, currentValue));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            SoundInfoDetail infoDetail = details.get(0);
            infoDetail.type.write(os, infoDetail.value);
        }
    },
    SLIDER_WARP((byte) 0x03) {
        // Converts the single byte at start with ByteDump.toUnsignedInt and stores it as
        // CURRENT_BYTE_VALUE.
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            int currentValue = ByteDump.toUnsignedInt(contentBytes[start]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.CURRENT_BYTE_VALUE, currentValue));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            SoundInfoDetail infoDetail = details.get(0);
            infoDetail.type.write(os, infoDetail.value);
        }
    },
    SLIDER_LATERAL((byte) 0x04) {
        // Parses and writes exactly as SLIDER_WARP does; only the type byte 0x04 differs.
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            int currentValue = ByteDump.toUnsignedInt(contentBytes[start]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.CURRENT_BYTE_VALUE, currentValue));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            SoundInfoDetail infoDetail = details.get(0);
            infoDetail.type.write(os, infoDetail.value);
        }
    },
    PLUS_MINUS_SELECT((byte) 0x05) {
        // Decodes through KeyPlusMinus, so byte 1 is stored as 1 (MINUS) and any other byte as 0
        // (PLUS).
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            KeyPlusMinus key = KeyPlusMinus.fromValue(contentBytes[start]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.KEY, key.getIntValue()));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            SoundInfoDetail infoDetail = details.get(0);
            infoDetail.type.write(os, infoDetail.value);
        }
    },
    ALL_BAND_STEP_DATA((byte) 0x10) {
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            // An empty or odd length is only logged; decoding still runs on whole pairs.
            if (dataLen <= 0 || dataLen % 2 == 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }

            // Integer division drops an odd trailing byte. For example, dataLen 5 gives 2 bands:
            // bytes start to start+3 are read and start+4 is ignored.
            int bands = dataLen / 2;
            for (int i = 0; i < bands; i++) {
                int startIndex = start + 2 * i;

                int band = ByteDump.toUnsignedInt(contentBytes[startIndex]);
                details.add(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_BAND, band));

                int level = ByteDump.toUnsignedInt(contentBytes[startIndex + 1]);
                details.add(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_LEVEL, level));
            }
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            int detailsLen = details.size();
            if (detailsLen <= 0 || detailsLen % 2 != 0) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }

            for (SoundInfoDetail infoDetail : details) {
                infoDetail.type.write(os, infoDetail.value);
            }
        }
    },
    ONE_BAND_STEP_DATA((byte) 0x11) {
        // Handles a single band and level pair, appended band first as two details.
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 2) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }
            int band = ByteDump.toUnsignedInt(contentBytes[start]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_BAND, band));

            int level = ByteDump.toUnsignedInt(contentBytes[start + 1]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_LEVEL, level));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 2) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }

            SoundInfoDetail infoBand = details.get(0);
            infoBand.type.write(os, infoBand.value);

            SoundInfoDetail infoLevel = details.get(1);
            infoLevel.type.write(os, infoLevel.value);
        }
    },
    HIGH_MID_LOW_SELECT((byte) 0x12) {
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            if (dataLen != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }

            HighMidLow highMidLow = HighMidLow.fromValue(contentBytes[start]);
            details.add(new SoundInfoDetail(SoundInfoDetailType.HIGH_MIDDLE_LOW, highMidLow.getIntValue()));
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            if (details.size() != 1) {
                SpLog.warn("SoundInfoSetReq", "unexpected num of details !");
            }

            SoundInfoDetail infoDetail = details.get(0);
            infoDetail.type.write(os, infoDetail.value);
        }
    },
    DIRECT_SELECT_WITH_CAUTION((byte) 0x22) {
        // No bytes are read or written for this type, and the details list is left untouched.
        @Override
        public void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details) {
            return;
        }

        @Override
        public void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details) {
            return;
        }
    },
    ;

    private final byte value;

    SoundControlDataType(byte val) {
        this.value = val;
    }

    /**
     * Appends details decoded from the dataLen bytes starting at start to the given list. It
     * neither returns nor records how many bytes it read.
     */
    public abstract void parseDetails(byte[] contentBytes, int start, int dataLen, List<SoundInfoDetail> details);

    /**
     * Appends the payload for the given details to os. Each constant leaves the byte encoding to
     * each detail's SoundInfoDetailType.
     */
    public abstract void writeDetails(ByteArrayOutputStream os, List<SoundInfoDetail> details);

    /**
     * Linear scan of values(). An unlisted byte gives NO_EXTRA_DATA, so an unknown payload type
     * produces no details.
     */
    public static SoundControlDataType fromValue(final byte target) {
        for (SoundControlDataType type : values()) {
            if (type.value == target) {
                return type;
            }
        }
        return NO_EXTRA_DATA;
    }

    public byte getValue() {
        return value;
    }
}
