/*
 * Builds the partnerInfo block holding one partner ID. create() throws IllegalStateException when
 * no ID was set, so build() fails before injected JSON is copied in. Only null is rejected, and an
 * empty string is accepted.
 */
package jp.co.draratro.support_sdk.request.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data about the partner integrating the SDK.
 */
public class PartnerInfo extends BaseRequestData {
    public static class Builder extends BaseDataBuilder<PartnerInfo> {

        private String partnerId;

        @Override
        protected PartnerInfo create() {
            if (partnerId == null) {
                throw new IllegalStateException("Cannot build PartnerInfo without a partner ID.");
            }

            return new PartnerInfo(partnerId);
        }

        public Builder withPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }
    }

    @SerializedName("partnerId") private final String partnerId;

    private PartnerInfo(String partnerId) {
        super("partnerInfo");
        this.partnerId = partnerId;
    }
}
