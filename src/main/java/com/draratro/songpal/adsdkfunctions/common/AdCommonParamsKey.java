/*
 * Enum giving three ad parameter constants, each returning its string key name through getKeyName.
 */
package com.draratro.songpal.adsdkfunctions.common;

public enum AdCommonParamsKey {
    INFO_ID_KEY("questionnaireId"),
    READ_FLAG_KEY("isRead"),
    INFO_UTC_DATE_KEY("startTime");

    private final String keyName;
    private AdCommonParamsKey(String key) {
        this.keyName = key;
    }

    public String getKeyName() {
        return this.keyName;
    }
}
