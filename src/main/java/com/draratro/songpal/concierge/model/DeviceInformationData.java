/*
 * Holds the product list that ConciergeWrapper.buildProductSet reads. The list is stored as given,
 * so later changes by the caller show through.
 */
package com.draratro.songpal.concierge.model;

import java.util.List;

public class DeviceInformationData {
    private final List<ProductInfoData> productInfoList;

    public DeviceInformationData(List<ProductInfoData> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<ProductInfoData> getProductInfoList() {
        return this.productInfoList;
    }
}
