/*
 * Adds a language code to the 1.1 fields and reports log version "1.2".
 */
package com.draratro.csx.bda.format.actionlog.v12;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.v11.ActionLogV11Base;

public class ActionLogV12Base extends ActionLogV11Base {

    /**
     * The value must be exactly three lowercase letters, such as "eng" or the "zxx" fallback that
     * ActionLoggerV12 sets.
     */
    @Restriction(pattern = "^[a-z]{3}$")
    public String getLanguageCode() {
        return this.languageCode;
    }

    @Override
    public String getLogVersion() {
        return "1.2";
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    private String languageCode = null;
}
