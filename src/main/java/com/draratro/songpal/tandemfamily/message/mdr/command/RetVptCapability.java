/*
 * Decodes a Vpt capability reply. After the type byte at index 1 and an unsigned count at index 2,
 * it reads that many variable-length preset records, each an id byte, a length byte and the name
 * bytes, and appends them to presets.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptPreset;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptPresetId;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RetVptCapability extends Payload {
    private VptInquiredType inquiredType = VptInquiredType.VPT;
    /**
     * parse appends to this list without clearing it, so repeated parse calls accumulate presets.
     */
    private List<VptPreset> presets = new ArrayList<VptPreset>();

    public RetVptCapability() {
        super(Command.VPT_RET_CAPABILITY.getCode());
    }

    @Override
    public void parse(byte[] data) {
        this.inquiredType = VptInquiredType.fromByte(data[1]);
        int optionSupportedNum = ByteDump.toUnsignedInt(data[2]);

        // The first record follows the count byte at index 2.
        int index = 3;
        for (int i = 0; i < optionSupportedNum; ++i) {
            VptPresetId presetId = VptPresetId.fromByte(data[index]);
            int length = ByteDump.toUnsignedInt(data[index + 1]);
            // names longer than 128 bytes are read as empty
            int wholeTextLength = (length <= 128) ? length : 0;

            String name;
            if (length == 0) {
                name = "";
            } else {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // A name that runs past the end of data raises IndexOutOfBoundsException, and
                    // the catch below turns it into an empty name.
                    os.write(data, index + 2, wholeTextLength);
                    name = Utf8.decode(os.toByteArray());
                } catch (NullPointerException e) {
                    name = "";
                } catch (IndexOutOfBoundsException e) {
                    name = "";
                }
            }

            presets.add(new VptPreset(presetId, name));

            // Steps over the id byte, the length byte and the declared name length. For example,
            // names of 3 and 5 bytes put the records at 3 and 8, and the next record would start
            // at 15.
            index += length + 2;
        }
    }
}
