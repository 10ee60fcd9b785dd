/*
 * Play action bean in which both deviceFunctionId and the inherited protocol are required and
 * bounded 1 to 64; protocol becomes required through the getProtocol override.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalPlayAction extends SongPalActionBase {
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

    /**
     * 基底クラスと異なり必須とするためにオーバーライドする。
     * @return null不可。
     */
    @Override
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getProtocol() {
        // Reads the same protected field as the base getter, so the value is set through the
        // inherited setProtocol.
        return super.getProtocol();
    }
}
