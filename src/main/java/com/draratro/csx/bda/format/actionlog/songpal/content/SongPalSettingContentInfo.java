/*
 * Holds a SongPal setting's id and result strings, both null until set and stored unchanged; the
 * getters carry Restriction bounds of 1 to 128 and 1 to 256.
 */
package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalSettingContentInfo {
    private String id = null;
    private String result = null;

    public void setId(String id) {
        this.id = id;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Restriction(maxValue = 128, minValue = 1)
    public String getId() {
        return id;
    }

    @Restriction(maxValue = 256, minValue = 1)
    public String getResult() {
        return result;
    }
}
