/*
 * Holds a variable-info notification in one of two forms, picked by the VariableType byte at index
 * 1: a list of device id and channel pairs, or a length-prefixed UTF-8 text. decode builds the
 * matching inner class into the shared info field. encodeToStream and the typed getters read that
 * field, so each returns null until a decode whose type matched one of the two forms. Both parsers
 * clamp the declared count or length to what the array actually holds.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.VariableType;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NtfyVariableInfo extends Payload {

    /**
     * Null before the first decode and after a decode whose type byte matched neither case.
     */
    private NtfyVariableInfoBase info;

    final private int typeIndex = 1;

    public NtfyVariableInfo() {
        super(Command.NTFY_VARIABLE_INFO.getCode());
        setBufferSize(20544);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        if (this.info == null) return null;
        else return info.toStream();
    }

    @Override
    public void decode(byte[] bytes) {
        // Only the byte at index 1 picks the form. Each constructor then reparses the full array
        // from its own fixed indices.
        VariableType type = VariableType.fromValue(bytes[typeIndex]);
        switch (type){
            case GROUP_DEVICE_CHANNEL:{
                this.info = new NtfyVariableInfoGroupDeviceChannel(bytes);
                break;
            }
            case ACTIONLOG_NOTIFIER:{
                this.info = new NtfyVariableInfoActionLogNotifier(bytes);
                break;
            }
            default:{
                // Clears any form kept from an earlier decode.
                this.info = null;
                break;
            }
        }

    }

    public NtfyVariableInfoActionLogNotifier getActionLogNotifier(){
        if (!isActionLogNotifier()) return null;
        else return (NtfyVariableInfoActionLogNotifier) info;
    }

    /**
     * Returns null unless the last decode produced the device-channel form.
     */
    public NtfyVariableInfoGroupDeviceChannel getGroupDeviceChannel(){
        if (!isGroupDeviceChannel()) return null;
        else return (NtfyVariableInfoGroupDeviceChannel) info;
    }

    /**
     * instanceof is false for null, so both checks are false before any matching decode.
     */
    public boolean isGroupDeviceChannel(){ return info instanceof NtfyVariableInfo.NtfyVariableInfoGroupDeviceChannel; }
    public boolean isActionLogNotifier(){ return info instanceof NtfyVariableInfo.NtfyVariableInfoActionLogNotifier; }

    abstract private class NtfyVariableInfoBase {
        abstract ByteArrayOutputStream toStream();
    }

    public class NtfyVariableInfoGroupDeviceChannel extends NtfyVariableInfoBase {
        /**
         * Index 2 holds the entry count, and two-byte entries start at index 3.
         */
        final private int countIndex = 2;
        final private int entriesIndex = 3;
        private  List<BtMcDeviceInfo> deviceInfos;

        public NtfyVariableInfoGroupDeviceChannel(byte[] data)
        {
            deviceInfos = new ArrayList<>();
            int index = entriesIndex;
            // Counts the whole two-byte entries after index 3. Integer division drops an odd
            // trailing byte, and max keeps the result at zero when nothing follows the count.
            int available = Math.max(0, (data.length - entriesIndex) / 2);
            // Caps the declared count at what the data holds, so an oversized count reads fewer
            // entries instead of running past the end. For an 8-byte array with count 5, available
            // is (8-3)/2 = 2, and two entries are read from indices 3 to 6. data[2] is read before
            // any capping, so the array needs at least 3 bytes.
            int cnt = Math.min(ByteDump.toUnsignedInt(data[countIndex]), available);
            // Each entry is a device id byte followed by a channel byte
            for (int ii = 0; ii < cnt; ++ii)
            {
                Integer id = ByteDump.toUnsignedInt(data[index++]);
                BtMcDeviceChannel btMcDeviceChannel = BtMcDeviceChannel.fromCode(data[index++]);
                BtMcDeviceInfo btMcDeviceInfo = new BtMcDeviceInfo();
                btMcDeviceInfo.setId(id);
                btMcDeviceInfo.setChannel(btMcDeviceChannel);
                deviceInfos.add(btMcDeviceInfo);
            }
        }

        @Override
        protected ByteArrayOutputStream toStream() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write((int)NtfyVariableInfo.this.commandCode);
            stream.write(VariableType.GROUP_DEVICE_CHANNEL.getValue());
            // The count goes out as the low eight bits of the list size, matching the single count
            // byte decode reads.
            stream.write(deviceInfos.size());
            for(BtMcDeviceInfo btmcDeviceInfo : deviceInfos){
                stream.write(btmcDeviceInfo.getId());
                stream.write(btmcDeviceInfo.getChannel().getCode());
            }
            return stream;
        }

        public List<BtMcDeviceInfo> getDeviceInfos(){ return deviceInfos; }
    }

    public class NtfyVariableInfoActionLogNotifier extends NtfyVariableInfoBase {
        /**
         * The length occupies indices 2 and 3, and the text starts at index 4.
         */
        private final int lengthIndex = 2;
        private final int textIndex = 4;
        private final int length;
        private final String text;

        public NtfyVariableInfoActionLogNotifier(byte[] data){
            // Caps the declared length at the bytes after index 4: a declared 10 in a 9-byte array
            // gives min(10, 5) = 5. Reading indices 2 and 3 needs at least 4 bytes.
            this.length = Math.min(ByteDump.toUnsignedInt16(data[lengthIndex], data[lengthIndex + 1]),
                    Math.max(0, data.length - textIndex));
            // A zero length leaves text null rather than an empty string.
            if (this.length > 0) {
                this.text = Utf8.decode(data, textIndex, this.length);
            } else {
                this.text = null;
            }
        }

        @Override
        protected ByteArrayOutputStream toStream() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write((int)NtfyVariableInfo.this.commandCode);
            stream.write(VariableType.ACTIONLOG_NOTIFIER.getValue());
            // Writes the capped length, not the length originally declared in the message.
            ByteUtil.writeUnsignedShort(stream, length);
            if(!TextUtils.isEmpty(text)){
                // Writes the first length bytes of the re-encoded text. A null or empty text
                // writes nothing after the length.
                stream.write(Utf8.encode(text),0,length);
            }
            return stream;
        }

        public String getText(){ return text; }
    }
}
