/*
 * Holds the clock's automatic daylight-saving setting as a four-byte record: the AutoDst code
 * followed by three reserved zeros. enable and disable switch it, and parseBytes takes byte 0.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.dsappli.param.timer.AutoDst;

import java.io.ByteArrayOutputStream;

public class ClockOptionInfoAutoDST implements ClockOptionInfo {
    private final int reserved; // reserved
    private final String logTag = getClass().getSimpleName();
    private AutoDst autoDst;

    public ClockOptionInfoAutoDST() {
        reserved = 0;
        autoDst = AutoDst.DISABLE;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        // Stores whatever fromValue returns. Unlike the alarm options, no fallback value is
        // applied here.
        autoDst = AutoDst.fromValue(bytes[0]);
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        option.write(autoDst.getCode());

        option.write(reserved);
        option.write(reserved);
        option.write(reserved);

        return option.toByteArray();
    }

    /**
     * @return the autoDst
     */
    public AutoDst getAutoDst() {
        return autoDst;
    }

    public void enable() {
        autoDst = AutoDst.ENABLE;
    }

    public void disable() {
        autoDst = AutoDst.DISABLE;
    }
}
