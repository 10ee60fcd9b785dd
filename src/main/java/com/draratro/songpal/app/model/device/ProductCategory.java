/*
 * Product categories a device model can be assigned, with UNKNOWN as the fallback.
 */
package com.draratro.songpal.app.model.device;

public enum ProductCategory {
    FY14_BDV,                   // BDVシリーズ
    FY14_PAS,
    UNKNOWN;
}
