/*
 * Decodes a noise-cancelling / ambient-sound capability reply. parse switches on the type byte at
 * index 1. NcCapability reads only a setting type at byte 2. NcAsmCapability reads a setting type,
 * an unsigned level, an ambient-sound setting type and an entry count at bytes 2 to 5, then that
 * many fixed two-byte entries into asms. NO_USE and other types leave capability as it was.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.Asm;
import com.draratro.songpal.tandemfamily.message.mdr.param.AsmId;
import com.draratro.songpal.tandemfamily.message.mdr.param.AsmSettingType;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmSettingType;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcSettingType;
import com.draratro.songpal.util.ByteDump;

import java.util.ArrayList;
import java.util.List;

public class RetNcAsmCapability extends Payload {

    /**
     * Null until a handled type has been parsed.
     */
    private NcAsmCapabilityBase capability;

    public RetNcAsmCapability() {
        super(Command.NCASM_RET_CAPABILITY.getCode());
    }

    @Override
    public void parse(byte[] data) {
        NcAsmInquiredType inquiredType = NcAsmInquiredType.fromByte(data[1]);
        switch (inquiredType) {
            case NOISE_CANCELLING:
                capability = new NcCapability(data);
                break;
            case NOISE_CANCELLING_AND_AMBIENT_SOUND_MODE:
                capability = new NcAsmCapability(data);
                break;
            case NO_USE:
                break;
            default:
                break;
        }
    }

    public interface NcAsmCapabilityBase {
    }

    public class NcCapability implements NcAsmCapabilityBase {
        private NcSettingType settingType;

        public NcCapability(byte[] data) {
            this.settingType = NcSettingType.fromByte(data[2]);
        }
    }

    public class NcAsmCapability implements NcAsmCapabilityBase {

        private NcAsmSettingType settingType;
        private int level;
        private AsmSettingType asmSettingType;
        private List<Asm> asms = new ArrayList<Asm>();

        public NcAsmCapability(byte[] data) {
            this.settingType = NcAsmSettingType.fromByte(data[2]);
            // Read as unsigned, so the level ranges from 0 to 255.
            this.level = ByteDump.toUnsignedInt(data[3]);
            this.asmSettingType = AsmSettingType.fromByte(data[4]);
            // Gives the number of two-byte entries that follow. A count of 3 reads bytes 6 through
            // 11, and a count of 0 leaves asms empty.
            int optionSupportedNum = ByteDump.toUnsignedInt(data[5]);

            // each entry is an id byte followed by a level byte
            int index = 6;
            for (int i = 0; i < optionSupportedNum; ++i) {
                AsmId id = AsmId.fromByte(data[index]);
                int asmLevel = ByteDump.toUnsignedInt(data[index + 1]);

                asms.add(new Asm(id, asmLevel));
                // Uses a fixed stride, so entry i starts at 6 + 2*i and entry 2 sits at bytes 10
                // and 11.
                index += 2;
            }
        }
    }
}
