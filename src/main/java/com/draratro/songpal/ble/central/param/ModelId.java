/*
 * Maps numeric model codes to named constants whose labels are product names. Each name prefix
 * (PAS, HAS, HA) matches the high byte of its code (0x00, 0x10, 0x20). fromCode turns a received
 * code into a constant and getLabel gives its display text.
 */
package com.draratro.songpal.ble.central.param;

/**
 * Representation of model ID.
 */
public enum ModelId {
    PAS_TEST(0x0000, "[PAS] Test Device"),
    PAS_SRS_BZH(0x0100, "SRS-HG1"),
    PAS_SRS_ZL(0x0101, "SRS-ZR5"),
    PAS_SRS_ZM(0x0102, "SRS-ZR7"),
    PAS_SRS_XBL(0x0103, "SRS-XB20"),
    PAS_SRS_XBM(0x0104, "SRS-XB30"),
    PAS_SRS_XBH(0x0105, "SRS-XB40"),
    PAS_SRS_BZH2(0x0106, "SRS-HG2"),
    PAS_HT_ZL(0x0200, "HT-ZR5"),
    HAS_TEST(0x1000, "[HAS] Test Device"),
    HAS_MHC_GRACE(0x1100, "MHC-GT7DW"),
    HAS_MHC_VICTORIA(0x1101, "MHC-V77DW"),
    HAS_MHC_VICTORIA_U(0x1102, "MHC-V77W"),
    HA_TEST(0x2000, "[HA] Test Device"),
    HA_STR_N107(0x2100, "STR-DN1070"),
    HA_HT_XL(0x2200, "HT-XT2"),
    HA_HT_CL3(0x2201, "HT-CT790"),
    HA_HT_SL(0x2202, "HT-NT5"),

    // Unknown
    UNKNOWN(0xFFFF, "Unknown");

    private final int code;
    private final String label;

    ModelId(int modelId, String label) {
        this.code = modelId;
        this.label = label;
    }

    /**
     * Linear search over values(). An unlisted code such as 0x0107 returns UNKNOWN instead of
     * null, so callers can always call getLabel.
     */
    public static ModelId fromCode(int code) {
        for (ModelId modelId : ModelId.values()) {
            if (modelId.code == code) {
                return modelId;
            }
        }
        return UNKNOWN;
    }

    public String getLabel() {
        return label;
    }
}
