package com.draratro.songpal.foundation.j2objc.group;

/**
 * BT MC Group Type
 */
public enum BtMtGroupType {
    DOUBLE ("DOUBLE"),
    STEREO ("STEREO"),
    NONE ("NONE");

    private final String value;

    BtMtGroupType(final String strVal) {
        this.value = strVal;
    }

    /**
     * Returns BtMtGroupType for the specified string.
     *
     * @param strVal String value
     * @return BtMtGroupType
     */
    public static BtMtGroupType fromValue(final String strVal) {
          // Any string with no match, including null, falls back to NONE rather than failing,
          // because equals on the stored value never matches null.
          for (BtMtGroupType type : BtMtGroupType.values()) {
              if (type.value.equals(strVal)) {
                return type;
              }
          }
          return NONE;
    }

    /**
     * Returns value.
     *
     * @return value
     */
    public String getValue() {
          return value;
    }
}
