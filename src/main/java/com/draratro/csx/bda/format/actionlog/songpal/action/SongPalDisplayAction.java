/*
 * Display action bean: the inherited optional eventId plus an optional deviceFunctionId bounded 1
 * to 64, whereas SongPalPlayAction marks the same field required.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalDisplayAction extends SongPalPlayerBase {
    private String deviceFunctionId = null;

    public void setDeviceFunctionId(String deviceFunctionId) {
        this.deviceFunctionId = deviceFunctionId;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getDeviceFunctionId() {
        return deviceFunctionId;
    }
}
