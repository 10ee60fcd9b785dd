/*
 * Grouped-play bean requiring a deviceFunctionId bounded 1 to 64; unlike SongPalPlayAction it does
 * not override getProtocol, so protocol stays optional.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalPlayGroupAction extends SongPalActionBase {
    private String deviceFunctionId = null;

    public void setDeviceFunctionId(String deviceFunctionId) {
        this.deviceFunctionId = deviceFunctionId;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getDeviceFunctionId() {
        return deviceFunctionId;
    }
}
