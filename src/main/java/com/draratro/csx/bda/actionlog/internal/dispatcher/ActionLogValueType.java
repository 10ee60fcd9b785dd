/*
 * Names seven value types, each paired with a fixed lower-camel-case type name that getTypeName
 * returns.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

public enum ActionLogValueType {
    STRING("string"),
    INTEGER("integer"),
    LONG("long"),
    STRING_ARRAY("stringArray"),
    INTEGER_ARRAY("integerArray"),
    LONG_ARRAY("longArray"),
    DICTIONARY_ARRAY("dictionaryArray");

    private final String typeName;

    private ActionLogValueType (String name) { typeName = name; }

    public String getTypeName() { return typeName; }
}
