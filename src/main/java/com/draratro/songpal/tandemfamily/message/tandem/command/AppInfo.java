/*
 * Encodes and decodes the APP_INFO payload: command byte, level, on/off status, source id, a
 * length-prefixed name and, in the long form, two extra one-byte values. decode infers the form
 * from whether the array ends exactly after the two extras and stores the result with
 * setBufferSize. encodeToStream appends the extras only when getBufferSize is at least 20480, so a
 * decoded message re-encodes in the form it came in. Names are turned into bytes and back with the
 * platform default charset.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * APP_INFO command.
 */

public class AppInfo extends Payload {
    private AppOnOffStatus onOffStatus = AppOnOffStatus.OFF;
    private SourceId sourceId = SourceId.SP_APP;
    private String name = "";
    private int level = 0;
    private int extraOne = 0;
    private int extraTwo = 0;

    public AppInfo() {
        super(Command.APP_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandCode);
        baos.write((byte) (level & 0xff));
        baos.write(onOffStatus.getValue());
        baos.write(sourceId.byteCode());
        // The name is copied into a separate stream first, so its byte length is known before the
        // length prefix is written.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            byte[] bytes = name.getBytes();
            for (byte b : bytes) {
                stream.write(b);
            }
        } catch (NullPointerException e) {
            // do nothing
        }

        int streamSize = stream.size();
        if (streamSize == 0) {
            // write zero size when name is empty
            baos.write((byte) 0);
        } else if (streamSize > 128) {
            // name is truncated to 128 bytes
            baos.write(128);
            // A 200-byte name goes out as length 128 followed by its first 128 bytes, and the rest
            // is dropped.
            baos.write(stream.toByteArray(), 0, 128);
        } else {
            baos.write(streamSize);
            baos.write(stream.toByteArray(), 0, streamSize);
        }

        if(getBufferSize() >= 20480) {
            baos.write((byte) (extraOne & 0xff));
            baos.write((byte) (extraTwo & 0xff));
        }
        return baos;
    }

    @Override
    public void decode(byte[] value) {
        // Byte 0 is the command code, so the fields start at index 1. Level and name length are
        // masked with 0xff so they read as 0 to 255.
        level = (int) value[1] & 0xff ;

        byte onOff = value[2];
        byte source = value[3];
        int nameLen = (int) value[4] & 0xff;

        onOffStatus = AppOnOffStatus.fromByte(onOff);
        sourceId = SourceId.fromByteCode(source);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Throws IndexOutOfBoundsException when nameLen runs past the end of the array.
        stream.write(value, 5, nameLen);
        setName(stream.toString());

        // With the name "abc", nameLen is 3 and the long form is 10 bytes, with the extras at
        // indexes 8 and 9. Any other length zeroes both extras.
        if(value.length == (nameLen + 7)){
            setBufferSize(20480);
            extraOne = ByteDump.toUnsignedInt(value[5+nameLen]);
            extraTwo = ByteDump.toUnsignedInt(value[6+nameLen]);
        }else{
            setBufferSize(12288);
            extraOne = 0;
            extraTwo = 0;
        }
    }

    public void setSourceId(SourceId sourceId) {
        this.sourceId = sourceId;
    }

    public void setOnOffStatus(AppOnOffStatus onOffStatus) {
        this.onOffStatus = onOffStatus;
    }

    public void setName(String name) {
        if(name == null){
            this.name = "";
        }else{
            this.name = name;
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExtraTwo(int extraTwo) {
        this.extraTwo = extraTwo;
    }

    public void setExtraOne(int extraOne) {
        this.extraOne = extraOne;
    }

    public enum AppOnOffStatus {
        /** Application off */
        OFF((byte) 0x00),
        /** Application on */
        ON((byte) 0x01);
        private final byte value;

        private AppOnOffStatus(byte value) {
            this.value = value;
        }

        /**
         * Any byte value other than 0 or 1 decodes as OFF instead of failing.
         */
        public static AppOnOffStatus fromByte(byte val) {
            for (AppOnOffStatus aval : values()) {
                if (aval.value == val) {
                    return aval;
                }
            }

            return OFF;
        }

        public byte getValue() {
            return value;
        }
    }
}
