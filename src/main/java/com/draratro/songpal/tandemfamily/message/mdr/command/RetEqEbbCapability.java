/*
 * Decodes an equalizer/EBB capability reply. parse picks a holder from the type byte at index 1.
 * EqCapability reads unsigned min and max levels, then a counted list of preset records, each an
 * id byte, a length byte and that many name bytes. EbbCapability reads signed min and max levels
 * and throws IllegalArgumentException for a value outside -127..127 or for a max below min. NO_USE
 * and other types leave capability as it was.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqPreset;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqPresetId;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RetEqEbbCapability extends Payload {

    /**
     * Keeps its previous value, which is null before the first parse, when the type is NO_USE or
     * unhandled.
     */
    private EqEbbCapabilityBase capability;

    public RetEqEbbCapability() {
        super(Command.EQEBB_RET_CAPABILITY.getCode());
    }

    @Override
    public void parse(byte[] data) {
        EqEbbInquiredType inquiredType = EqEbbInquiredType.fromByte(data[1]);
        switch (inquiredType) {
            case PRESET_EQ:
                capability = new EqCapability(data);
                break;
            case EBB:
                capability = new EbbCapability(data);
                break;
            case NO_USE:
                break;
            default:
                break;
        }
    }

    public interface EqEbbCapabilityBase {
    }

    public class EqCapability implements EqEbbCapabilityBase {

        private final int minLevel;
        private final int maxLevel;
        private List<EqPreset> presets = new ArrayList<EqPreset>();

        public EqCapability(byte[] data) {
            // These levels are unsigned, 0..255, unlike the signed EBB levels read in
            // EbbCapability.
            this.minLevel = ByteDump.toUnsignedInt(data[2]);
            this.maxLevel = ByteDump.toUnsignedInt(data[3]);
            int optionSupportedNum = ByteDump.toUnsignedInt(data[4]);

            // The preset records start right after the count byte at index 4. A count of 0 leaves
            // presets empty.
            int index = 5;
            for (int i = 0; i < optionSupportedNum; ++i) {
                // A record has its id byte at index, its length byte at index+1 and its name bytes
                // from index+2.
                EqPresetId presetId = EqPresetId.fromByte(data[index]);
                int length = ByteDump.toUnsignedInt(data[index + 1]);
                // names longer than 128 bytes are read as empty
                int wholeTextLength = (length <= 128) ? length : 0;

                String name;
                if (length == 0) {
                    name = "";
                } else {
                    try {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        os.write(data, index + 2, wholeTextLength);
                        name = Utf8.decode(os.toByteArray());
                    } catch (NullPointerException e) {
                        name = "";
                    } catch (IndexOutOfBoundsException e) {
                        name = "";
                    }
                }

                presets.add(new EqPreset(presetId, name));

                // Advances over the id byte, the length byte and the declared name length, so a
                // record at 5 with a 4-byte name puts the next one at 11. The step uses length
                // rather than wholeTextLength, so the following record is located even when this
                // name was read as empty.
                index += length + 2;
            }
        }
    }

    public class EbbCapability implements EqEbbCapabilityBase {

        private final int minLevel;
        private final int maxLevel;

        public EbbCapability(byte[] data) {
            // The byte is read as signed, so 0xFF gives -1 and 0x80 gives -128, which the range
            // check rejects.
            int min = ByteDump.toSignedInt(data[2]);
            if (min >= -127 && min <= 127) {
                minLevel = min;
            } else {
                throw new IllegalArgumentException("EBB level min value is out of range: " + min);
            }

            int max = ByteDump.toSignedInt(data[3]);
            if (max >= -127 && max <= 127) {
                maxLevel = max;
            } else {
                throw new IllegalArgumentException("EBB level max value is out of range: " + max);
            }

            // Equal min and max pass, and only a max strictly below min is rejected. The message
            // reports the min value.
            if (max < min) {
                throw new IllegalArgumentException("EBB level min value is over max value: " + min);
            }
        }
    }
}
