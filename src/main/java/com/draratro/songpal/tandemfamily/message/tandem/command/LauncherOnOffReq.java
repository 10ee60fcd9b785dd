package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of LAUNCHER_ON_OFF_REQ.
 */
public class LauncherOnOffReq extends Payload {

    public enum LauncherOnOffDetail {
        OFF  ((byte) 0x00),
        ON   ((byte) 0x01)
        ;

        private final byte code;

        LauncherOnOffDetail(final byte code) {
            this.code = code;
        }

        /**
         * It returns the enum value corresponding to the entered argument.
         * If there is no value, then it will return default value 'OFF'.
         *
         * @param code LauncherOnOffDetail code
         * @return LauncherOnOffDetail enum value
         */
        public static LauncherOnOffDetail fromCode(final byte code) {
            // An unknown byte such as 0x02 decodes as OFF, not ON.
            for (LauncherOnOffDetail e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return OFF;
        }

        /**
         * @return code of LauncherOnOffDetail enum
         */
        public byte getCode() {
            return this.code;
        }
    }

    private LauncherOnOffDetail detail;

    {
        // A fresh request encodes ON until decode replaces it.
        this.detail = LauncherOnOffDetail.ON;
    }

    /**
     * Constructor.
     */
    public LauncherOnOffReq() {
        super(Command.LAUNCHER_ON_OFF_REQ.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // This writes the command code straight from the enum rather than from commandCode.
        data.write(Command.LAUNCHER_ON_OFF_REQ.getCode());
        data.write(this.detail.getCode());

        return data;
    }

    @Override
    public void decode(byte[] data) {
        // This needs at least 2 bytes, or it throws ArrayIndexOutOfBoundsException.
        this.detail = LauncherOnOffDetail.fromCode(data[1]);
    }

    /**
     * Getter of detail.
     *
     * @return detail
     */
    public LauncherOnOffDetail getDetail() {
        return this.detail;
    }

}
