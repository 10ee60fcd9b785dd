/*
 * Single-constant enum holding the key name under which expected answers are stored.
 */
package com.draratro.songpal.adsdkfunctions.common;

public enum AdExpAnsType {
    EXP_ANS_TYPE("expectedAns");

    private final String keyName;
    private AdExpAnsType(String key) {
        this.keyName = key;
    }

    public String getKeyName() {
        return this.keyName;
    }
}
