package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.timer.AutoDst;

/**
 * Whether the clock follows daylight saving time by itself.
 */
public class DSClockOptionInfoAutoDst implements DSClockOptionInfo {

    private final AutoDst autoDst;

    public DSClockOptionInfoAutoDst(AutoDst autoDst) {
        this.autoDst = autoDst;
    }

    public boolean isEnabled() {
        return autoDst == AutoDst.ENABLE;
    }
}
