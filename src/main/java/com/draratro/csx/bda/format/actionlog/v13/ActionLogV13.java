/*
 * Extends the 1.2 log with two fields and reports log version "1.3". The advertising ID is limited
 * to 1 to 256 characters with no leading or trailing space. The opt-in flag is nullable.
 */
package com.draratro.csx.bda.format.actionlog.v13;

import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;

// ActionLog JSON version 1.3
public class ActionLogV13<SERVICEINFO_CLASS, ACTION_CLASS, CONTENTS_CLASS extends Contents<?>> extends
                ActionLogV12<SERVICEINFO_CLASS, ACTION_CLASS, CONTENTS_CLASS> {

    @Restriction(pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)", minValue = 1, maxValue = 256)
    public String getAdId() {
        return this.adId;
    }

    /**
     * This getter has no annotation, so null passes validation. The encoder names it "isAdIdOptIn"
     * because the get branch lowercases the I, and it skips the field when null.
     */
    public Boolean getIsAdIdOptIn() {
        return this.isAdIdOptIn;
    }

    @Override
    public String getLogVersion() {
        return "1.3";
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setIsAdIdOptIn(Boolean isAdIdOptIn) {
        this.isAdIdOptIn = isAdIdOptIn;
    }

    private String adId = null;
    private Boolean isAdIdOptIn = null;
}
