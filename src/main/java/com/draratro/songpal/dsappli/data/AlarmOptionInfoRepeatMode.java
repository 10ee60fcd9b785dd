/*
 * Holds an alarm's repeat mode as a four-byte record: the mode code followed by three reserved
 * zero bytes. parseBytes reads only byte 0 and turns an unknown code into ONE_DAY.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.dsappli.param.timer.Repeat;

import java.io.ByteArrayOutputStream;

public class AlarmOptionInfoRepeatMode implements AlarmOptionInfo {

    private final int reserved; // reserved
    private final String logTag = getClass().getSimpleName();
    /**
     * Public, so it can be assigned without setRepeat. A null value makes toBytes throw
     * NullPointerException.
     */
    public Repeat repeat; // repeat mode

    public AlarmOptionInfoRepeatMode() {
        reserved = 0;
        repeat = Repeat.UNKNOWN;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        repeat = Repeat.fromValue(bytes[0]);
        if (repeat == Repeat.UNKNOWN) {
            repeat = Repeat.ONE_DAY;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        option.write(repeat.getCode());

        option.write(reserved);
        option.write(reserved);
        option.write(reserved);

        return option.toByteArray();
    }

    /**
     * @return the repeat
     */
    public Repeat getRepeat() {
        return repeat;
    }

    /**
     * @param repeat the repeat to set
     */
    public void setRepeat(Repeat repeat) {
        this.repeat = repeat;
    }
}
