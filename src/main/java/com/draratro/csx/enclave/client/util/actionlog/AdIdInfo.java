/*
 * Pairs an advertising ID, limited to 1 to 256 characters with no leading or trailing space, with
 * an opt-in status.
 */
package com.draratro.csx.enclave.client.util.actionlog;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class AdIdInfo {
    public enum AdOptStatus implements EnumBase {
        OPT_IN(true),
        OPT_OUT(false),
        UNSET(null);

        @Override
        public Object getValue() {
            return getOptIn();
        }

        public Boolean getOptIn() {
            return this.optIn;
        }

        private AdOptStatus(Boolean optIn) {
            this.optIn = optIn;
        }

        private Boolean optIn;
    }

    @Restriction(minValue = 1, maxValue = 256, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getAdId() {
        return this.adId;
    }

    /**
     * Return the OPT-IN status of advertising ID
     *
     * @return opt status
     */
    public AdOptStatus getOptStatus() {
        return this.optStatus;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setOptStatus(AdOptStatus optStatus) {
        this.optStatus = optStatus;
    }

    private String adId = null;
    private AdOptStatus optStatus = null;
}
