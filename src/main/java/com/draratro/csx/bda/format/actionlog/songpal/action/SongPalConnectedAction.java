/*
 * Connected action bean with an optional feature bounded 1 to 32 and the inherited protocol, which
 * this class makes required by overriding getProtocol with a stricter annotation.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalConnectedAction extends SongPalActionBase {
    private String feature = null;

    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 32, minValue = 1)
    public String getFeature() {
        return feature;
    }
    
    /**
     * 基底クラスと異なり必須とするためにオーバーライドする。
     * @return null不可。
     */
    @Override
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getProtocol() {
        // Reads the same protected field as the base getter, so the value is still set through the
        // inherited setProtocol.
        return super.getProtocol();
    }
}
