/*
 * Like SongPalConnectedAction but keeps protocol optional as in SongPalActionBase; its only own
 * field is an optional feature bounded 1 to 32.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalConnectedGroupAction extends SongPalActionBase {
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
}
