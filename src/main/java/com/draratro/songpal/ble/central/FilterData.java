package com.draratro.songpal.ble.central;

/**
 * One manufacturer-specific data filter of a scan: the company ID and, when not null, the bytes the
 * data must start with.
 */
class FilterData {

    final int companyId;

    final byte[] manufacturerData;

    FilterData(int companyId, byte[] manufacturerData) {
        this.companyId = companyId;
        this.manufacturerData = manufacturerData;
    }
}
