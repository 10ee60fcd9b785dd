/*
 * Enum of ad content types, each tied to a type name string. fromTypeName matches case-sensitively
 * against every constant in turn.
 */
package com.draratro.songpal.adsdkfunctions.common;

public enum AdMetaDataType {
    QUESTIONNAIRE("questionnaire"),
    FEEDBACK_INFO("feedback_info"),
    INFORMATION("information"),
    OTHER("other");

    public static final String CONTENTS_TYPE_KEY = "contents_type";
    private final String typeName;

    AdMetaDataType(String type) {
        typeName = type;
    }

    public static AdMetaDataType fromTypeName(String typeName) {
        for (AdMetaDataType type : AdMetaDataType.values()) {
            if (type.typeName.equals(typeName)) {
                return type;
            }
        }
        // Unknown names, and null, fall back to OTHER instead of failing.
        return AdMetaDataType.OTHER;
    }
}
